/*
 * Loads a surveyor's task groups for one point and shows them as two swipeable pages under a
 * two-tab header. The point's id, name and type come from intent extras. getUserTask sends them,
 * with City, Country and nUserType read from SharedPreUtil, to the "getUserTask" service. The
 * success callback parses "importantList" and "nomalList" into CebaoUserGroup lists, keeping only
 * groups that have tasks, and initData then builds the fragments and the ViewPager adapter. Tab
 * clicks and page swipes both go through tabIndex and initTab, so the header and the pager stay in
 * step.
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
import com.ixnonix.app.fragment.VillageTaskFragment;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VillageTaskActivity extends BaseActivity {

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

    FragmentManager mFragmentManager;

    /**
     * Page positions for the two tabs. tabIndex holds the position currently shown and starts on
     * the first.
     */
    int indexImport = 0;
    int indexNomal  = 1;
    int tabIndex    = 0;
    List<CebaoUserGroup>    importantList = new ArrayList<>();
    List<CebaoUserGroup>    nomalList     = new ArrayList<>();
    UserTaskFragment        imporFragment =  null;
    UserTaskFragment        nomalFragment =  null;
    VillageTaskFragment villageTaskFragment = null;

    /**
     * Pager pages in display order: a UserTaskFragment at position 0 and the VillageTaskFragment
     * at position 1.
     */
    List<Fragment>          mFragmentList = new ArrayList<>();

    String  netId = "";
    String name = "";
    /**
     * Stays -1 when the extra is absent, and is then sent to the service as the string "-1".
     */
    int pointType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_village_ce_bao_task);
        ButterKnife.bind(this);
        initView();
        getUserTask();
    }

    private void initView() {
        initTileView("调查员任务");
        if (getIntent()!=null){
            netId = getIntent().getStringExtra("netId");
            name = getIntent().getStringExtra("name");
            pointType = getIntent().getIntExtra("pointType", -1);
            if (name!=null)
                initTileView(name+ "调查任务");
            // Keeps a missing id from being sent to the service as null.
            if (netId==null) netId="";
        }
    }

    private void getUserTask(){
        showDialog("加载中...");
        List<WebParam> params = new ArrayList<>();
        params.add(new WebParam("netId", netId));
        params.add(new WebParam("City", SharedPreUtil.read("City")));
        params.add(new WebParam("Country", SharedPreUtil.read("Country")));
        params.add(new WebParam("pointType", pointType+""));
        params.add(new WebParam("nUserType", SharedPreUtil.read("nUserType")));

        WebServiceRequest request = new WebServiceRequest();
        request.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "getUserTask", params, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String methodName, String object) {
                dismissDialog();
                try {
                    Gson gson = new Gson();
                    JSONObject reObj = new JSONObject(object);
                    JSONArray  importantArray = reObj.getJSONArray("importantList");
                    JSONArray  normalArray    = reObj.getJSONArray("nomalList");
                    // Groups whose taskList is empty are dropped. The lists are not cleared first,
                    // so each call appends to what is already there.
                    for (int i=0;i<importantArray.length();i++){
                        CebaoUserGroup  entity = gson.fromJson(importantArray.getJSONObject(i).toString(),CebaoUserGroup.class);
                        if (entity.taskList.size()>0)
                            importantList.add(entity);
                    }
                    for (int i=0;i<normalArray.length();i++){
                        CebaoUserGroup  entity = gson.fromJson(normalArray.getJSONObject(i).toString(),CebaoUserGroup.class);
                        if (entity.taskList.size()>0)
                            nomalList.add(entity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Also runs after a JSONException, using whatever groups were parsed before the
                // error.
                initData();
            }

            @Override
            public void webserviceCallFailed(String methodName, String error) {
                makeToast("加载失败");
                dismissDialog();
            }
        });
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // initTab calls setCurrentItem, which can fire this listener again. This guard stops
            // that second pass once tabIndex already matches.
            if (tabIndex==i) return;
            tabIndex=i;
            initTab();
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    @OnClick({R.id.ll_menu1, R.id.ll_menu2})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_menu1:
                // Clicking the tab that is already shown does nothing.
                if (tabIndex==indexImport) return;
                tabIndex=indexImport;
                initTab();
                break;
            case R.id.ll_menu2:
                if (tabIndex==indexNomal) return;
                tabIndex=indexNomal;
                initTab();
                break;
        }
    }

    private void initTab(){
        // Marks only the active tab's text as selected and shows only that tab's underline.
        text1.setSelected(tabIndex==0);
        text2.setSelected(tabIndex==1);

        if (tabIndex==0){
            line1.setVisibility(View.VISIBLE);
            line2.setVisibility(View.GONE);
        }else {
            line1.setVisibility(View.GONE);
            line2.setVisibility(View.VISIBLE);
        }
        viewpager.setCurrentItem(tabIndex);
    }

    private void initData(){
        // With no groups at all, the pager never gets an adapter and stays empty.
        if (importantList.size()==0&&nomalList.size()==0) return;
        // Only one of the two user-task fragments is built: the important one when it has groups,
        // otherwise the normal one. Position 0 therefore always holds a single UserTaskFragment.
        if (importantList.size()>0){
            imporFragment = new UserTaskFragment();
            imporFragment.setActivity(this,0,importantList, netId);
        }else {
            nomalFragment = new UserTaskFragment();
            nomalFragment.setActivity(this,1,nomalList, netId);
            // The normal fragment is added here directly. The important fragment is added below,
            // before the village fragment, so the two-page order is the same in either case.
            mFragmentList.add(nomalFragment);
        }

        villageTaskFragment=new VillageTaskFragment();
        villageTaskFragment.setActivity(this, netId);
        if (imporFragment!=null)
            mFragmentList.add(imporFragment);
        mFragmentList.add(villageTaskFragment);
        initViewPager();
    }

    private void initViewPager(){
        mFragmentManager = getSupportFragmentManager();
        viewpager.addOnPageChangeListener(pageChangeListener);
        ViewPagerFragmentAdapter fa = new ViewPagerFragmentAdapter(mFragmentManager, mFragmentList);
        // There are only two pages, so a limit of 2 keeps both fragments alive while swiping.
        viewpager.setOffscreenPageLimit(2);
        viewpager.setAdapter(fa);
        // Opens the page matching any tab the user picked before the data arrived.
        viewpager.setCurrentItem(tabIndex);
    }

}
