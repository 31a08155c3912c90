/*
 * Connects the header text and list views of the upload statistics screen to
 * UserUploadCountActivity and sends clicks on the search area to its onViewClicked(). Both views
 * are required, so binding fails if either is missing. unbind() clears the fields and removes the
 * click listener, and it may be called only once.
 */
package com.ixnonix.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnonix.app.R;

public class UserUploadCountActivity_ViewBinding<T extends UserUploadCountActivity> implements Unbinder {
  protected T target;

  /**
   * Reference to the search area, kept so unbind() can remove its click listener.
   */
  private View view2131296563;

  @UiThread
  public UserUploadCountActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvDateTotal = Utils.findRequiredViewAsType(source, R.id.tv_date_total, "field 'tvDateTotal'", TextView.class);
    target.listViewTaskTotal = Utils.findRequiredViewAsType(source, R.id.list_view_task_total, "field 'listViewTaskTotal'", ListView.class);
    view = Utils.findRequiredView(source, R.id.ll_search_total, "method 'onViewClicked'");
    view2131296563 = view;
    // Debouncing drops rapid repeat clicks, so the date popup is not opened twice in quick
    // succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvDateTotal = null;
    target.listViewTaskTotal = null;

    view2131296563.setOnClickListener(null);
    view2131296563 = null;

    this.target = null;
  }
}
