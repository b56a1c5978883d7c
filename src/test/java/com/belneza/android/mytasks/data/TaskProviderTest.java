/*
 * Tests of the task ContentProvider through the ContentResolver. They check which URI and
 * operation pairs it serves, that a row URI overrides the caller's selection, that it refuses
 * other pairs with IllegalArgumentException, and that a Task survives a Parcel round trip. The
 * count checks rely on each test starting with an empty table.
 */
package com.belneza.android.mytasks.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.belneza.android.mytasks.TestSupport;
import com.belneza.android.mytasks.data.TaskContract.TaskEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskProviderTest {

    private final ContentResolver mResolver = TestSupport.app().getContentResolver();

    private static ContentValues description(String text) {
        ContentValues values = new ContentValues();
        values.put(TaskEntry.COLUMN_TASK_DESCRIPTION, text);
        return values;
    }

    /**
     * fail throws an AssertionError, not an IllegalArgumentException, so a call that goes through
     * fails the test instead of being caught here.
     */
    private static void assertRefused(Runnable call) {
        try {
            call.run();
            fail("expected IllegalArgumentException");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }

    @Test
    public void servesTheTableAndSingleRows() {
        Uri first = mResolver.insert(TaskEntry.CONTENT_URI, description("first"));
        Uri second = mResolver.insert(TaskEntry.CONTENT_URI, description("second"));
        // Ids are consecutive: the second insert's URI is the table URI with the first id plus
        // one.
        assertEquals(ContentUris.withAppendedId(TaskEntry.CONTENT_URI, ContentUris.parseId(first) + 1), second);

        try (Cursor row = mResolver.query(second, null, "description = ?", new String[]{"first"}, null)) {
            // A row URI ignores the caller's selection.
            assertTrue(row.moveToFirst());
            assertEquals("second", row.getString(row.getColumnIndex(TaskEntry.COLUMN_TASK_DESCRIPTION)));
        }
        assertEquals(1, mResolver.update(first, description("changed"), null, null));
        assertEquals("changed", TestSupport.column(ContentUris.parseId(first), TaskEntry.COLUMN_TASK_DESCRIPTION));

        // The row URI wins over the selection: this deletes "first" even though the selection
        // names "second", leaving one row.
        assertEquals(1, mResolver.delete(first, "description = ?", new String[]{"second"}));
        assertEquals(1, TestSupport.count());
        mResolver.insert(TaskEntry.CONTENT_URI, description("third"));
        // On the table URI the selection does apply: only "third" goes, then a null selection
        // deletes the remaining "second".
        assertEquals(1, mResolver.delete(TaskEntry.CONTENT_URI, "description = ?", new String[]{"third"}));
        assertEquals(1, mResolver.delete(TaskEntry.CONTENT_URI, null, null));
        assertEquals(0, TestSupport.count());
        // Ids of deleted rows are not given again.
        Uri fourth = mResolver.insert(TaskEntry.CONTENT_URI, description("fourth"));
        assertTrue(ContentUris.parseId(fourth) > ContentUris.parseId(second));
    }

    @Test
    public void refusesInsertOnARowUpdateOnTheTableAndOtherUris() {
        final Uri row = mResolver.insert(TaskEntry.CONTENT_URI, description("only"));
        // A path under the base URI that the provider does not match; all four operations on it
        // are refused.
        final Uri other = Uri.withAppendedPath(TaskContract.BASE_CONTENT_URI, "lists");
        assertRefused(() -> mResolver.insert(row, description("x")));
        assertRefused(() -> mResolver.update(TaskEntry.CONTENT_URI, description("x"), null, null));
        assertRefused(() -> mResolver.query(other, null, null, null, null));
        assertRefused(() -> mResolver.insert(other, description("x")));
        assertRefused(() -> mResolver.update(other, description("x"), null, null));
        // A non-numeric segment after the table URI matches neither the table nor a row.
        assertRefused(() -> mResolver.delete(Uri.withAppendedPath(TaskEntry.CONTENT_URI, "abc"), null, null));
        // The refused calls changed nothing: the one row inserted at the start is still the only
        // one.
        assertEquals(1, TestSupport.count());
    }

    @Test
    public void taskKeepsItsImagePathAndCreationTimeThroughAParcel() {
        Parcel parcel = Parcel.obtain();
        // Only the reminder state (2), image path and creation time (4000) are read back below.
        new Task(7, "with picture", 0, 1, 5000L, 2, "/pictures/x.jpg", 4000L).writeToParcel(parcel, 0);
        // Rewinds to the start; without it createFromParcel would read past the data just written.
        parcel.setDataPosition(0);
        Task task = Task.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(2, task.getReminderState());
        assertEquals("/pictures/x.jpg", task.getImagePath());
        assertEquals(4000L, task.getCreationTime());
    }
}
