/*
 * Lets a host receive the row id of a tapped task.
 */
package com.belneza.android.mytasks.views;

public interface TaskItemClickListener {
    void onTaskSelected(long taskId);
}
