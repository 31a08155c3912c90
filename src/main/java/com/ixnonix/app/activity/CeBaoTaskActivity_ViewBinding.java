/*
 * Binds six views of a CeBaoTaskActivity onto its fields: two tab labels, two underlines, the
 * pager and the tab bar. Clicks on the two menu areas go to the same onViewClicked(View), which
 * tells them apart by view id. unbind() clears the fields, detaches both listeners and marks the
 * binding as spent, so it can succeed only once.
 */
package com.ixnonix.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnonix.app.R;

public class CeBaoTaskActivity_ViewBinding<T extends CeBaoTaskActivity> implements Unbinder {
  protected T target;

  /**
   * These references to the two menu views are kept only so unbind() can remove their listeners.
   */
  private View view2131296540;

  private View view2131296541;

  @UiThread
  public CeBaoTaskActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.text1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text1'", TextView.class);
    target.line1 = Utils.findRequiredViewAsType(source, R.id.line1, "field 'line1'", TextView.class);
    target.text2 = Utils.findRequiredViewAsType(source, R.id.text2, "field 'text2'", TextView.class);
    target.line2 = Utils.findRequiredViewAsType(source, R.id.line2, "field 'line2'", TextView.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.llTop = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'llTop'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_menu1, "method 'onViewClicked'");
    view2131296540 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed through so the activity can switch on its id; both menus
        // share this handler.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_menu2, "method 'onViewClicked'");
    view2131296541 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() fails here rather than reaching the already-cleared menu views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.text1 = null;
    target.line1 = null;
    target.text2 = null;
    target.line2 = null;
    target.viewpager = null;
    target.llTop = null;

    view2131296540.setOnClickListener(null);
    view2131296540 = null;
    view2131296541.setOnClickListener(null);
    view2131296541 = null;

    this.target = null;
  }
}
