/*
 * Builds and refreshes the task list widget. onUpdate passes every widget id to updateTaskWidgets,
 * which calls updateAppWidget for each one. updateAppWidget builds the widget's RemoteViews: a
 * title, an add button, and a list backed by TaskWidgetService. It wires clicks to MainActivity,
 * AddTaskActivity and TaskDetailActivity, pushes the views to the widget, and then asks the list
 * to reload its data.
 */
package com.belneza.android.mytasks.widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.belneza.android.mytasks.AddTaskActivity;
import com.belneza.android.mytasks.MainActivity;
import com.belneza.android.mytasks.R;
import com.belneza.android.mytasks.TaskDetailActivity;

/**
 * Implementation of App Widget functionality.
 */
public class TaskWidgetProvider extends AppWidgetProvider {


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        updateTaskWidgets(context,appWidgetManager,appWidgetIds);
    }


    @TargetApi(16)
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        // Points the list at TaskWidgetService, whose factory supplies the rows.
        Intent intent = new Intent(context,TaskWidgetService.class);
        // Construct the RemoteView
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.task_widget);

        // Title
        remoteViews.setTextViewText(R.id.task_widget_title_text_view,context.getString(R.string.app_name));

        // Add new tasks
        remoteViews.setImageViewResource(R.id.task_widget_add_task_img_view,R.drawable.ic_add);

        // Remote view service
        remoteViews.setRemoteAdapter(R.id.task_widget_list_view,intent);

        // Add New Tasks Pending Intent
        Intent addTaskByWidgetClick = new Intent(context, AddTaskActivity.class);
        // Builds a back stack from the activity's declared parents, so Back from the add screen
        // returns into the app.
        PendingIntent addTaskPI = TaskStackBuilder.create(context).addNextIntentWithParentStack
                (addTaskByWidgetClick).getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.task_widget_add_task_img_view, addTaskPI);

        // Title text
        Intent setTitleTextClickIntent = new Intent(context,MainActivity.class);
        // Request codes 0, 1 and 2 keep the three PendingIntents apart, and FLAG_UPDATE_CURRENT
        // updates an existing match instead of adding a new one.
        PendingIntent setTitleTextPendingIntent = PendingIntent.getActivity(context,1, setTitleTextClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setOnClickPendingIntent(R.id.task_widget_title_text_view, setTitleTextPendingIntent);

        // Onclick pending intent
        Intent listViewItemClickIntent = new Intent(context, TaskDetailActivity.class);

        // A single template serves every list row; each row's fill-in intent adds the task id, so
        // the template itself carries none.
        PendingIntent listViewItemClickPendingIntent = TaskStackBuilder.create(context).addNextIntentWithParentStack
                (listViewItemClickIntent).getPendingIntent(2,PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setPendingIntentTemplate(R.id.task_widget_list_view,listViewItemClickPendingIntent);

        // Set empty view
        remoteViews.setEmptyView(R.id.task_widget_list_view,R.id.task_widget_empty_view);


        // Instruct appWidgetManager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId,remoteViews);
        // Makes the factory's onDataSetChanged run again, so the list re-queries the tasks instead
        // of reusing the old cursor.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId,R.id.task_widget_list_view);
    }


    public static void updateTaskWidgets(Context context, AppWidgetManager appWidgetManager,
                                  int[] appWidgetIds) {
        // There may be multiple widgets active, so we update all of them
        for (int appWidgetId : appWidgetIds) {
            // Each widget is rebuilt on its own; an empty id array leaves every widget unchanged.
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }


}
