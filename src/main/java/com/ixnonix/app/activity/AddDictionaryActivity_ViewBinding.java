/*
 * Connects the layout inside a given root view to an AddDictionaryActivity. The constructor looks
 * up each required view by id, stores it in the activity's fields, and attaches click listeners
 * that forward to the activity's onViewClicked handlers, keeping its own reference to each
 * clickable view. unbind reverses this by clearing the activity's fields and detaching the
 * listeners. It may run only once per instance, because it also clears target.
 */
package com.ixnonix.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnonix.app.R;

public class AddDictionaryActivity_ViewBinding<T extends AddDictionaryActivity> implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value marks the bindings as already
   * released.
   */
  protected T target;

  /**
   * Each of these fields holds a view that received a click listener, so unbind can detach it
   * later; views bound only as fields are not kept here.
   */
  private View view2131296414;

  private View view2131296409;

  private View view2131296417;

  private View view2131296416;

  private View view2131296396;

  private View view2131296464;

  @UiThread
  public AddDictionaryActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.et_select_type, "field 'etSelectType' and method 'onViewClicked'");
    target.etSelectType = Utils.castView(view, R.id.et_select_type, "field 'etSelectType'", EditText.class);
    view2131296414 = view;
    // The debouncing listener drops a further click that arrives before the next frame, so a
    // double tap calls the handler once. The first five edit fields all route to onViewClicked
    // with the clicked view, which must branch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_plant_type, "field 'etPlantType' and method 'onViewClicked'");
    target.etPlantType = Utils.castView(view, R.id.et_plant_type, "field 'etPlantType'", EditText.class);
    view2131296409 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_tab_type, "field 'etTabType' and method 'onViewClicked'");
    target.etTabType = Utils.castView(view, R.id.et_tab_type, "field 'etTabType'", EditText.class);
    view2131296417 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_tab_name, "field 'etTabName' and method 'onViewClicked'");
    target.etTabName = Utils.castView(view, R.id.et_tab_name, "field 'etTabName'", EditText.class);
    view2131296416 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_dic_name, "field 'etDicName' and method 'onViewClicked'");
    target.etDicName = Utils.castView(view, R.id.et_dic_name, "field 'etDicName'", EditText.class);
    view2131296396 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These layouts, the list, the add button and the key field are bound as fields only; no
    // listener is set on them.
    target.llPlantView = Utils.findRequiredViewAsType(source, R.id.ll_plant_view, "field 'llPlantView'", LinearLayout.class);
    target.llTabtypeView = Utils.findRequiredViewAsType(source, R.id.ll_tabtype_view, "field 'llTabtypeView'", LinearLayout.class);
    target.llTabnameView = Utils.findRequiredViewAsType(source, R.id.ll_tabname_view, "field 'llTabnameView'", LinearLayout.class);
    target.llDicnameView = Utils.findRequiredViewAsType(source, R.id.ll_dicname_view, "field 'llDicnameView'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.btnAdd = Utils.findRequiredViewAsType(source, R.id.btn_add, "field 'btnAdd'", TextView.class);
    target.etKey = Utils.findRequiredViewAsType(source, R.id.et_key, "field 'etKey'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_clear, "field 'ivClear' and method 'onViewClicked'");
    target.ivClear = Utils.castView(view, R.id.iv_clear, "field 'ivClear'", ImageView.class);
    view2131296464 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the other handlers, the clear icon calls the no-argument onViewClicked overload,
        // so the clicked view is not passed on.
        target.onViewClicked();
      }
    });
    target.llSearch = Utils.findRequiredViewAsType(source, R.id.ll_search, "field 'llSearch'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind on the same instance reaches this throw, since the first call sets target to
    // null at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etSelectType = null;
    target.etPlantType = null;
    target.etTabType = null;
    target.etTabName = null;
    target.etDicName = null;
    target.llPlantView = null;
    target.llTabtypeView = null;
    target.llTabnameView = null;
    target.llDicnameView = null;
    target.recyclerView = null;
    target.btnAdd = null;
    target.etKey = null;
    target.ivClear = null;
    target.llSearch = null;

    // Removing each listener drops the anonymous class that holds target, so the views no longer
    // keep the activity reachable.
    view2131296414.setOnClickListener(null);
    view2131296414 = null;
    view2131296409.setOnClickListener(null);
    view2131296409 = null;
    view2131296417.setOnClickListener(null);
    view2131296417 = null;
    view2131296416.setOnClickListener(null);
    view2131296416 = null;
    view2131296396.setOnClickListener(null);
    view2131296396 = null;
    view2131296464.setOnClickListener(null);
    view2131296464 = null;

    this.target = null;
  }
}
