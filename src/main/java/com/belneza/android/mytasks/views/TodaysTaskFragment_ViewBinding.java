/*
 * Binds the six view fields of TodaysTaskFragment from an inflated view and clears them again. The
 * constructor looks up each view id inside the source view and assigns the result to the matching
 * field on the target. Calling unbind nulls the target and every bound field, and a second unbind
 * call throws.
 */
package com.belneza.android.mytasks.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belneza.android.mytasks.R;

public class TodaysTaskFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value marks the bindings as already cleared.
   */
  private TodaysTaskFragment target;

  @UiThread
  public TodaysTaskFragment_ViewBinding(TodaysTaskFragment target, View source) {
    this.target = target;

    // Each lookup takes the source view, the view id, a description naming the field and the class
    // the view is expected to be.
    target.mAddTaskFab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'mAddTaskFab'", FloatingActionButton.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator_layout, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", NestedScrollView.class);
    target.mBackdrop = Utils.findRequiredViewAsType(source, R.id.backdrop_iv, "field 'mBackdrop'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TodaysTaskFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target right after the null check means a repeated unbind hits that check and
    // throws instead of clearing twice.
    this.target = null;

    // Nulling the fields leaves the fragment holding no references to these views after unbind.
    target.mAddTaskFab = null;
    target.mRecyclerView = null;
    target.mCoordinatorLayout = null;
    target.mToolbar = null;
    target.mEmptyView = null;
    target.mBackdrop = null;
  }
}
