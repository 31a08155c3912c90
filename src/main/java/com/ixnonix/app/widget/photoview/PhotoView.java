/*
 * Draws the picture through three matrices: baseMatrix fits it centred in the view, suppMatrix
 * holds the user's zoom and pan, and drawMatrix is their product, given to ImageView. Each gesture
 * changes suppMatrix, and then apply rebuilds drawMatrix and pulls the picture back into place.
 * resetMatrix runs when the drawable or the size changes and drops the user's zoom. onTouchEvent
 * lets the parent take the touch only near 1x with one finger.
 */
package com.ixnonix.app.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放图片: the picture is fitted to the view; pinch zooms (1x-4x), a double tap toggles 2.5x and
 * 1x, a drag moves the zoomed picture. At 1x the parent pager keeps its swipe.
 */
public class PhotoView extends ImageView {
    /**
     * Limits suppMatrix's scale, so 4 means four times the fitted size, not four times the
     * picture's own pixels.
     */
    private static final float MAX_SCALE = 4f;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This calls the superclass directly because the override below ignores every scale type.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // The factor is the target scale over the current one: at 1x it is 2.5, giving
                // 2.5x; at 3x it is 1/3, back to 1x. The 1.01 margin absorbs rounding after
                // zooming back to 1.
                zoom((scale > 1.01f ? 1f : 2.5f) / scale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are the previous position minus the current one, so they are
                // negated to move the picture with the finger; apply then pulls the edges back in.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                apply();
                return true;
            }
        });
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // 始终用矩阵显示
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // This checks for null because the superclass constructor can call setImageDrawable before
        // this class's fields are set.
        if (suppMatrix != null) resetMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Fits the picture again only on a real size change. Before the first layout getWidth is
        // 0, so resetMatrix leaves baseMatrix as the identity.
        if (changed) resetMatrix();
        return changed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // The parent, such as a pager, may take the touch to swipe only while the picture is
            // not zoomed and only one finger is down.
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f || event.getPointerCount() > 1);
        }
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    private float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // Reading the X scale alone is enough because zoom scales both axes equally and nothing
        // rotates.
        return values[Matrix.MSCALE_X];
    }

    private void zoom(float factor, float focusX, float focusY) {
        float scale = getScale();
        // The factor is clamped so the new scale stays between 1 and 4: at scale 3, a pinch factor
        // of 2 is cut to 4/3.
        factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
        suppMatrix.postScale(factor, factor, focusX, focusY);
        apply();
    }

    private void resetMatrix() {
        Drawable drawable = getDrawable();
        baseMatrix.reset();
        suppMatrix.reset();
        // A drawable with no intrinsic size, or a view not yet laid out, keeps the identity base
        // matrix.
        if (drawable != null && getWidth() > 0 && drawable.getIntrinsicWidth() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    /**
     * Keeps the picture on screen: centred while smaller than the view, edges inside it otherwise.
     */
    private void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            // Example for a view 1080 wide: a picture at -100..900 fits, so dx = 40 + 100 = 140
            // and it is centred at 40..1040. At 50..1550, dx = -50 puts its left edge at 0. At
            // -600..900, dx = 180 puts its right edge at 1080.
            float dx = rect.width() <= getWidth() ? (getWidth() - rect.width()) / 2 - rect.left
                    : Math.min(0, -rect.left) + Math.max(0, getWidth() - rect.right);
            float dy = rect.height() <= getHeight() ? (getHeight() - rect.height()) / 2 - rect.top
                    : Math.min(0, -rect.top) + Math.max(0, getHeight() - rect.bottom);
            // The same shift goes into suppMatrix, so the next gesture starts from the corrected
            // position.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }
}
