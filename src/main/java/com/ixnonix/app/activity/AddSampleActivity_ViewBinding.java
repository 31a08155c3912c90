/*
 * Connects the layout under a root view to an AddSampleActivity. The constructor stores each
 * required view in the activity's fields. It also sends clicks on the crop field, the type field,
 * the submit button and the back arrow to onViewClicked with the clicked view. unbind clears those
 * fields and listeners, and throws if called a second time.
 */
package com.ixnonix.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnonix.app.R;

public class AddSampleActivity_ViewBinding<T extends AddSampleActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only for views that got a listener, so unbind can detach them; submit and back are
   * listened to but not stored in the activity.
   */
  private View view2131296857;

  private View view2131296891;

  private View view2131296749;

  private View view2131296458;

  /**
   * Each lookup throws if the id is missing or the view has another class, so the layout must hold
   * every id used here. target is final because the listeners capture it.
   */
  @UiThread
  public AddSampleActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.ivShow = Utils.findRequiredViewAsType(source, R.id.iv_show, "field 'ivShow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_plant, "field 'tvPlant' and method 'onViewClicked'");
    target.tvPlant = Utils.castView(view, R.id.tv_plant, "field 'tvPlant'", EditText.class);
    view2131296857 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvPlace = Utils.findRequiredViewAsType(source, R.id.tv_place, "field 'tvPlace'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_type, "field 'tvType' and method 'onViewClicked'");
    target.tvType = Utils.castView(view, R.id.tv_type, "field 'tvType'", EditText.class);
    view2131296891 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
    // Bound as a plain View, since the activity only changes its layout height.
    target.viewTopBar = Utils.findRequiredView(source, R.id.view_top_bar, "field 'viewTopBar'");
    target.tvDisname = Utils.findRequiredViewAsType(source, R.id.tv_disname, "field 'tvDisname'", EditText.class);
    view = Utils.findRequiredView(source, R.id.submit, "method 'onViewClicked'");
    view2131296749 = view;
    // As with the other listeners, repeated clicks before the next frame are dropped, which keeps
    // a double tap from starting two uploads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    view2131296458 = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivShow = null;
    target.tvPlant = null;
    target.tvPlace = null;
    target.tvType = null;
    target.tvDescription = null;
    target.viewTopBar = null;
    target.tvDisname = null;

    // Detaching the listeners drops their captured target, so the views stop holding the activity.
    view2131296857.setOnClickListener(null);
    view2131296857 = null;
    view2131296891.setOnClickListener(null);
    view2131296891 = null;
    view2131296749.setOnClickListener(null);
    view2131296749 = null;
    view2131296458.setOnClickListener(null);
    view2131296458 = null;

    this.target = null;
  }
}
