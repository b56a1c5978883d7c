/*
 * Binds the five views of AllTasksFragment's layout into its fields and clears them again. The
 * constructor finds each view by id in the given root and assigns it, failing with a message
 * naming the field if a view is absent or of the wrong type. unbind sets the same five fields back
 * to null.
 */
package com.belneza.android.mytasks.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belneza.android.mytasks.R;

public class AllTasksFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already cleared.
   */
  private AllTasksFragment target;

  @UiThread
  public AllTasksFragment_ViewBinding(AllTasksFragment target, View source) {
    this.target = target;

    target.mAddTaskFab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'mAddTaskFab'", FloatingActionButton.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator_layout, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AllTasksFragment target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAddTaskFab = null;
    target.mRecyclerView = null;
    target.mCoordinatorLayout = null;
    target.mToolbar = null;
    target.mEmptyView = null;
  }
}
