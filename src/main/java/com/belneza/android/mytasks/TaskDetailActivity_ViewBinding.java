/*
 * Binds six views of a TaskDetailActivity layout to that activity's fields by id and type. unbind
 * nulls those same fields, and it may run only once for each binding.
 */
package com.belneza.android.mytasks;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belneza.android.mytasks.views.EnhancedTaskTextView;

public class TaskDetailActivity_ViewBinding implements Unbinder {
  private TaskDetailActivity target;

  @UiThread
  public TaskDetailActivity_ViewBinding(TaskDetailActivity target) {
    // Searching from the decor view requires setContentView to have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TaskDetailActivity_ViewBinding(TaskDetailActivity target, View source) {
    this.target = target;

    // If an id is missing or its view is of another class, ButterKnife throws, with the quoted
    // field name in the message. The layout's view for this id must therefore be an
    // EnhancedTaskTextView.
    target.taskDescriptionView = Utils.findRequiredViewAsType(source, R.id.task_description_enhanced_view, "field 'taskDescriptionView'", EnhancedTaskTextView.class);
    target.priorityImageView = Utils.findRequiredViewAsType(source, R.id.priority_iv, "field 'priorityImageView'", ImageView.class);
    target.dateView = Utils.findRequiredViewAsType(source, R.id.date_value_tv, "field 'dateView'", TextView.class);
    target.taskImageView = Utils.findRequiredViewAsType(source, R.id.task_detail_iv, "field 'taskImageView'", ImageView.class);
    target.creationTimeTextView = Utils.findRequiredViewAsType(source, R.id.task_creation_time_tv, "field 'creationTimeTextView'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Because target is cleared first, a second unbind hits the IllegalStateException above.
    this.target = null;

    target.taskDescriptionView = null;
    target.priorityImageView = null;
    target.dateView = null;
    target.taskImageView = null;
    target.creationTimeTextView = null;
    target.mToolbar = null;
  }
}
