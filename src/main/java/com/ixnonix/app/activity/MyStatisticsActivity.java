/*
 * Shows report statistics in two ViewPager tabs: a StatisticsDetailFragment at page 0 and a
 * StatisticsCycleFragment at page 1. Header taps and page swipes both set tabIndex and call
 * setTab, which restyles the two headers to match. Selecting the cycle tab calls its loadData each
 * time, while the detail tab triggers no load from here.
 */
package com.ixnonix.app.activity;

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
import com.ixnonix.app.fragment.StatisticsCycleFragment;
import com.ixnonix.app.fragment.StatisticsDetailFragment;

import java.util.ArrayList;
import java.util.List;

public class MyStatisticsActivity extends BaseActivity implements View.OnClickListener {

	private TextView text1, text2, line1, line2;
	private ViewPager mViewPager;
	private FragmentManager mFragmentManager;
	private ViewPagerFragmentAdapter mViewPagerFragmentAdapter;
	/**
	 * Selected page: 0 is the detail fragment and 1 the cycle fragment, following the order in
	 * mFragmentList.
	 */
	private int tabIndex = 0;
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private StatisticsDetailFragment statisticsDetailFragment;
	private StatisticsCycleFragment statisticsCycleFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_statistics);
		// The list must be filled before initView hands it to the adapter.
		initFragmetList();
		initView();
	}

	private void initView() {
		initTileView("测报统计");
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
		// Two pages and a limit of 2 keep both fragments in memory while off screen.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(mViewPagerFragmentAdapter);
		mViewPager.setCurrentItem(tabIndex);
	}

	public void initFragmetList() {
		statisticsDetailFragment = new StatisticsDetailFragment();
		statisticsDetailFragment.setActivity(this);
		mFragmentList.add(statisticsDetailFragment);

		statisticsCycleFragment = new StatisticsCycleFragment();
		statisticsCycleFragment.setActivity(this);
		mFragmentList.add(statisticsCycleFragment);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.text1:
				// A tap on the current header is ignored. Otherwise setTab runs here and again
				// from onPageSelected once the pager moves.
				if (tabIndex != 0) {
					tabIndex = 0;
					setTab();
					mViewPager.setCurrentItem(tabIndex);
				}
				break;
			case R.id.text2:
				if (tabIndex != 1) {
					tabIndex = 1;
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
			// Swipes keep tabIndex matching the visible page.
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
		// All headers are reset to the plain state first, and then the switch below highlights
		// only the selected one.
		line1.setVisibility(View.GONE);
		line2.setVisibility(View.GONE);

		// getColor on Context needs API 23, so older versions use ContextCompat.
		if (Build.VERSION.SDK_INT >= 23) {
			text1.setTextColor(getColor(R.color.text_color));
			text2.setTextColor(getColor(R.color.text_color));
		} else {
			text1.setTextColor(ContextCompat.getColor(this, R.color.text_color));
			text2.setTextColor(ContextCompat.getColor(this, R.color.text_color));
		}
		switch (tabIndex) {
			case 0:
				line1.setVisibility(View.VISIBLE);
				if (Build.VERSION.SDK_INT >= 23) {
					text1.setTextColor(getColor(R.color.base_color));
				} else {
					text1.setTextColor(ContextCompat.getColor(this, R.color.base_color));
				}
				break;
			case 1:
				line2.setVisibility(View.VISIBLE);
				if (Build.VERSION.SDK_INT >= 23) {
					text2.setTextColor(getColor(R.color.base_color));
				} else {
					text2.setTextColor(ContextCompat.getColor(this, R.color.base_color));
				}
				// The cycle statistics reload every time this tab becomes selected, whether by tap
				// or by swipe.
				statisticsCycleFragment.loadData();
				break;
			default:
				break;
		}
	}
}
