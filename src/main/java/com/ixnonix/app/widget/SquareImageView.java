/*
 * An ImageView that uses its width spec for its height too, so it is square at the width its
 * parent gives.
 */
package com.ixnonix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 正方形图片: its height follows its width.
 */
public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored; with an exact width of 300 px the height is also
        // 300 px.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
