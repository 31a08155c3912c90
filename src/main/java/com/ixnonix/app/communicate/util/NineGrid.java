/*
 * Lays out a list of image paths in up to three caller-supplied LinearLayout rows, loading each
 * path with Glide into a square view. showImg clears and hides all rows, then chooses how many
 * rows to show and how to split the images from the list size. addImg builds one weighted cell,
 * gives some cells a wider right margin, and opens ShowPhotoActivity at that cell's index when
 * tapped. Because the rows are cleared on each call, calling showImg again replaces the previous
 * images rather than adding to them.
 */
package com.ixnonix.app.communicate.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.ixnonix.app.R;
import com.ixnonix.app.activity.ShowPhotoActivity;
import com.ixnonix.app.widget.SquareImageView;

import java.util.ArrayList;

public class NineGrid {

    public LinearLayout layoutOneImg;

    public LinearLayout layoutTwoImg;

    public LinearLayout layoutThreeImg;

    private Activity activity;

    public NineGrid(Activity activity, LinearLayout layoutOneImg, LinearLayout layoutTwoImg, LinearLayout layoutThreeImg) {
        this.activity = activity;

        this.layoutOneImg = layoutOneImg;
        this.layoutTwoImg = layoutTwoImg;
        this.layoutThreeImg = layoutThreeImg;
    }

    public void showImg(ArrayList<String> imgPathList) {

        // Rows are emptied and hidden first, so repeated calls do not accumulate images.
        layoutOneImg.removeAllViewsInLayout();
        layoutTwoImg.removeAllViewsInLayout();
        layoutThreeImg.removeAllViewsInLayout();


        layoutTwoImg.setVisibility(View.GONE);
        layoutThreeImg.setVisibility(View.GONE);
        layoutOneImg.setVisibility(View.GONE);

        // An empty list leaves all three rows hidden and empty.
        if (imgPathList.size() == 0) {
            return;
        }

        // One to three images share the first row.
        if (imgPathList.size() <= 3) {
            layoutOneImg.setVisibility(View.VISIBLE);
            for (int i = 0; i < imgPathList.size(); i++) {
                addImg(i, imgPathList, layoutOneImg);
            }
        } else if (imgPathList.size() <= 6) {
            layoutOneImg.setVisibility(View.VISIBLE);
            layoutTwoImg.setVisibility(View.VISIBLE);

            int oneIndex = 3;

            // Four images split 2 and 2 instead of 3 and 1; five or six split 3 and 2, or 3 and 3.
            if (imgPathList.size() == 4) {
                oneIndex = 2;
            }

            for (int i = 0; i < oneIndex; i++) {
                addImg(i, imgPathList, layoutOneImg);
            }

            for (int i = oneIndex; i < imgPathList.size(); i++) {
                addImg(i, imgPathList, layoutTwoImg);
            }
        } else {
            // Seven or more images fill the first two rows with three each, and every image from
            // index 6 on goes to the third row, so ten images put four in the last row.
            layoutOneImg.setVisibility(View.VISIBLE);
            layoutTwoImg.setVisibility(View.VISIBLE);
            layoutThreeImg.setVisibility(View.VISIBLE);

            for (int i = 0; i < 3; i++) {
                addImg(i, imgPathList, layoutOneImg);
            }

            for (int i = 3; i < 6; i++) {
                addImg(i, imgPathList, layoutTwoImg);
            }

            for (int i = 6; i < imgPathList.size(); i++) {
                addImg(i, imgPathList, layoutThreeImg);
            }
        }
    }

    private void addImg(final int index, final ArrayList<String> imgs, LinearLayout layout) {

        // Passed straight to setMargins, which takes pixels, so each margin is 5 px.
        int dp = 5;

        final SquareImageView imageView = new SquareImageView(activity);

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        LinearLayout.LayoutParams params;
        // A lone image gets weight 1.5 instead of 1, and width 0 below lets the row split its
        // width by weight.
        if (imgs.size() == 1) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.5f);
        } else {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        }

        params.width = 0;
        params.setMargins(dp, dp, dp, dp);
        // 行末图片加大右边距
        if (index == imgs.size() - 1) {
            // Only the last image gets extra right margin, sized by the empty slots in its row:
            // with 1 or 7 images it sits alone and gets 25; with 2, 4, 5 or 8 images it is second
            // in its row and gets 15; counts 3, 6 and 9 fill their row and keep 5.
            switch (index + 1) {
                case 1:
                case 7:
                    params.setMargins(dp, dp, dp * 5, dp);
                    break;
                case 2:
                case 4:
                case 5:
                case 8:
                    params.setMargins(dp, dp, dp * 3, dp);
                    break;
            }
        } else if (imgs.size() == 4) {

            // With four images the second cell ends the first row, so it gets the same 15 right
            // margin as a second-in-row last cell.
            switch (index + 1) {
                case 2:
                    params.setMargins(dp, dp, dp * 3, dp);
                    break;
            }

        }

        imageView.setLayoutParams(params);

        // An empty path skips Glide entirely, leaving the square view blank.
        if (!imgs.get(index).equals("")) {
            Glide.with(activity)
                    .load(imgs.get(index))
                    .placeholder(R.mipmap.icon_default).thumbnail(0.5f)
                    .into(imageView);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The whole path list and this cell's index are passed, so the viewer opens at the
                // tapped image.
                bundle.putSerializable("list", imgs);
                intent.putExtras(bundle);
                intent.setClass(activity, ShowPhotoActivity.class);
                intent.putExtra("currentPosition", index);

                activity.startActivity(intent);
            }
        });

        layout.addView(imageView);
    }
}
