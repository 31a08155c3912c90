/*
 * Finds the grid_view view inside source and assigns it to target.gridView when the binding is
 * created. unbind clears that field and the stored target, and calling it a second time throws
 * IllegalStateException.
 */
package com.ixnonix.app.tasktab.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnonix.app.R;
import com.ixnonix.app.widget.MyGridView;

public class TaskTableUpdateActivity_ViewBinding<T extends TaskTableUpdateActivity> implements Unbinder {
    protected T target;

    @UiThread
    public TaskTableUpdateActivity_ViewBinding(T target, View source) {
        this.target = target;
        target.gridView = Utils.findRequiredViewAsType(source, R.id.grid_view, "field 'gridView'",
                MyGridView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.gridView = null;

        this.target = null;
    }
}
