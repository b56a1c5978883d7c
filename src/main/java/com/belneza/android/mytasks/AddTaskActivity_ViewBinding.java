/*
 * Connects the views of an AddTaskActivity layout to that activity's fields and later releases
 * them. A constructor looks up each view under a root by id, casts it to the field's type and
 * stores it on the activity. unbind then nulls every one of those fields, and may run only once
 * for each binding.
 */
package com.belneza.android.mytasks;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AddTaskActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled; unbind sets this to null, which is how a second unbind
   * is detected.
   */
  private AddTaskActivity target;

  @UiThread
  public AddTaskActivity_ViewBinding(AddTaskActivity target) {
    // With no root given, the search starts at the window's decor view, so the activity's content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddTaskActivity_ViewBinding(AddTaskActivity target, View source) {
    this.target = target;

    // Each lookup is required: if the id is missing or the view has another type, ButterKnife
    // throws, and the quoted field name appears in the error message.
    target.mDescriptionEditText = Utils.findRequiredViewAsType(source, R.id.text_input_task_description, "field 'mDescriptionEditText'", TextInputEditText.class);
    target.mPrioritySwitch = Utils.findRequiredViewAsType(source, R.id.priority_switch, "field 'mPrioritySwitch'", SwitchCompat.class);
    target.mDueDateTextView = Utils.findRequiredViewAsType(source, R.id.date_value_tv, "field 'mDueDateTextView'", TextView.class);
    // mDateSelector and mImagePicker are stored as plain View, so no cast is checked for them.
    target.mDateSelector = Utils.findRequiredView(source, R.id.date_picker_layout, "field 'mDateSelector'");
    target.mReminderDateTextView = Utils.findRequiredViewAsType(source, R.id.reminder_value_tv, "field 'mReminderDateTextView'", TextView.class);
    target.mReminderSelectorSpinner = Utils.findRequiredViewAsType(source, R.id.reminder_value_spinner, "field 'mReminderSelectorSpinner'", Spinner.class);
    target.mImagePicker = Utils.findRequiredView(source, R.id.image_picker_layout, "field 'mImagePicker'");
    target.mThumbnail = Utils.findRequiredViewAsType(source, R.id.task_image_view, "field 'mThumbnail'", ImageView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddTaskActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a repeated unbind reaches the exception above
    // instead of nulling again.
    this.target = null;

    target.mDescriptionEditText = null;
    target.mPrioritySwitch = null;
    target.mDueDateTextView = null;
    target.mDateSelector = null;
    target.mReminderDateTextView = null;
    target.mReminderSelectorSpinner = null;
    target.mImagePicker = null;
    target.mThumbnail = null;
    target.mToolbar = null;
  }
}
