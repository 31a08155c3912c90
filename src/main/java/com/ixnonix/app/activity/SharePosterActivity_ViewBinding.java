/*
 * Binds SharePosterActivity's views with Butter Knife. The constructor looks up `image` and
 * `loadingProgress` in `source` and stores them in the activity's fields. It also routes clicks on
 * ll_share, through a debouncing listener, to onViewClicked. unbind clears those fields and the
 * listener, and may be called once.
 */
package com.ixnonix.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnonix.app.R;

public class SharePosterActivity_ViewBinding<T extends SharePosterActivity> implements Unbinder {
  protected T target;

  private View llShare;

  @UiThread
  public SharePosterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.loadingProgress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'loadingProgress'", ProgressBar.class);
    View view;
    // findRequiredView throws if the layout has no ll_share view, so the layout must contain it.
    view = Utils.findRequiredView(source, R.id.ll_share, "method 'onViewClicked'");
    // Kept so unbind can remove the click listener.
    llShare = view;
    // The debouncing listener drops rapid repeat clicks, so one tap opens the share popup once.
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
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.image = null;
    target.loadingProgress = null;

    llShare.setOnClickListener(null);
    llShare = null;

    this.target = null;
  }
}
