/*
 * Shows three lists of notices in a ViewPager, one NoticeFragment per tab, and keeps text-tab taps
 * and swipes in step through tabIndex. onCreate must build the fragment list first, because
 * intiView hands that list to the adapter. Both paths end in setTab, which redraws the tab bar and
 * asks the news and technology fragments to load. Results from started activities go back to the
 * fragment of the current tab.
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
import com.ixnonix.app.fragment.NoticeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知公告 ---通知----新闻---技术规范
 */

public class NoticeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Equals the pager position, because the fragments are added in the order notice, news,
     * technology and the constants are 0, 1 and 2.
     */
    private int tabIndex = 0 ;//0:通知；1：新闻 ；2：技术规范
    private FragmentManager mFragmentManager ;
    private ViewPager mViewPager ;
    private ViewPagerFragmentAdapter mViewPagerFragmentAdapter ;
    /**
     * Used both as tabIndex values and as the tabType argument each fragment receives.
     */
    public static final int  notice=0,news=1,technology=2;
    private TextView text1,text2,text3;
    private TextView line1,line2,line3;
    private List<Fragment> mFragmentList = new ArrayList<>() ;
    private NoticeFragment noticeFragment;
    private NoticeFragment newsFragment;
    private NoticeFragment technologyFragment;
    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_notice);
        // Order matters: mFragmentList is empty until initFragmetList runs, and the adapter in
        // intiView is built from it.
        initFragmetList();
        intiView();

        }

    private void intiView() {
        initTileView("通知公告");
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        text3 = (TextView) findViewById(R.id.text3);
        line1 = (TextView) findViewById(R.id.line1);
        line2 = (TextView) findViewById(R.id.line2);
        line3 = (TextView) findViewById(R.id.line3);
        text1.setOnClickListener(this);
        text2.setOnClickListener(this);
        text3.setOnClickListener(this);

        //--1.初始化 FragmentManager
        mFragmentManager = getSupportFragmentManager();
        //--2.初始化 mViewPager
        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        mViewPager.addOnPageChangeListener(pageChangeListener);

        //--3.初始化 viewpager 适配器(Fragment)
        mViewPagerFragmentAdapter = new ViewPagerFragmentAdapter(mFragmentManager, mFragmentList);
        // A limit of 3 keeps all three pages alive once created, so swiping back does not rebuild
        // a fragment.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mViewPagerFragmentAdapter);

        // tabIndex is still 0 here, so the notice page is shown first; setTab is not called, so no
        // tab highlighting is applied by this code at start.
        mViewPager.setCurrentItem(tabIndex);
    }

    public void initFragmetList() {
        Bundle bundle ;
//通知
        noticeFragment = new NoticeFragment() ;
        noticeFragment.setActivity(this);
         // A new Bundle is created before each setArguments call, so no two fragments share
         // arguments.
         bundle = new Bundle();
        bundle.putInt("tabType",notice);
        noticeFragment.setArguments(bundle);
        mFragmentList.add(noticeFragment) ;
        //新闻
        newsFragment = new NoticeFragment() ;
        newsFragment.setActivity(this);
        bundle = new Bundle();
        bundle.putInt("tabType",news);
        newsFragment.setArguments(bundle);
        mFragmentList.add(newsFragment) ;
        //技术规范
        technologyFragment = new NoticeFragment() ;
        technologyFragment.setActivity(this);
         bundle = new Bundle();
        bundle.putInt("tabType",technology);
        technologyFragment.setArguments(bundle);
        mFragmentList.add(technologyFragment) ;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.text1:
                // A tap on the tab already shown does nothing; otherwise setTab runs and the pager
                // moves, and that page change fires onPageSelected, which calls setTab again for
                // the same tab.
                if(tabIndex!=notice){
                    tabIndex = notice;
                    setTab() ;
                    mViewPager.setCurrentItem(tabIndex);
                }
                break;
            case R.id.text2:
                if(tabIndex!=news){
                    tabIndex = news;
                    setTab() ;
                    mViewPager.setCurrentItem(tabIndex);
                }
                break;
            case R.id.text3:
                if(tabIndex!=technology){
                    tabIndex = technology;
                    setTab() ;
                    mViewPager.setCurrentItem(tabIndex);
                }
                break;
        }
    }

    //设置选项卡
    private void setTab() {
        hideSoftInput();
        // All three underlines and text colours are reset first, then only the one for tabIndex is
        // marked.
        line1.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        line3.setVisibility(View.GONE);
        // Context.getColor(int) exists from API 23; older devices get the same colour through
        // ContextCompat.
        if(Build.VERSION.SDK_INT>=23){
            text1.setTextColor(getColor(R.color.text_color));
            text2.setTextColor(getColor(R.color.text_color));
            text3.setTextColor(getColor(R.color.text_color));
        }else{
            text1.setTextColor(ContextCompat.getColor(this,R.color.text_color));
            text2.setTextColor(ContextCompat.getColor(this,R.color.text_color));
            text3.setTextColor(ContextCompat.getColor(this,R.color.text_color));
        }
        switch (tabIndex){
            case notice:
                line1.setVisibility(View.VISIBLE);
                if(Build.VERSION.SDK_INT>=23){
                    text1.setTextColor(getColor(R.color.base_color));
                }else{
                    text1.setTextColor(ContextCompat.getColor(this,R.color.base_color));
                }
                break;
            case news:
                line2.setVisibility(View.VISIBLE);
                if(Build.VERSION.SDK_INT>=23){
                    text2.setTextColor(getColor(R.color.base_color));
                }else{
                    text2.setTextColor(ContextCompat.getColor(this,R.color.base_color));
                }
                // News and technology fetch their list each time their tab is selected; the notice
                // tab starts no fetch here.
                newsFragment.getNoticeList();
                break;
            case technology:
                technologyFragment.getNoticeList();
                line3.setVisibility(View.VISIBLE);
                if(Build.VERSION.SDK_INT>=23){
                    text3.setTextColor(getColor(R.color.base_color));
                }else{
                    text3.setTextColor(ContextCompat.getColor(this,R.color.base_color));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code with RESULT_OK is forwarded, with its Intent, to the fragment of the
        // tab shown now.
        if(resultCode==RESULT_OK){
            switch (tabIndex){
                case notice:
                    noticeFragment.updateSatatue(data);
                    break;
                case news:
                    newsFragment.updateSatatue(data);
                    break;
                case technology:
                    technologyFragment.updateSatatue(data);
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
        @Override
        public void onPageSelected(int position) {
            // A swipe sets tabIndex directly from the position, which works because page order
            // matches the tab constants.
            tabIndex = position;
            setTab() ;
        }
        @Override
        public void onPageScrollStateChanged(int state) {

        }
    } ;
}
