/*
 * Tests that a change to tasks refreshes every placed widget. setUp places two widgets and keeps
 * their views. It also asks the shadow to build fresh views on each update, so assertNotSame on
 * each id detects that the widget was updated. One test queues the update through a task insert
 * and the job scheduler; the other sends the update action to TaskIntentService.
 */
package com.belneza.android.mytasks.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.belneza.android.mytasks.R;
import com.belneza.android.mytasks.TestSupport;
import com.belneza.android.mytasks.utils.TaskUtils;
import com.belneza.android.mytasks.widget.TaskWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** In this package so as to run TaskJobIntentService's work as its JobServiceEngine does. */
@RunWith(RobolectricTestRunner.class)
public class WidgetUpdateTest {

    private ShadowAppWidgetManager mWidgets;
    private int[] mWidgetIds;
    private View[] mBefore;

    @Before
    public void setUp() throws Exception {
        // Must run before anything is enqueued, so that TaskJobIntentService's work goes to this
        // test's JobScheduler, which widgetUpdateJob reads.
        TestSupport.forgetWorkEnqueuers();
        TestSupport.runAsyncTasksInline();
        mWidgets = shadowOf(AppWidgetManager.getInstance(TestSupport.app()));
        mWidgets.setAlwaysRecreateViewsDuringUpdate(true);
        mWidgetIds = mWidgets.createWidgets(TaskWidgetProvider.class, R.layout.task_widget, 2);
        mBefore = new View[]{mWidgets.getViewFor(mWidgetIds[0]), mWidgets.getViewFor(mWidgetIds[1])};
    }

    private void assertEveryWidgetUpdated() {
        for (int i = 0; i < mWidgetIds.length; i++) {
            assertNotSame(mBefore[i], mWidgets.getViewFor(mWidgetIds[i]));
        }
    }

    @Test
    public void anInsertQueuesTheJobWhoseWorkUpdatesEveryWidget() {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("description", "new");
        TaskUtils.performTaskInsert(TestSupport.app(), values);
        // Runs what the insert posted to the main looper before the pending job is looked up.
        TestSupport.idle();

        assertEquals(TaskJobIntentService.class.getName(), TestSupport.widgetUpdateJob().getService().getClassName());
        TaskJobIntentService service = Robolectric.buildService(TaskJobIntentService.class).create().get();
        // The pending job is not run by the scheduler here, so the test calls the work directly,
        // as the class note explains.
        service.onHandleWork(new Intent());
        assertEveryWidgetUpdated();
    }

    @Test
    public void taskIntentServiceUpdateActionUpdatesEveryWidget() {
        Intent update = new Intent(TestSupport.app(), TaskIntentService.class).setAction(TaskUtils.ACTION_UPDATE_TASK_WIDGET);
        // handleIntent passes the intent to onHandleIntent on this thread, so the widgets are
        // updated when it returns.
        Robolectric.buildIntentService(TaskIntentService.class, update).create().handleIntent();
        assertEveryWidgetUpdated();
    }
}
