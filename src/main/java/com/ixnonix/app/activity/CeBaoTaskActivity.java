/*
 * Shows one investigator's task groups for a network point, split into an important page and a
 * normal page of a ViewPager. onCreate binds the views and reads netId, name and pointType from
 * the launching intent. It then calls getUserTask(), whose web-service callback fills
 * importantList and nomalList and calls initData() to build the fragments and the pager. Tab taps
 * (onViewClicked) and page swipes (pageChangeListener) both write tabIndex and call initTab(),
 * which syncs the tab highlight with the pager page.
 */
package com.ixnonix.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.adapter.ViewPagerFragmentAdapter;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.CebaoUserGroup;
import com.ixnonix.app.fragment.UserTaskFragment;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CeBaoTaskActivity extends BaseActivity {
    @BindView(R.id.text1)
    TextView text1;
    @BindView(R.id.line1)
    TextView line1;
    @BindView(R.id.text2)
    TextView text2;
    @BindView(R.id.line2)
    TextView line2;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    /**
     * indexImport and indexNomal are the pager positions of the two tabs. tabIndex holds the
     * position currently shown and is compared against them.
     */
    int indexImport = 0;
    int indexNomal = 1;
    int tabIndex = 0;
    /**
     * Filled only by the getUserTask() callback, and only with groups whose taskList is non-empty.
     */
    List<CebaoUserGroup> importantList = new ArrayList<>();
    List<CebaoUserGroup> nomalList = new ArrayList<>();
    FragmentManager mFragmentManager;
    UserTaskFragment imporFragment = null;
    UserTaskFragment nomalFragment = null;
    List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Defaults to empty, and initView() resets it to "" when the intent has no "netId", so the
     * request parameter is never null.
     */
    String netId = "";
    String name = "";
    /**
     * -1 is both the field default and the fallback when the intent has no "pointType". In that
     * case it is sent to the service as "-1".
     */
    int pointType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ce_bao_task);
        ButterKnife.bind(this);
        // initView() must run before getUserTask(), because it sets netId and pointType, which the
        // request sends.
        initView();

        getUserTask();
    }

    private void initView() {
        initTileView("调查员任务");
        // The tab bar stays hidden unless initData() finds both lists non-empty.
        llTop.setVisibility(View.GONE);
        if (getIntent() != null) {
            netId = getIntent().getStringExtra("netId");
            name = getIntent().getStringExtra("name");
            pointType = getIntent().getIntExtra("pointType", -1);

            if (name != null) {
                // A non-null name replaces the default title set just above.
                initTileView(name + "调查任务");
            }
            if (netId == null) {
                netId = "";
            }
        }
    }

    private void getUserTask() {
        showDialog("加载中...");

        List<WebParam> params = new ArrayList<>();
        params.add(new WebParam("netId", netId));
        // City, Country and nUserType come from shared preferences, while netId and pointType come
        // from the intent.
        params.add(new WebParam("City", SharedPreUtil.read("City")));
        params.add(new WebParam("Country", SharedPreUtil.read("Country")));
        // Concatenating "" turns the int into its decimal string; for example, -1 becomes "-1".
        params.add(new WebParam("pointType", pointType + ""));
        params.add(new WebParam("nUserType", SharedPreUtil.read("nUserType")));

        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS,
                "getUserTask", params, new WebServiceCallBack() {
                    @Override
                    public void webserviceCallSucess(String result, String json) {
                        // The dialog is dismissed before parsing, so it closes even if a
                        // JSONException is thrown.
                        dismissDialog();

                        try {
                            Gson gson = new Gson();
                            JSONObject jsonObject = new JSONObject(json);
                            // Both keys must exist. If either is missing, getJSONArray throws, the
                            // catch logs it, and initData() still runs with whatever groups were
                            // added before the failure.
                            JSONArray arr1 = jsonObject.getJSONArray("importantList");
                            JSONArray arr2 = jsonObject.getJSONArray("nomalList");

                            for (int i = 0; i < arr1.length(); i++) {
                                CebaoUserGroup importGroup = gson.fromJson(arr1.getJSONObject(i).toString(), CebaoUserGroup.class);
                                // Groups with an empty taskList are dropped, so a list can end up
                                // empty even when its response array was not.
                                if (importGroup.taskList.size() > 0) {
                                    importantList.add(importGroup);
                                }
                            }

                            for (int i = 0; i < arr2.length(); i++) {
                                CebaoUserGroup importGroup = gson.fromJson(arr2.getJSONObject(i).toString(), CebaoUserGroup.class);
                                if (importGroup.taskList.size() > 0) {
                                    nomalList.add(importGroup);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        initData();
                    }

                    @Override
                    public void webserviceCallFailed(String result, String json) {
                        // There is no retry, so the lists stay empty and no pager is built.
                        makeToast("加载失败");
                        dismissDialog();
                    }
                });
    }

    @OnClick({R.id.ll_menu1, R.id.ll_menu2})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_menu1:
                // Tapping the tab that is already shown does nothing.
                if (tabIndex == indexImport) {
                    return;
                }
                tabIndex = indexImport;
                initTab();
                break;
            case R.id.ll_menu2:
                if (tabIndex == indexNomal) {
                    return;
                }
                tabIndex = indexNomal;
                initTab();
                break;
        }
    }

    /**
     * Position 0 is the important tab and position 1 the normal tab. This selects the matching
     * label, shows only its underline and moves the pager. The resulting onPageSelected call
     * returns early because tabIndex already matches.
     */
    private void initTab() {
        text1.setSelected(tabIndex == 0);
        text2.setSelected(tabIndex == 1);
        if (tabIndex == 0) {
            line1.setVisibility(View.VISIBLE);
            line2.setVisibility(View.GONE);
        } else {
            line1.setVisibility(View.GONE);
            line2.setVisibility(View.VISIBLE);
        }

        viewpager.setCurrentItem(tabIndex);
    }

    private void initData() {
        // With both lists empty, no fragments or adapter are created and the pager stays blank.
        if (importantList.size() == 0 && nomalList.size() == 0) {
            return;
        }

        // Both tabs are shown only when both lists have at least one group.
        if (importantList.size() > 0 && nomalList.size() > 0) {
            llTop.setVisibility(View.VISIBLE);
        }

        if (importantList.size() > 0) {
            imporFragment = new UserTaskFragment();
            imporFragment.setActivity(CeBaoTaskActivity.this, 0, importantList, netId);
        }

        // The normal fragment is created even when nomalList is empty, so the pager always gets at
        // least one page once this point is reached.
        nomalFragment = new UserTaskFragment();
        nomalFragment.setActivity(CeBaoTaskActivity.this, 1, nomalList, netId);

        // With no important fragment, only the normal fragment is added, at position 0, while
        // tabIndex becomes indexNomal (1).
        if (imporFragment != null) {
            mFragmentList.add(imporFragment);
        } else {
            tabIndex = indexNomal;
        }
        mFragmentList.add(nomalFragment);

        initViewPager();
    }

    private void initViewPager() {
        mFragmentManager = getSupportFragmentManager();
        //设置监听
        viewpager.addOnPageChangeListener(pageChangeListener);
        ViewPagerFragmentAdapter pagerFragmentAdapter = new ViewPagerFragmentAdapter(mFragmentManager, mFragmentList);
        // A limit of 2 keeps both pages alive while switching, so neither fragment is torn down
        // and rebuilt.
        viewpager.setOffscreenPageLimit(2);
        //为ViewPager设置适配器
        viewpager.setAdapter(pagerFragmentAdapter);
        // Opens on tabIndex, which initData() may have moved to the normal tab.
        viewpager.setCurrentItem(tabIndex);
    }

    //设置滑动监听
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Returning on an unchanged position stops a tab tap, whose setCurrentItem fires this
            // callback, from running initTab() twice.
            if (tabIndex == position) {
                return;
            }
            // Updating tabIndex before initTab() means its setCurrentItem finds the pager already
            // on this page.
            tabIndex = position;
            initTab();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
