/*
 * Connects the views of the user edit screen to the fields of UpdateUserActivity and sends
 * update-button clicks to its onViewClicked(). The constructor looks up each required view and
 * stores it in the target. unbind() clears those fields and the click listener, and it may be
 * called only once.
 */
package com.ixnonix.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnonix.app.R;

public class UpdateUserActivity_ViewBinding<T extends UpdateUserActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind() can remove the click listener from the update button.
   */
  private View view2131296339;

  @UiThread
  public UpdateUserActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup fails at once if the view is missing or has the wrong type, so the activity's
    // fields are never left null after binding.
    target.tvNetid = Utils.findRequiredViewAsType(source, R.id.tv_netid, "field 'tvNetid'", TextView.class);
    target.tvNetname = Utils.findRequiredViewAsType(source, R.id.tv_netname, "field 'tvNetname'", EditText.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", EditText.class);
    target.tvTel = Utils.findRequiredViewAsType(source, R.id.tv_tel, "field 'tvTel'", EditText.class);
    target.tvPass = Utils.findRequiredViewAsType(source, R.id.tv_pass, "field 'tvPass'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_update, "method 'onViewClicked'");
    view2131296339 = view;
    // The debouncing listener ignores rapid repeat clicks, which keeps the confirmation dialog
    // from opening twice.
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
    // A second call fails because target was already set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvNetid = null;
    target.tvNetname = null;
    target.tvName = null;
    target.tvTel = null;
    target.tvPass = null;

    // The listener is removed before the reference is dropped, so the button no longer holds the
    // activity through it.
    view2131296339.setOnClickListener(null);
    view2131296339 = null;

    this.target = null;
  }
}
