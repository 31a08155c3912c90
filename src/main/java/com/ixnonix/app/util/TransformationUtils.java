/*
 * A Glide target that shows the loaded Bitmap and then sets the ImageView's height so the view
 * keeps the bitmap's aspect ratio at its current width.
 */
package com.ixnonix.app.util;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

/**
 * <ul>
 *     <li>自适应宽高比</li>
 * </ul>
 */

public class TransformationUtils extends ImageViewTarget<Bitmap> {

    private ImageView target;

    /**
     * target holds the same ImageView as the inherited view field.
     */
    public TransformationUtils(ImageView view) {
        super(view);
        target = view ;
    }

    @Override
    protected void setResource(Bitmap resource) {
        view.setImageBitmap(resource);
        int originWidth = resource.getWidth();
        int originHeight = resource.getHeight();
        double width = target.getWidth()*0.1;
        double originWidthDouble = originWidth*0.1;
        // The 0.1 factors cancel, so ratio is view width over bitmap width: a 1080-pixel view and
        // a 540x300 bitmap give ratio 2 and height 600. A view not yet laid out has width 0 and
        // gets height 0.
        float ratio = (float) width / (float) originWidthDouble;
        ViewGroup.LayoutParams params = target.getLayoutParams();
        params.height = (int) (originHeight * ratio);
        target.setLayoutParams(params);
    }
}
