/*
 * Gives the widget's list a new TaskRemoteViewsFactory, built on the application context, for each
 * adapter request.
 */
package com.belneza.android.mytasks.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class TaskWidgetService extends RemoteViewsService {


    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {

        return new TaskRemoteViewsFactory(this.getApplicationContext());
    }
}
