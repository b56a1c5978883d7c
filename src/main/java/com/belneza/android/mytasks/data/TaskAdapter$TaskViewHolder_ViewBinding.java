/*
 * Binds and clears the views of one TaskViewHolder. The constructor looks up each required view in
 * the item layout by id and assigns it to the matching holder field, and unbind sets those fields
 * back to null. It follows the ButterKnife Unbinder contract, so a binding can be cleared once and
 * refuses any later call.
 */
package com.belneza.android.mytasks.data;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belneza.android.mytasks.R;
import com.belneza.android.mytasks.views.EnhancedTaskTextView;

public class TaskAdapter$TaskViewHolder_ViewBinding implements Unbinder {
  private TaskAdapter.TaskViewHolder target;

  @UiThread
  public TaskAdapter$TaskViewHolder_ViewBinding(TaskAdapter.TaskViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view is not of the
    // given class. The quoted field name appears in that error message.
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", CheckBox.class);
    target.taskDescriptionView = Utils.findRequiredViewAsType(source, R.id.task_description_enhanced_view, "field 'taskDescriptionView'", EnhancedTaskTextView.class);
    target.priorityImageView = Utils.findRequiredViewAsType(source, R.id.priority_iv, "field 'priorityImageView'", ImageView.class);
    target.dateView = Utils.findRequiredViewAsType(source, R.id.date_value_tv, "field 'dateView'", TextView.class);
    target.attachmentImageView = Utils.findRequiredViewAsType(source, R.id.attachment_iv, "field 'attachmentImageView'", ImageView.class);
    target.viewForeground = Utils.findRequiredViewAsType(source, R.id.recycler_view_foreground, "field 'viewForeground'", RelativeLayout.class);
    target.viewBackgroundLeft = Utils.findRequiredViewAsType(source, R.id.recycler_view_background_left, "field 'viewBackgroundLeft'", ImageView.class);
    target.viewBackgroundRight = Utils.findRequiredViewAsType(source, R.id.recycler_view_background_right, "field 'viewBackgroundRight'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskAdapter.TaskViewHolder target = this.target;
    // A second unbind call finds target already null and throws, so each binding must be unbound
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields marks the binding as used, while the local copy is still
    // available to null out the views.
    this.target = null;

    target.checkBox = null;
    target.taskDescriptionView = null;
    target.priorityImageView = null;
    target.dateView = null;
    target.attachmentImageView = null;
    target.viewForeground = null;
    target.viewBackgroundLeft = null;
    target.viewBackgroundRight = null;
  }
}
