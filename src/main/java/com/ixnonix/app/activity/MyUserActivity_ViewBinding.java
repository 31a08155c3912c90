/*
 * Connects MyUserActivity to its layout: the constructor looks up each required view by id, casts
 * it and stores it in the activity's fields. It also routes clicks on the three menu layouts and
 * rl_group to onViewClicked. unbind reverses this by clearing the fields and click listeners and
 * dropping the target, after which a second unbind throws.
 */
package com.ixnonix.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnonix.app.R;

public class MyUserActivity_ViewBinding<T extends MyUserActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to detect a repeated call.
   */
  protected T target;

  /**
   * Kept only so that unbind can remove the click listener from this view.
   */
  private View menu1ClickView;

  private View menu2ClickView;

  private View menu3ClickView;

  private View groupClickView;

  @UiThread
  public MyUserActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the field when the id is missing from
    // source or the view has a different type.
    target.text1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text1'", TextView.class);
    target.line1 = Utils.findRequiredViewAsType(source, R.id.line1, "field 'line1'", TextView.class);
    target.text2 = Utils.findRequiredViewAsType(source, R.id.text2, "field 'text2'", TextView.class);
    target.line2 = Utils.findRequiredViewAsType(source, R.id.line2, "field 'line2'", TextView.class);
    target.text3 = Utils.findRequiredViewAsType(source, R.id.text3, "field 'text3'", TextView.class);
    target.line3 = Utils.findRequiredViewAsType(source, R.id.line3, "field 'line3'", TextView.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tvInfo'", TextView.class);
    target.llTop = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'llTop'", LinearLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    // The menu layouts are both fields and click sources, so each view is looked up once, then
    // cast and also given a listener.
    view = Utils.findRequiredView(source, R.id.ll_menu1, "field 'llMenu1' and method 'onViewClicked'");
    target.llMenu1 = Utils.castView(view, R.id.ll_menu1, "field 'llMenu1'", RelativeLayout.class);
    menu1ClickView = view;
    // DebouncingOnClickListener passes the click on through doClick and guards against rapid
    // repeated taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_menu2, "field 'llMenu2' and method 'onViewClicked'");
    target.llMenu2 = Utils.castView(view, R.id.ll_menu2, "field 'llMenu2'", RelativeLayout.class);
    menu2ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_menu3, "field 'llMenu3' and method 'onViewClicked'");
    target.llMenu3 = Utils.castView(view, R.id.ll_menu3, "field 'llMenu3'", RelativeLayout.class);
    menu3ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // rl_group has no field in the activity; it is bound only for its click.
    view = Utils.findRequiredView(source, R.id.rl_group, "method 'onViewClicked'");
    groupClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time fails here because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.text1 = null;
    target.line1 = null;
    target.text2 = null;
    target.line2 = null;
    target.text3 = null;
    target.line3 = null;
    target.tvInfo = null;
    target.llTop = null;
    target.viewpager = null;
    target.llMenu1 = null;
    target.llMenu2 = null;
    target.llMenu3 = null;

    // Listeners are removed before the references are dropped, so these views no longer call back
    // into the activity.
    menu1ClickView.setOnClickListener(null);
    menu1ClickView = null;
    menu2ClickView.setOnClickListener(null);
    menu2ClickView = null;
    menu3ClickView.setOnClickListener(null);
    menu3ClickView = null;
    groupClickView.setOnClickListener(null);
    groupClickView = null;

    this.target = null;
  }
}
