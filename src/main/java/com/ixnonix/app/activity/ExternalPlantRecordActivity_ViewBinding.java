/*
 * Binds ExternalPlantRecordActivity's RecyclerView field and a debounced click handler on the add
 * view, and unbind clears both; unbind may run only once.
 */
package com.ixnonix.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnonix.app.R;

public class ExternalPlantRecordActivity_ViewBinding<T extends ExternalPlantRecordActivity> implements Unbinder {
  protected T target;

  private View tvAddView;

  @UiThread
  public ExternalPlantRecordActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    View view;
    // No field is assigned for this view; the view is kept here only so that unbind can remove its
    // listener.
    view = Utils.findRequiredView(source, R.id.tv_addd, "method 'onViewClicked'");
    tvAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The target's handler takes no arguments because only this one view is bound to it.
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeated unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;

    // Clearing the listener stops the view from keeping the activity reachable through it.
    tvAddView.setOnClickListener(null);
    tvAddView = null;

    this.target = null;
  }
}
