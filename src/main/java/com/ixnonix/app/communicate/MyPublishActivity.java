/*
 * Hosts a single CommunicateFragment inside a ViewPager and carries out deletes and result updates
 * for it. The fragment receives this activity through setActivity. delete() asks for confirmation,
 * calls the DeleteCom web service and, on a reply of exactly "true", tells the fragment to drop
 * the item at the given position. Results returned with RESULT_OK and an Intent are passed on to
 * the fragment's updateData.
 */
package com.ixnonix.app.communicate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.ixnonix.app.R;
import com.ixnonix.app.adapter.ViewPagerFragmentAdapter;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.fragment.CommunicateFragment;
import com.ixnonix.app.interfaces.PositiveButtonClick;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的发布
 */
public class MyPublishActivity extends BaseActivity {
    private ViewPager mViewPager;
    private FragmentManager mFragmentManager;
    private List<Fragment> mFragmentList = new ArrayList<>();
    private ViewPagerFragmentAdapter mViewPagerFragmentAdapter;
    private CommunicateFragment communicateFragment;

    private WebServiceRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_publish);
        // Created before any delete can run; every delete reuses this one request object.
        request = new WebServiceRequest();
        // Must come before intiView(), which builds the pager adapter from mFragmentList.
        initFragmetList();
        intiView();
    }

    public void initFragmetList() {
        communicateFragment = new CommunicateFragment();
        communicateFragment.setActivity(this);
        mFragmentList.add(communicateFragment);
    }

    private void intiView() {
        initTileView("我的发布");
        mFragmentManager = getSupportFragmentManager();
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPagerFragmentAdapter = new ViewPagerFragmentAdapter(
                mFragmentManager, mFragmentList);
        // 给ViewPager填充数据
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mViewPagerFragmentAdapter);
        mViewPager.setCurrentItem(0);
    }

    /**
     * position is the item's index in the fragment's list, and guid identifies the post on the
     * server; nothing is sent until the user confirms.
     */
    public void delete(final int position, final String guid) {
        showAlertDialog("确定删除该条提问?", "删除", R.color.red, new PositiveButtonClick() {
            @Override
            public void onClick() {
                showDialog("正在删除...");
                List<WebParam> par = new ArrayList<>();
                par.add(new WebParam("guid", guid));
                // contentid is sent empty, alongside the table name for posts.
                par.add(new WebParam("TableName", "TB_CommunicateContent"));
                par.add(new WebParam("contentid", ""));

                request.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "DeleteCom",
                        par, new WebServiceCallBack() {
                            @Override
                            public void webserviceCallSucess(String tag, String result) {
                                dismissDialog();
                                // Any reply other than the exact string "true" counts as a failure
                                // and leaves the list unchanged.
                                if (result.equals("true")) {
                                    makeToast("已删除");
                                    communicateFragment.deleteData(position);
                                } else {
                                    showSureDialog("删除失败");
                                }
                            }

                            @Override
                            public void webserviceCallFailed(String tag, String result) {
                                dismissDialog();
                                showSureDialog("删除失败");
                            }
                        });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Without an Intent there is nothing to pass on, so it returns before super is
            // reached.
            if (data == null) {
                return;
            }
            communicateFragment.updateData(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
