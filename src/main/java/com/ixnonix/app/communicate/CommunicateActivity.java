/*
 * Shows a paged, pull-to-refresh list of posts fetched from the GetCommunicateList web-service
 * method, and lets the user open the add screen or jump back to the top. loadData builds a request
 * from page, loadTime and loadType. Its callback advances or resets that paging state, and
 * addLoadData then merges the parsed items into list, which the adapter displays. A refresh asks
 * for page 1 with no time and replaces the list; a load-more asks for the next page with the
 * remembered time and appends. onActivityResult patches list with the outcome of the add and
 * detail screens.
 */
package com.ixnonix.app.communicate;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.sqlite.helper.DbFileOpenHelper;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.util.StrUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunicateActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout loadingView, toTop;
    private RecyclerView recyclerView;
    private MaterialRefreshLayout mRefreshLayout;
    private List<Communicate> list = new ArrayList<>();
    private CommunicateAdapter communicateAdapter;

    /**
     * loadTime holds the datetime of the first item from the latest refresh, so every load-more
     * after that refresh sends the same Datetime; page is the number of the last page merged into
     * list.
     */
    private String loadTime = "", netid;
    private int page = 1;
    private int size = 10;
    /**
     * loadType records the kind of the latest request and is read both in the callback and in
     * addLoadData.
     */
    private final int refresh = 1, loadMore = 2;
    private int loadType = refresh;
    /**
     * Request codes matched in onActivityResult; an updateDetail result must carry "position" and
     * "Communicate" extras.
     */
    public static final int addCommu = 3001;
    public static final int updateDetail = 3002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communicate);
        initView();
        // netid must be read before the first loadData because it is sent as NetId.
        netid = SharedPreUtil.read("NetID");
        loadData();
    }

    private void initView() {
        initTileView("在线交流");
        findViewById(R.id.add_com).setOnClickListener(this);
        toTop = findViewById(R.id.rl_totop);
        toTop.setOnClickListener(this);
        loadingView = findViewById(R.id.loading);
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        communicateAdapter = new CommunicateAdapter(this, list);
        recyclerView.setAdapter(communicateAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // On idle, the button is hidden only when the first laid-out child is item
                        // 0, meaning the list is at its very top; any other position shows it.
                        View firstChild = recyclerView.getChildAt(0);
                        int firstPosition = recyclerView.getChildLayoutPosition(firstChild);
                        if (firstPosition == 0) {
                            toTop.setVisibility(View.GONE);
                        } else {
                            if (toTop.getVisibility() == View.GONE) {
                                toTop.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                }
            }
        });
        mRefreshLayout = findViewById(R.id.refresh);
        mRefreshLayout.setLoadMore(true);
        mRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadType = refresh;
                loadData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadType = loadMore;
                loadData();
            }
        });
    }

    private void loadData() {
        List<WebParam> webParams = new ArrayList<>();
        // Paging state is only read here and changed in the success callback, so a failed request
        // leaves page and loadTime untouched. Example: after a refresh page is 1, so a load-more
        // sends Page 2 with the stored Datetime, and page becomes 2 only once the reply parses.
        int mPage = page;
        String time = loadTime;
        // Captured because another pull can change loadType before this reply arrives.
        final int reqType = loadType;
        if (loadType == refresh) {
            mPage = 1;
            time = "";
        } else {
            mPage = page + 1;
        }
        webParams.add(new WebParam("Page", mPage));
        webParams.add(new WebParam("Datetime", time));
        webParams.add(new WebParam("Size", size));
        webParams.add(new WebParam("NetId", netid));//期望提交的参数列表
        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "GetCommunicateList"
                , webParams, new WebServiceCallBack() {
                    @Override
                    public void webserviceCallSucess(String method, String result) {
                        List<Communicate> datas = new ArrayList<>();
                        loadType = reqType;
                        int oldPage = page;
                        String oldTime = loadTime;
                        try {
                            Gson gson = new Gson();
                            JSONArray jsonArray = new JSONArray(result);
                            if (jsonArray.length() > 0) {
                                // Any non-empty reply sets this screen's result to RESULT_OK and
                                // stores the current time under "addCumLastTime" in the local
                                // database.
                                setResult(RESULT_OK);

                                DbFileOpenHelper dbFileOpenHelper = new DbFileOpenHelper();
                                dbFileOpenHelper.insertUserTime("addCumLastTime",dfTime.format(new Date()));
                            }
                            // loadType was set above to the value it had when the request was
                            // sent.
                            if (loadType == refresh) {
                                // Updated before the items are parsed; oldPage and oldTime let the
                                // catch block undo this if parsing fails.
                                page = 1;
                                loadTime = "";
                            } else {
                                page += 1;
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Communicate data = gson.fromJson(jsonObject.toString(), Communicate.class);
                                if (data.datetime.contains("/")) {
                                    data.datetime = StrUtil.convertTime(data.datetime);
                                }
                                // After a refresh loadTime is empty, so it takes the first item's
                                // datetime; on a load-more it is already set and stays as it is. A
                                // refresh that returns no items leaves it empty.
                                if (loadTime.equals("")) {
                                    loadTime = data.datetime;
                                }
                                datas.add(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            page = oldPage;
                            loadTime = oldTime;
                            // A parse error is routed through the failure path, which stops the
                            // indicator and shows the failure toast.
                            webserviceCallFailed(method, e.getMessage());
                            return;
                        }
                        addLoadData(datas);
                    }

                    @Override
                    public void webserviceCallFailed(String method, String error) {
                        loadType = reqType;
                        makeToastLong("加载失败");
                        if (loadType == refresh) {
                            mRefreshLayout.finishRefresh();
                        } else {
                            mRefreshLayout.finishRefreshLoadMore();
                        }
                        if (loadingView.getVisibility() == View.VISIBLE) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void addLoadData(List<Communicate> datas) {
        // A refresh clears the list before appending; a load-more keeps it and scrolls 50 pixels
        // further down. Each branch calls the matching finish method to stop its indicator.
        if (loadType == refresh) {
            list.clear();
            mRefreshLayout.finishRefresh();
        } else {
            mRefreshLayout.finishRefreshLoadMore();
            recyclerView.smoothScrollBy(0, 50);
        }
        boolean noData = false;
        if (loadType == loadMore) {
            // A short page ends paging. With size 10, a load-more that returns 7 items sets noData
            // and disables load-more until the next refresh, which always re-enables it.
            if (datas.size() == 0 || datas.size() < size) {
                noData = true;
                mRefreshLayout.setLoadMore(false);
            } else {
                mRefreshLayout.setLoadMore(true);
            }
        } else {
            mRefreshLayout.setLoadMore(true);
        }
        list.addAll(datas);
        communicateAdapter.setNodata(noData);
        communicateAdapter.notifyDataSetChanged();
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Out-of-range positions are ignored; otherwise the item's reply count is incremented in place
     * and the list redrawn.
     */
    public void addReply(int position) {
        if (position < list.size()) {
            list.get(position).reply++;
            communicateAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_com:
                Intent intent = new Intent(this, AddCommunicateActivity.class);
                startActivityForResult(intent, addCommu);
                break;
            case R.id.rl_totop:
                recyclerView.smoothScrollToPosition(0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results change list. super is called in every case except the early
        // returns on null data.
        if (resultCode == RESULT_OK) {
            if (requestCode == updateDetail) {
                if (data == null) {
                    return;
                }
                Bundle bundle = data.getExtras();
                int position = bundle.getInt("position");
                Communicate datas = (Communicate) bundle.getSerializable("Communicate");
                // Only these four fields are copied back; the item's other fields keep their
                // loaded values.
                list.get(position).collectioned = datas.collectioned;
                list.get(position).reply = datas.reply;
                list.get(position).support = datas.support;
                list.get(position).supported = datas.supported;
                communicateAdapter.notifyDataSetChanged();
            }
            if (requestCode == addCommu) {
                if (data == null) {
                    return;
                }
                Bundle bundle = data.getExtras();
                Communicate communicate = (Communicate) bundle.getSerializable("Communicate");
                // The new post goes to index 0 without changing page or loadTime, so the next
                // refresh replaces it with server data.
                list.add(0, communicate);
                recyclerView.smoothScrollToPosition(0);
                communicateAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
