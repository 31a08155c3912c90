/*
 * Shows the replies of the user whose id is stored under NetID as a paged list that can be pulled
 * down to refresh or pulled up to load more. Each pull sets loadType and calls load, which asks
 * the GetReplyByUserID web service for one page. The success callback parses the JSON array into
 * MyReplay rows and passes them to addLoadData, which merges them into the list field the adapter
 * was built with. The public delete method removes a reply after a confirmation dialog. A detail
 * screen that returns with a higher reply count triggers a fresh reload from page 1.
 */
package com.ixnonix.app.communicate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.communicate.entity.Communicate;
import com.ixnonix.app.communicate.entity.MyReplay;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.interfaces.PositiveButtonClick;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 我的回复列表
 */
public class MyReplyActivity extends BaseActivity{

    private RecyclerView recyclerView;
    private MyReplayAdapter myReplayAdapter;
    private RelativeLayout loadingView;
    private MaterialRefreshLayout mRefreshLayout;

    /**
     * refresh and loadMore are the two values of loadType, which tells load and its callbacks
     * whether the next page replaces the list or is appended to it.
     */
    private int refresh = 0x01;
    private int loadMore = 0x02;
    private int loadType = refresh;

    /**
     * page is the last page loaded successfully, and it only moves in the success callback, so a
     * failed load-more retries the same page; size is the page size sent to the service and also
     * the threshold for turning load-more off.
     */
    private int page = 1;
    private int size = 10;
    /**
     * Handed to the adapter in initView; addLoadData and delete change it in place and then notify
     * the adapter.
     */
    private List<MyReplay> list = new ArrayList<>();
    private WebServiceRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_reply);
        request = new WebServiceRequest();
        initView();
        load();
    }

    private void initView(){
        initTileView("我的回复");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        myReplayAdapter = new MyReplayAdapter(this,list);
        recyclerView.setAdapter(myReplayAdapter);

        mRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        // Load-more starts enabled, and addLoadData switches it off when a page comes back short.
        mRefreshLayout.setLoadMore(true);
        mRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadType = refresh;
                load();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadType = loadMore;
                load();
            }
        });
        loadingView = (RelativeLayout) findViewById(R.id.loading);
        request = new WebServiceRequest();
    }

    private void load(){
        // A refresh always asks for page 1, and a load-more asks for the page after the last one
        // loaded, e.g. page 3 after pages 1 and 2.
        int loadPage = 1;
        if (loadType != refresh){
            loadPage = page + 1;
        }
        List<WebParam> params = new ArrayList<>();
        params.add(new WebParam("userId",SharedPreUtil.read("NetID")));
        params.add(new WebParam("Page",loadPage));
        params.add(new WebParam("Size",size));
        // The type is captured so the callbacks restore the kind of load this request was issued
        // for, even if another pull changed loadType while it was in flight.
        final int type = loadType;
        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "GetReplyByUserID", params, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String flag, String result) {
                loadType = type;
                int oldPage = page;
                // This local list shadows the field: rows are collected here and only merged by
                // addLoadData once the whole array has parsed.
                List<MyReplay> list = new ArrayList<>();
                try{
                    JSONArray jsonArray = new JSONArray(result);
                    // If the reply fails to parse, page keeps its old value and the load fails.
                    if (loadType == refresh)
                        page = 1;
                    else
                        page++;
                    Gson gson = new Gson();
                    for (int i = 0; i < jsonArray.length();i++){
                        MyReplay myReplay = gson.fromJson(jsonArray.getJSONObject(i).toString(),MyReplay.class);
                        // Each row's userName is overwritten with the name stored locally under
                        // Name.
                        myReplay.userName = SharedPreUtil.read("Name");
                        //互动数据的Guid为空时视为无互动数据
                        if (myReplay.communicate != null && myReplay.communicate.Guid.equals("")){
                            myReplay.communicate = null;
                        }

                        list.add(myReplay);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    // Restores page in case the increment already ran before a later row failed to
                    // parse, then reuses the failure path to stop the indicator and show the
                    // toast.
                    page = oldPage;
                    webserviceCallFailed(flag, result);
                    return;
                }
                addLoadData(list);
            }

            @Override
            public void webserviceCallFailed(String flag, String result) {
                loadType = type;
                makeToastLong("加载失败");
                // Stops whichever indicator, refresh or load-more, this request was started for.
                if(loadType == refresh)
                    mRefreshLayout.finishRefresh();
                else
                    mRefreshLayout.finishRefreshLoadMore();
                // The full-screen loading view only covers the first load and is hidden after the
                // first result, whether it succeeded or failed.
                if (loadingView.getVisibility() == View.VISIBLE){
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void addLoadData(List<MyReplay> listData){
        // On a refresh the old rows are cleared, so page 1 replaces them instead of being
        // appended.
        if(loadType == refresh){
            list.clear();
            mRefreshLayout.finishRefresh();
        }else {
            mRefreshLayout.finishRefreshLoadMore();
            // Nudges the list 50 pixels down so the appended rows start to come into view.
            recyclerView.smoothScrollBy(0,50);
        }
        // A short page means there is no more data: with size 10, a page of 7 rows turns load-more
        // off and a full page of 10 leaves it on, so an exact multiple of 10 stops only after the
        // next request returns empty.
        if (listData.size() == 0 || listData.size() < size){
            mRefreshLayout.setLoadMore(false);
        }else {
            mRefreshLayout.setLoadMore(true);
        }
        list.addAll(listData);
        myReplayAdapter.notifyDataSetChanged();
        if (loadingView.getVisibility() == View.VISIBLE){
            loadingView.setVisibility(View.GONE);
        }

    }

    /**
     * After confirmation, calls DeleteCom for this guid in table TB_Comment with the given
     * contentid. Only a result of exactly "true" removes the row at position, which must still
     * point at the same row when the answer arrives. Any other result, or a failed call, shows an
     * error dialog.
     */
    public void delete(final int position, final String guid, final String contentid){
        showAlertDialog("确定删除该条回复?", "删除", R.color.red, new PositiveButtonClick() {
            @Override
            public void onClick() {
                showDialog("正在删除...");
                List<WebParam> params = new ArrayList<>();
                params.add(new WebParam("guid",guid));
                params.add(new WebParam("TableName","TB_Comment"));
                params.add(new WebParam("contentid",contentid));
                request.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "DeleteCom", params, new WebServiceCallBack() {
                    @Override
                    public void webserviceCallSucess(String flag, String result) {
                        dismissDialog();
                        if (result.equals("true")){
                            makeToast("已删除");
                            list.remove(position);
                            myReplayAdapter.notifyDataSetChanged();
                        }else {
                            showSureDialog("删除失败");
                        }
                    }

                    @Override
                    public void webserviceCallFailed(String flag, String result) {
                        dismissDialog();
                        showSureDialog("删除失败");
                    }
                });
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A detail screen opened with request code CommunicateActivity.updateDetail returns the
        // row position and the updated Communicate. The list is reloaded from page 1 only when the
        // position is still in range, the row has a Communicate, and its reply count went up, e.g.
        // 3 locally and 4 returned.
        if (resultCode == RESULT_OK) {
            if (requestCode == CommunicateActivity.updateDetail) {
                if(data == null){
                    return;
                }
                Bundle bundle = data.getExtras();
                int position = bundle.getInt("position");
                Communicate communicate = (Communicate) bundle.getSerializable("Communicate");
                if (position < list.size() && list.get(position).communicate != null && communicate.reply > list.get(position).communicate.reply){
                    loadType = refresh;
                    load();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
