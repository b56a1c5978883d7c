package com.belneza.android.mytasks.reminders;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.belneza.android.mytasks.widget.TaskWidgetProvider;

/**
 * My Tasks.
        * An JobIntentService subclass for handling asynchronous task requests in
        *  a Service.
        * Responsible for actions (in this case widget updating)
 */
public class TaskJobIntentService extends JobIntentService {

    /**
     * JobIntentService needs one fixed job id per service class; every enqueueWork call for this
     * class must use it.
     */
    public static final int JOB_ID = 1;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, TaskJobIntentService.class, JOB_ID, work);
    }


    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        int [] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, TaskWidgetProvider.class));
        TaskWidgetProvider.updateTaskWidgets(this,appWidgetManager,appWidgetIds); }

}
