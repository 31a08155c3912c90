/*
 * Hosts the user's collections in two ViewPager tabs: page 0 is a CommunicateFragment and page 1 a
 * CollectionNoticeFragment, added to mFragmentList in that order. tabIndex is the shared state.
 * Header taps and page swipes both set it and call setTab, which underlines and colours the
 * selected header and, for the notice tab, asks that fragment to reload its list. Results from
 * screens started for a result are routed by tabIndex to the fragment of the visible tab.
 * updateData lets the communicate side drop an item once it is no longer collected.
 */
package com.ixnonix.app.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.adapter.ViewPagerFragmentAdapter;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.communicate.entity.Communicate;
import com.ixnonix.app.fragment.CollectionNoticeFragment;
import com.ixnonix.app.fragment.CommunicateFragment;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionctivity extends BaseActivity implements View.OnClickListener {

    private TextView text1, text2;
    private TextView line1, line2;

    private ViewPager mViewPager;
    private FragmentManager mFragmentManager;
    private ViewPagerFragmentAdapter mViewPagerFragmentAdapter;
    /**
     * Selected page index. It matches the communicate and notice constants and the order of
     * mFragmentList.
     */
    private int tabIndex = 0;
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();

    private CommunicateFragment collectionCommunicateFragment;
    private CollectionNoticeFragment collectionNoticeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collectionctivity);
        // The fragment list must be filled before intiView builds the adapter from it.
        initFragmetList();
        intiView();
    }

    private void intiView() {
        initTileView("我的收藏");
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);

        line1 = (TextView) findViewById(R.id.line1);
        line2 = (TextView) findViewById(R.id.line2);

        text1.setOnClickListener(this);
        text2.setOnClickListener(this);

        mFragmentManager = getSupportFragmentManager();
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.addOnPageChangeListener(pageChangeListener);
        mViewPagerFragmentAdapter = new ViewPagerFragmentAdapter(mFragmentManager, mFragmentList);

        // With only two pages, a limit of 2 keeps both fragments alive while off screen, so
        // switching tabs does not recreate them.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mViewPagerFragmentAdapter);
        // setTab is not called here, so the header styling starts from the layout's own state.
        mViewPager.setCurrentItem(tabIndex);
    }

    public void initFragmetList() {
        collectionCommunicateFragment = new CommunicateFragment();
        collectionCommunicateFragment.setActivity(this);
        mFragmentList.add(collectionCommunicateFragment);

        collectionNoticeFragment = new CollectionNoticeFragment();
        collectionNoticeFragment.setActivity(this);
        mFragmentList.add(collectionNoticeFragment);
    }

    /**
     * These values are the page positions in mFragmentList and the cases used in setTab and
     * onActivityResult.
     */
    public static final int communicate = 0;
    public static final int notice = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text1:
                // Tapping the header that is already selected does nothing. Otherwise
                // setCurrentItem moves the pager, which fires onPageSelected and runs setTab again
                // with the same index.
                if (tabIndex != communicate) {
                    tabIndex = communicate;
                    setTab();
                    mViewPager.setCurrentItem(tabIndex);

                }
                break;
            case R.id.text2:
                if (tabIndex != notice) {
                    tabIndex = notice;
                    setTab();
                    mViewPager.setCurrentItem(tabIndex);
                }
                break;

            default:
                break;
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int pageIndex) {
            // Swipes arrive here and keep tabIndex in step with the visible page.
            tabIndex = pageIndex;
            setTab();
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    private void setTab() {
        hideSoftInput();
        line1.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);

        // Context.getColor exists only from API 23, so older devices resolve the colour through
        // ContextCompat.
        if (Build.VERSION.SDK_INT >= 23) {
            text1.setTextColor(getColor(R.color.text_color));
            text2.setTextColor(getColor(R.color.text_color));
        } else {
            text1.setTextColor(ContextCompat.getColor(this, R.color.text_color));
            text2.setTextColor(ContextCompat.getColor(this, R.color.text_color));
        }
        switch (tabIndex) {
            case communicate:
                line1.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= 23) {
                    text1.setTextColor(getColor(R.color.base_color));
                } else {
                    text1.setTextColor(ContextCompat.getColor(this, R.color.base_color));
                }
                break;
            case notice:
                line2.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= 23) {
                    text2.setTextColor(getColor(R.color.base_color));
                } else {
                    text2.setTextColor(ContextCompat.getColor(this, R.color.base_color));
                }
                // The notice list is refetched each time that tab is selected. The communicate tab
                // gets no reload from here.
                collectionNoticeFragment.getNoticeList();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A result is routed to the fragment of the tab visible now. Only RESULT_OK results
            // are forwarded; others reach just the superclass.
            switch (tabIndex) {
                case communicate:
                    collectionCommunicateFragment.updateData(data);
                    break;
                case notice:
                    collectionNoticeFragment.updateData(data);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void updateData(int position, Communicate communicate) {
        // Only an item whose collectioned flag is now false is removed from the list. A
        // still-collected item leaves it unchanged.
        if (!communicate.collectioned) {
            collectionCommunicateFragment.cancelCollection(position, communicate);
        }
    }
}
