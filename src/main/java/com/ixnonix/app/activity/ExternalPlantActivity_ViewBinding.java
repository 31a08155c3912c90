/*
 * Binds the edit screen's views and clicks to an ExternalPlantActivity and releases them again.
 * The constructor looks up each view in the source layout, stores it in the target's fields, and
 * attaches a debouncing click listener to four of them that forwards the clicked view to the
 * target's onViewClicked. The clickable views are also kept in this object so that unbind can
 * detach their listeners. unbind must be called at most once, after binding.
 */
package com.ixnonix.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnonix.app.R;

public class ExternalPlantActivity_ViewBinding<T extends ExternalPlantActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so that unbind can remove this view's click listener; the same holds for the three
   * view fields below.
   */
  private View btnSubmitView;

  private View btnLocationView;

  private View btnDeleteView;

  private View llRecordView;

  @UiThread
  public ExternalPlantActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has the wrong
    // type; the quoted text names the field in that error.
    target.viewTab = Utils.findRequiredViewAsType(source, R.id.View_tab, "field 'viewTab'", ScrollView.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'llContent'", LinearLayout.class);
    View view;
    // The same local is reused for each clickable view: find it, cast it into the target field,
    // keep it, then attach the listener.
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onViewClicked'");
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    btnSubmitView = view;
    // DebouncingOnClickListener drops clicks that follow too quickly after the last one, so rapid
    // taps reach the target once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four listeners call the same target method and pass the clicked view, so the target
        // has to tell the buttons apart by that view.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_location, "field 'btnLocation' and method 'onViewClicked'");
    target.btnLocation = Utils.castView(view, R.id.btn_location, "field 'btnLocation'", Button.class);
    btnLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'btnDelete' and method 'onViewClicked'");
    target.btnDelete = Utils.castView(view, R.id.btn_delete, "field 'btnDelete'", Button.class);
    btnDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_record, "field 'llRecord' and method 'onViewClicked'");
    target.llRecord = Utils.castView(view, R.id.ll_record, "field 'llRecord'", LinearLayout.class);
    llRecordView = view;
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
    // A second unbind, or an unbind after this object was cleared, throws instead of failing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewTab = null;
    target.llContent = null;
    target.btnSubmit = null;
    target.btnLocation = null;
    target.btnDelete = null;
    target.llRecord = null;

    // Removing the listener breaks the view's reference to the anonymous listener and, through it,
    // to the target.
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
    btnLocationView.setOnClickListener(null);
    btnLocationView = null;
    btnDeleteView.setOnClickListener(null);
    btnDeleteView = null;
    llRecordView.setOnClickListener(null);
    llRecordView = null;

    this.target = null;
  }
}
