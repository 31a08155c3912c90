/*
 * Shows the sick-pet photos passed in through the launching intent as a swipeable full-size pager,
 * with a caption and description for the photo in view. onCreate reads the serialized photo list,
 * and initView builds a HackyViewPager in code, puts it into the layout and binds an inner adapter
 * that also listens for page changes. Each page change stores the new index in currentPosition and
 * calls initPageSelected, which rewrites the counter, name and description text views from that
 * photo. The pager adapter and the caption code share photoList and currentPosition.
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
import com.ixnonix.app.entity.SickPetPhoto;
import com.ixnonix.app.widget.photoview.HackyViewPager;
import com.ixnonix.app.widget.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

//展示大图
public class ShowSickPetPhotoActivity extends BaseActivity {

    private ViewPager mViewPager;

    private List<SickPetPhoto> photoList = new ArrayList<SickPetPhoto>();
    private TextView imageCount;
    private TextView textViewName;
    private TextView textViewDes;
    private int currentPosition = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_sick_pet_photo);
        // This start index is replaced in initView by the "currentPosition" extra.
        currentPosition = getIntent().getIntExtra("position", 0);
        // The list must be in the intent extras under "tabList". It replaces the empty list set at
        // the field.
        photoList = (List<SickPetPhoto>) getIntent().getExtras().getSerializable("tabList");
        initView();
    }

    private void initView() {
        initTileView("详情");

        imageCount = (TextView) findViewById(R.id.tv_count);
        textViewName= (TextView) findViewById(R.id.tv_name);
        textViewDes= (TextView) findViewById(R.id.tv_des);
        // Overwrites the index read in onCreate, so the pager opens at the "currentPosition"
        // extra, or at 0 if that extra is absent.
        currentPosition = getIntent().getIntExtra("currentPosition", 0);
        mViewPager = new HackyViewPager(this);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.p_photo);
        linearLayout.addView(mViewPager);
        SamplePagerAdapter sAdapter = new SamplePagerAdapter();
        mViewPager.setAdapter(sAdapter);
        // Passing false jumps straight to the page with no scroll animation.
        mViewPager.setCurrentItem(currentPosition, false);
        // The listener is added after setCurrentItem, so the first page's caption is drawn by the
        // explicit initPageSelected call below.
        mViewPager.addOnPageChangeListener(sAdapter);

        // The counter is one-based: index 2 of 5 photos shows "3/5".
        imageCount.setText((currentPosition + 1) + "/" + photoList.size());

        initPageSelected();
    }

    private void  initPageSelected(){
        imageCount.setText((currentPosition + 1) + "/" + photoList.size());
        // currentPosition must lie inside photoList, or get throws.
        SickPetPhoto photo = photoList.get(currentPosition);
        String fenge="";
        // SickName and Note must be non-null because equals is called on them. The dash goes in
        // only when both are non-empty, so "A" and "B" give "A-B", and "A" with "" gives just "A".
        if (!photo.SickName.equals("")&&!photo.Note.equals(""))
        {
            fenge="-";
        }
        if(photo.SickName.equals("")&&!photo.Note.equals("")){
            textViewName.setText(photo.Note);
        }else if (photo.Note.equals("")&&!photo.SickName.equals("")){
            textViewName.setText(photo.SickName);
        }else if (photo.Note.equals("")&&photo.SickName.equals("")){
            textViewName.setText("");
        }else{
            textViewName.setText(photo.SickName + fenge + photo.Note);
        }
        if (photo.description.equals(""))
        {
            textViewDes.setVisibility(View.GONE);
        }else {
            textViewDes.setVisibility(View.VISIBLE);
        }
        // Turns each literal backslash-n pair from the data into a real line break. The view is
        // hidden when the description is empty.
        textViewDes.setText(photo.description.replace("\\n", "\n"));
    }

    class SamplePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        @Override
        public int getCount() {
            return photoList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // A new PhotoView is made for each page and removed again in destroyItem.
            PhotoView photoView = new PhotoView(container.getContext());
            SickPetPhoto imgUrl = photoList.get(position);
            try {
                // Glide shows the placeholder icon until PhotoPath loads. An exception thrown here
                // is only printed, and the empty view is still added.
                Glide.with(ShowSickPetPhotoActivity.this).load(imgUrl.PhotoPath).placeholder(R.mipmap.icon_default).into(photoView);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            return photoView;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            initPageSelected();
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }
}
