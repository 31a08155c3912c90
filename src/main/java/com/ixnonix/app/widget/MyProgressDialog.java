/*
 * A dialog that builds its own layout in code: a title, a horizontal bar from 0 to 100 and a
 * right-aligned percentage. The caller sets the title and then pushes progress values; setProgress
 * keeps the bar and the label in step.
 */
package com.ixnonix.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnonix.app.R;

/**
 * 带进度条的加载框: a title over a horizontal bar and its percentage.
 */
public class MyProgressDialog extends Dialog {
    private TextView textViewTitle;
    private TextView textViewProgress;
    private ProgressBar progressBar;

    public MyProgressDialog(Context context) {
        super(context, R.style.loading_dialog);
        // Neither the back key nor a touch outside closes it, so the caller must dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundResource(R.color.white);
        textViewTitle = new TextView(context);
        textViewTitle.setTextColor(context.getResources().getColor(R.color.text_color));
        // The horizontal style makes the bar show a fixed value; the default style would only
        // spin.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        textViewProgress = new TextView(context);
        textViewProgress.setGravity(Gravity.END);
        layout.addView(textViewTitle);
        // The bar is fixed at 240 dp wide, which sets the dialog's width, since the title wraps
        // and the label matches it.
        layout.addView(progressBar, new LinearLayout.LayoutParams((int) (240 * context.getResources()
                .getDisplayMetrics().density), LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(textViewProgress, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setContentView(layout);
        // Sets the label to "0%" at once, so it is not empty before the first update.
        setProgress(0);
    }

    /**
     * A String argument calls this overload and fills the title view in the layout; a CharSequence
     * argument goes to Dialog's own setTitle instead.
     */
    public void setTitle(String title) {
        textViewTitle.setText(title);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        // The bar keeps its value within 0 to 100, but the label shows the number as given, so 120
        // shows "120%".
        textViewProgress.setText(progress + "%");
    }
}
