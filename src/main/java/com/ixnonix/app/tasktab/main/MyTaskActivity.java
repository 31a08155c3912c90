/*
 * Hosts three task fragments (new, saved, submitted) in a ViewPager under a three-label tab bar,
 * all kept in step through one index, tabIndex. Tapping a label sets tabIndex, restyles the bar
 * with setTab and moves the pager. Swiping reaches the same state through the page listener. As a
 * WebServiceActivity it receives web service replies and passes the two known methods to the
 * submitted fragment. onResume and onActivityResult refresh the fragments through their fields, so
 * initFragmetList must run before initView builds the adapter.
 */
package com.ixnonix.app.tasktab.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixnonix.app.R;
import com.ixnonix.app.adapter.ViewPagerFragmentAdapter;
import com.ixnonix.app.webservice.WebServiceActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的任务
 */

public class MyTaskActivity extends WebServiceActivity {
    private FragmentManager mFragmentManager;
    private List<Fragment> mFragmentList = new ArrayList<>();
    private ViewPagerFragmentAdapter mViewPagerFragmentAdapter;
    //tab bar
    @BindView(R.id.text1)
    TextView text1;
    @BindView(R.id.line1)
    TextView line1;
    @BindView(R.id.text2)
    TextView text2;
    @BindView(R.id.line2)
    TextView line2;
    @BindView(R.id.text3)
    TextView text3;
    @BindView(R.id.line3)
    TextView line3;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    
    public NewTaskFragment newTaskFragment;
    public SavedTaskFragment savedTaskFragment;
    private SubmitedTaskFragment submitedTaskFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        ButterKnife.bind(this);
        // Must precede initView, which wraps mFragmentList in the adapter.
        initFragmetList();
        initView();
    }

    public void initFragmetList() {
        newTaskFragment = new NewTaskFragment();
        // Each fragment gets this activity before it is added to the pager.
        newTaskFragment.setActivity(this);
        savedTaskFragment = new SavedTaskFragment();
        savedTaskFragment.setActivity(this);
        submitedTaskFragment = new SubmitedTaskFragment();
        submitedTaskFragment.setActivity(this);
        // List order fixes page indexes 0, 1 and 2, which match taskNew, taskSaved and
        // taskSubmited.
        mFragmentList.add(newTaskFragment);
        mFragmentList.add(savedTaskFragment);
        mFragmentList.add(submitedTaskFragment);
    }

    /**
     * 初始化
     */
    private void initView() {
        initTileView("我的任务");
        mFragmentManager = getSupportFragmentManager();
        // Reassigns the field ButterKnife already bound, using the same id.
        mViewPager =  (ViewPager) findViewById(R.id.viewpager);
        mViewPager.addOnPageChangeListener(pageChangeListener);
        mViewPagerFragmentAdapter = new ViewPagerFragmentAdapter(mFragmentManager, mFragmentList);
        // With three pages and a limit of 3, every page within reach stays alive, so the fragments
        // kept in fields are not torn down on swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mViewPagerFragmentAdapter);
        // Field initialisers run before onCreate, so tabIndex is 0 here and the first page shows.
        mViewPager.setCurrentItem(tabIndex);
    }

    private final int taskNew = 0;
    private final int taskSaved = 1;
    private final int taskSubmited = 2;
    /**
     * Single source of truth for which tab is selected; written by label clicks and by
     * onPageSelected.
     */
    private int tabIndex = 0;

    @OnClick({R.id.text1, R.id.text2, R.id.text3})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.text1:
                // Tapping the label that is already selected does nothing.
                if (tabIndex != taskNew) {
                    tabIndex = taskNew;
                    setTab();
                    mViewPager.setCurrentItem(tabIndex);
                }
                break;
            case R.id.text2:
                if (tabIndex != taskSaved) {
                    tabIndex = taskSaved;
                    setTab();
                    mViewPager.setCurrentItem(tabIndex);
                }
                break;
            case R.id.text3:
                if (tabIndex != taskSubmited) {
                    tabIndex = taskSubmited;
                    setTab();
                    mViewPager.setCurrentItem(tabIndex);
                }
                break;
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps tabIndex in step when the user swipes instead of tapping a label.
            tabIndex = position;
            setTab();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void setTab() {
        text1.setSelected(tabIndex == taskNew);
        text2.setSelected(tabIndex == taskSaved);
        text3.setSelected(tabIndex == taskSubmited);
        line1.setVisibility(tabIndex == taskNew ? View.VISIBLE : View.GONE);
        line2.setVisibility(tabIndex == taskSaved ? View.VISIBLE : View.GONE);
        line3.setVisibility(tabIndex == taskSubmited ? View.VISIBLE : View.GONE);
        // Switching tabs also closes the soft keyboard.
        hideSoftInput();
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume on every return to this screen.
        savedTaskFragment.setDataCount();
        // Static flag set outside this class; it is cleared below so the refresh happens once per
        // setting.
        if (NewTaskFragment.refresh) {
            newTaskFragment.updateTabStatue();
            // The saved list is searched again only when it is the visible page.
            if (tabIndex == taskSaved)
                savedTaskFragment.search();
            NewTaskFragment.refresh = false;
        }
        super.onResume();
    }

    // 网络连接
    @Override
    protected void webserviceCallSucess(String method, String result) {
        // The two checks are independent; replies for other method names are ignored.
        if (method.equals("GetManagerUploadSUMInfo"))
            submitedTaskFragment.getManagerUploadSUMInfoTrue(result);
        if (method.equals("QueryCountryAllUploadSituation2020"))
            submitedTaskFragment.getCountryAllUploadSituationTrue(result);
    }

    @Override
    protected void webserviceCallFailed(String method, String result) {
        if (method.equals("GetManagerUploadSUMInfo"))
            submitedTaskFragment.getManagerUploadSUMInfoFalse();
        if (method.equals("QueryCountryAllUploadSituation2020"))
            submitedTaskFragment.getCountryAllUploadSituationFalse();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 1001 result with "delete" true sets the submitted fragment's static flag, then
        // refreshes the new tab status and reloads the upload info.
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra("delete", false)) {
                //删除
                SubmitedTaskFragment.needrefresd = true;
                newTaskFragment.updateTabStatue();
                submitedTaskFragment.getCeBaoUploadInfo();
            }
        }
    }

}
