/*
 * Robolectric tests of the home-screen widget and its list. The first test places a widget through
 * ShadowAppWidgetManager, which runs TaskWidgetProvider over the task_widget layout, then checks
 * the header and the activities its clicks start. The second drives TaskWidgetService's
 * RemoteViewsFactory by hand (onCreate, onDataSetChanged, getViewAt, onDestroy) over tasks
 * inserted through the provider. It applies each row to real views, so text and drawables can be
 * read back with the text and resourceOf helpers. setUp runs before each test and makes AsyncTasks
 * run inline before any widget exists.
 */
package com.belneza.android.mytasks;

import static com.belneza.android.mytasks.TestSupport.DAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.belneza.android.mytasks.widget.TaskWidgetProvider;
import com.belneza.android.mytasks.widget.TaskWidgetService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskWidgetTest {

    private ShadowAppWidgetManager mWidgets;

    @Before
    public void setUp() {
        TestSupport.runAsyncTasksInline();
        mWidgets = shadowOf(AppWidgetManager.getInstance(TestSupport.app()));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void placedWidgetShowsTitleAddButtonAndList() {
        // createWidget allocates an id and has the provider fill in its views; getViewFor then
        // returns those views already applied as a View tree.
        int widgetId = mWidgets.createWidget(TaskWidgetProvider.class, R.layout.task_widget);
        View widget = mWidgets.getViewFor(widgetId);

        assertEquals(TestSupport.app().getString(R.string.app_name), text(widget, R.id.task_widget_title_text_view));
        assertEquals(R.drawable.ic_add, shadowOf(((ImageView) widget.findViewById(R.id.task_widget_add_task_img_view))
                .getDrawable()).getCreatedFromResId());
        android.widget.ListView list = widget.findViewById(R.id.task_widget_list_view);
        // The list was given the empty view, so with no rows the widget shows
        // task_widget_empty_view instead.
        assertEquals(widget.findViewById(R.id.task_widget_empty_view), list.getEmptyView());
        // Clicking fires the pending intent bound to the view. Robolectric records the activity
        // start, and getNextStartedActivity takes starts oldest first, so the two clicks are
        // checked in order.
        widget.findViewById(R.id.task_widget_add_task_img_view).performClick();
        Intent add = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(AddTaskActivity.class.getName(), add.getComponent().getClassName());
        widget.findViewById(R.id.task_widget_title_text_view).performClick();
        Intent main = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void factoryListsTasksDueFromTodayWithoutDateLast() {
        // Due tomorrow at noon, with priority 1 and a real image path; its id is kept to match the
        // row's fill-in intent later.
        long tomorrow = TestSupport.insertTask("tomorrow", TestSupport.todayAt(12) + DAY, 1, 0, 0, "/pictures/a.jpg");
        TestSupport.insertTask("someday", Long.MAX_VALUE);
        TestSupport.insertTask("today done", TestSupport.todayAt(12), 0, 1, 0, " ");
        TestSupport.insertTask("last week", TestSupport.todayAt(12) - 7 * DAY);

        TaskWidgetService service = Robolectric.buildService(TaskWidgetService.class).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(new Intent(service, TaskWidgetService.class));
        factory.onCreate();
        factory.onDataSetChanged();

        // Three of the four rows: the task due last week is left out, while a completed task due
        // today stays.
        assertEquals(3, factory.getCount());
        Context context = TestSupport.app();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            // apply inflates the RemoteViews into a real View under a throwaway FrameLayout
            // parent, so findViewById works on it.
            rows.add(factory.getViewAt(i).apply(context, new FrameLayout(context)));
        }
        assertEquals("today done", text(rows.get(0), R.id.task_description_text_view));
        assertEquals("tomorrow", text(rows.get(1), R.id.task_description_text_view));
        assertEquals("someday", text(rows.get(2), R.id.task_description_text_view));
        // A due date of Long.MAX_VALUE counts as no date: the row shows no_due_date_set and sorts
        // last.
        assertEquals(context.getString(R.string.no_due_date_set), text(rows.get(2), R.id.date_value_tv));
        // Only the due_text prefix and its space are checked, not the formatted date after it.
        assertTrue(text(rows.get(1), R.id.date_value_tv).startsWith(context.getString(R.string.due_text) + " "));
        // The tick follows isComplete (1 for "today done") and the priority icon follows
        // isPriority (1 for "tomorrow").
        assertEquals(R.drawable.ic_check_box_tick_black, resourceOf(rows.get(0), R.id.checkbox_iv));
        assertEquals(R.drawable.ic_check_box_blank_black, resourceOf(rows.get(1), R.id.checkbox_iv));
        assertEquals(R.drawable.ic_priority, resourceOf(rows.get(1), R.id.priority_iv));
        assertEquals(R.drawable.ic_not_priority, resourceOf(rows.get(2), R.id.priority_iv));
        assertEquals(R.drawable.ic_attachment, resourceOf(rows.get(1), R.id.attachment_iv));
        // The " " image path gives no attachment drawable at all, so getDrawable is null;
        // resourceOf would fail on it.
        assertEquals(null, ((ImageView) rows.get(2).findViewById(R.id.attachment_iv)).getDrawable());

        // The row's fill-in intent carries the task id for the detail screen template. The list
        // host marks its rows as collection children, without which no fill-in is applied.
        RemoteViews row = factory.getViewAt(1);
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View frame = row.apply(context, new FrameLayout(context)).findViewById(R.id.task_widget_list_frame_layout);
        // The fill-in is kept as a RemoteResponse tag under the platform's internal fillInIntent
        // id; getLaunchOptions returns a pair whose first item is the Intent.
        Intent fillIn = ((RemoteViews.RemoteResponse) frame.getTag(com.android.internal.R.id.fillInIntent)).getLaunchOptions(frame).first;
        // The default of -1 makes a missing extra fail the assertion, since real ids are positive.
        assertEquals(tomorrow, fillIn.getLongExtra(TaskDetailActivity.EXTRA_TASK_ID, -1));
        factory.onDestroy();
    }

    /**
     * Gives the resource id that Robolectric's shadow recorded when the ImageView's drawable was
     * created.
     */
    private static int resourceOf(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
