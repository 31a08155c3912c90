/*
 * Binds the content LinearLayout and the submit Button of an AddVipMemberActivity onto its fields
 * and routes submit clicks to its onViewClicked(). unbind() reverses both: it clears the fields
 * and the listener, and it can succeed only once per binding.
 */
package com.ixnonix.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnonix.app.R;

public class AddVipMemberActivity_ViewBinding<T extends AddVipMemberActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the submit button so unbind() can still detach its click listener after the target's own
   * field has been cleared.
   */
  private View view2131296333;

  @UiThread
  public AddVipMemberActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.llContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'llContent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onViewClicked'");
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    view2131296333 = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a fast double tap calls
    // onViewClicked() once.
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
    // A null target means unbind() already ran, so a second call fails here instead of reaching
    // the already-cleared view reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.llContent = null;
    target.btnSubmit = null;

    view2131296333.setOnClickListener(null);
    view2131296333 = null;

    this.target = null;
  }
}
