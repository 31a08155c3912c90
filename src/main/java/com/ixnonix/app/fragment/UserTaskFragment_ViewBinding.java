/*
 * Butter Knife binding that, when constructed, looks up the ExpandableListView with id
 * ex_list_view in the source view and stores it in the fragment's exListView. unbind clears that
 * field and the stored target, so a second unbind throws IllegalStateException.
 */
package com.ixnonix.app.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnonix.app.R;

public class UserTaskFragment_ViewBinding<T extends UserTaskFragment> implements Unbinder {
  protected T target;

  @UiThread
  public UserTaskFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.exListView = Utils.findRequiredViewAsType(source, R.id.ex_list_view, "field 'exListView'", ExpandableListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.exListView = null;

    this.target = null;
  }
}
