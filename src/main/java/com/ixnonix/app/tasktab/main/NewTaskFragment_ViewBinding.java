/*
 * Looks up the fragment's five view fields in the inflated layout and sends tv_check clicks to
 * onViewClicked through a debouncing listener. unbind clears the fields and the listener, and can
 * run once per binding.
 */
package com.ixnonix.app.tasktab.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnonix.app.R;
import com.ixnonix.app.widget.CustomerExpandableListView;
import com.ixnonix.app.widget.MyListView;

public class NewTaskFragment_ViewBinding<T extends NewTaskFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener.
   */
  private View tvCheckView;

  @UiThread
  public NewTaskFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.lvLeft = Utils.findRequiredViewAsType(source, R.id.lv_left, "field 'lvLeft'", MyListView.class);
    target.lvRight = Utils.findRequiredViewAsType(source, R.id.lv_right, "field 'lvRight'", MyListView.class);
    target.exListView = Utils.findRequiredViewAsType(source, R.id.ex_list_view, "field 'exListView'", CustomerExpandableListView.class);
    // tv_check is fetched once as a plain View because it is both a bound field and a click
    // source.
    View view = Utils.findRequiredView(source, R.id.tv_check, "field 'tvCheck' and method 'onViewClicked'");
    target.tvCheck = Utils.castView(view, R.id.tv_check, "field 'tvCheck'", TextView.class);
    tvCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.viewList = Utils.findRequiredViewAsType(source, R.id.ll_list, "field 'viewList'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lvLeft = null;
    target.lvRight = null;
    target.exListView = null;
    target.tvCheck = null;
    target.viewList = null;

    tvCheckView.setOnClickListener(null);
    tvCheckView = null;

    this.target = null;
  }
}
