/*
 * Full-screen image viewer. It takes a list of image sources ("list") and a start index
 * ("currentPosition") from the launching intent and adds a HackyViewPager to the p_photo
 * container. The inner adapter makes one zoomable PhotoView per page, loaded by Glide, and also
 * listens for page changes to keep an "n/total" counter current.
 */
package com.ixnonix.app.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnonix.app.R;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.widget.photoview.HackyViewPager;
import com.ixnonix.app.widget.photoview.PhotoView;

import java.util.ArrayList;

public class ShowPhotoActivity extends BaseActivity {
    private ViewPager mViewPager;
    private TextView imageCount;
    private int currentPosition;
    private ArrayList<String> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_photo);
        initView();
    }

    private void initView() {
        initTileView("查看图片");
        imageCount = findViewById(R.id.tv_count);
        // The intent must carry extras with a non-null "list", because images.size() is called
        // below.
        images = getIntent().getExtras().getStringArrayList("list");
        // Zero-based start page, defaulting to 0.
        currentPosition = getIntent().getIntExtra("currentPosition",0);
        //设置viewpager
        mViewPager = new HackyViewPager(this);
        LinearLayout photo = findViewById(R.id.p_photo);
        photo.addView(mViewPager);
        SamplePagerAdapter adapter = new SamplePagerAdapter();
        mViewPager.setAdapter(adapter);
        // false jumps straight to the start page without a scroll animation.
        mViewPager.setCurrentItem(currentPosition, false);
        mViewPager.addOnPageChangeListener(adapter);
        // The int addition happens before the string joins, so index 2 of 5 images shows "3/5".
        imageCount.setText(currentPosition + 1 + "/" + images.size());

    }

    class SamplePagerAdapter extends PagerAdapter implements  ViewPager.OnPageChangeListener {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // A new PhotoView is made for each page the pager asks for and removed again in
            // destroyItem.
            PhotoView photoView = new PhotoView(container.getContext());
            try {
                Glide.with(ShowPhotoActivity.this)
                        .load(images.get(position))
                        .placeholder(R.mipmap.icon_default)
                        .into(photoView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The view must be added to the container and returned as the key, or isViewFromObject
            // can't match it.
            container.addView(photoView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the index in step with swiping so the counter shows the visible page.
            currentPosition = position;
            imageCount.setText(currentPosition + 1 + "/" + images.size());
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
