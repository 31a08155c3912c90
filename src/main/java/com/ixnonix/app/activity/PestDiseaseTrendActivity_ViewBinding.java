/*
 * Connects the activity's bound fields and its click handler to views in the inflated layout. Each
 * required view is looked up by id, cast to its declared type and stored on the target, and seven
 * clickable rows get a debouncing listener that forwards to onViewClicked. unbind reverses this:
 * it nulls every field, removes every listener and drops the target, so a second call throws.
 */
package com.ixnonix.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnonix.app.R;
import com.ixnonix.app.widget.MyEditText;

public class PestDiseaseTrendActivity_ViewBinding<T extends PestDiseaseTrendActivity> implements Unbinder {
  /**
   * Activity being bound; set to null by unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Clickable views are kept here so unbind can remove their listeners, including rl_type, which
   * has no field on the target.
   */
  private View rlCityView;

  private View tlAreaView;

  private View rlStypseView;

  private View rlStsypeView;

  private View rlStypeView;

  private View rlIndicatorsView;

  private View rlTypeView;

  @UiThread
  public PestDiseaseTrendActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, using the quoted description, when the id is missing or the
    // view has another type, so the layout must contain each of these views.
    target.tvCity = Utils.findRequiredViewAsType(source, R.id.tv_city, "field 'tvCity'", MyEditText.class);
    view = Utils.findRequiredView(source, R.id.rl_city, "field 'rlCity' and method 'onViewClicked'");
    target.rlCity = Utils.castView(view, R.id.rl_city, "field 'rlCity'", RelativeLayout.class);
    rlCityView = view;
    // DebouncingOnClickListener drops further clicks until the current one has been posted back on
    // the main thread, so a quick double tap opens one dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvArea = Utils.findRequiredViewAsType(source, R.id.tv_area, "field 'tvArea'", MyEditText.class);
    view = Utils.findRequiredView(source, R.id.tl_area, "field 'tlArea' and method 'onViewClicked'");
    target.tlArea = Utils.castView(view, R.id.tl_area, "field 'tlArea'", RelativeLayout.class);
    tlAreaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tvStartTime'", MyEditText.class);
    view = Utils.findRequiredView(source, R.id.rl_stypse, "field 'rlStypse' and method 'onViewClicked'");
    target.rlStypse = Utils.castView(view, R.id.rl_stypse, "field 'rlStypse'", RelativeLayout.class);
    rlStypseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'tvEndTime'", MyEditText.class);
    view = Utils.findRequiredView(source, R.id.rl_stsype, "field 'rlStsype' and method 'onViewClicked'");
    target.rlStsype = Utils.castView(view, R.id.rl_stsype, "field 'rlStsype'", RelativeLayout.class);
    rlStsypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", MyEditText.class);
    view = Utils.findRequiredView(source, R.id.rl_stype, "field 'rlStype' and method 'onViewClicked'");
    target.rlStype = Utils.castView(view, R.id.rl_stype, "field 'rlStype'", RelativeLayout.class);
    rlStypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTabName = Utils.findRequiredViewAsType(source, R.id.tv_tab_name, "field 'tvTabName'", MyEditText.class);
    target.tvIndicators = Utils.findRequiredViewAsType(source, R.id.tv_indicators, "field 'tvIndicators'", MyEditText.class);
    view = Utils.findRequiredView(source, R.id.rl_indicators, "field 'rlIndicators' and method 'onViewClicked'");
    target.rlIndicators = Utils.castView(view, R.id.rl_indicators, "field 'rlIndicators'", RelativeLayout.class);
    rlIndicatorsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // rl_type is looked up only for its click listener; the target keeps no field for it.
    view = Utils.findRequiredView(source, R.id.rl_type, "method 'onViewClicked'");
    rlTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Overrides must call this version. Fields are nulled so the activity holds no views after
   * unbinding.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvCity = null;
    target.rlCity = null;
    target.tvArea = null;
    target.tlArea = null;
    target.tvStartTime = null;
    target.rlStypse = null;
    target.tvEndTime = null;
    target.rlStsype = null;
    target.tvType = null;
    target.rlStype = null;
    target.tvTabName = null;
    target.tvIndicators = null;
    target.rlIndicators = null;

    // Listeners are removed before the references are dropped, so the views stop holding the
    // activity through the anonymous listeners.
    rlCityView.setOnClickListener(null);
    rlCityView = null;
    tlAreaView.setOnClickListener(null);
    tlAreaView = null;
    rlStypseView.setOnClickListener(null);
    rlStypseView = null;
    rlStsypeView.setOnClickListener(null);
    rlStsypeView = null;
    rlStypeView.setOnClickListener(null);
    rlStypeView = null;
    rlIndicatorsView.setOnClickListener(null);
    rlIndicatorsView = null;
    rlTypeView.setOnClickListener(null);
    rlTypeView = null;

    this.target = null;
  }
}
