/*
 * Shows one tab of notices in a pull-to-refresh list, fetched page by page from the
 * "GetNotityList" web service. The hosting activity must call setActivity before the view is
 * created, because the adapter, the toasts and the result flag all use it. onCreateView starts
 * loading by itself only for tab 0; other tabs start when getNoticeList is called or the user
 * pulls. loadData builds the request from stored user settings plus the page and date cursor, and
 * its success callback parses the reply, moves page and loadTime forward, then passes the items to
 * addLoadData, which replaces or extends the shared list.
 */
package com.ixnonix.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.activity.NoticeActivity;
import com.ixnonix.app.adapter.NoticeAdapter;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.Notity;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.sqlite.helper.DbFileOpenHelper;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.util.StrUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知公告fragment
 */

public class NoticeFragment extends Fragment {

    private View mRootView;
    /**
     * Formats the current time that is saved under "noLastTime" whenever a reply carries at least
     * one notice.
     */
    public final SimpleDateFormat dfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private NoticeActivity activity;
    private WebServiceRequest webServiceRequest;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place and never
     * reassigned.
     */
    private List<Notity> list = new ArrayList<>();

    private MaterialRefreshLayout mRefreshLayout;
    private RecyclerView recyclerView;
    private NoticeAdapter adapter;
    private RelativeLayout loadingView;

    /**
     * Read from the "tabType" argument and sent to the server as tabType + 1, so tab 0 asks for
     * NotityType "1". Tab 0 loads on creation and keeps load-more off; other tabs turn load-more
     * on after a reply.
     */
    private int tabType; // 状态标识
    /**
     * refresh and loadMore are the only two values loadType takes.
     */
    private int refresh = 1;
    private int loadMore = 2;
    /**
     * loadType decides whether a response replaces the list (refresh) or is appended to it
     * (loadMore). loadData captures it and the response restores that value before reading it.
     */
    private int loadType = refresh;
    /**
     * Date cursor: the create_date of the first notice received after a refresh. It is sent as
     * "dateTime" on load-more requests, while a refresh sends an empty string.
     */
    private String loadTime = "";

    /**
     * The last page that was applied. It advances only when a load-more reply parses, so a failed
     * load-more asks for the same page again.
     */
    private int page = 1;
    /**
     * Sent as "Size". A load-more reply with fewer items than this turns load-more off.
     */
    private int size = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view inflated earlier, so a re-created view keeps its list and does not load
        // again.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.view_notice_list, container, false);
        // getArguments() must hold a bundle with "tabType", or this line has no arguments to read
        // from.
        tabType = getArguments().getInt("tabType");

        recyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_view);
        // activity must already be set through setActivity, because it is the context for the
        // layout manager and the adapter.
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(manager);
        adapter = new NoticeAdapter(activity, list);
        recyclerView.setAdapter(adapter);
        loadingView = (RelativeLayout) mRootView.findViewById(R.id.loading);

        mRefreshLayout = (MaterialRefreshLayout) mRootView.findViewById(R.id.refresh);
        if (tabType == 0) {
            getNoticeList();
            mRefreshLayout.setLoadMore(false);
        }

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

        return mRootView;
    }

    public void setActivity(NoticeActivity activity) {
        this.activity = activity;
    }

    /**
     * webServiceRequest is only created here and marks that loading has started. After the first
     * call, later calls return without doing anything, so this works as a one-time start.
     */
    public void getNoticeList() {
        if (webServiceRequest != null) {
            return;
        }
        webServiceRequest = new WebServiceRequest();
        loadData();
    }

    public void updateSatatue(Intent data) {
        if (data == null) return;
        Bundle bundle = data.getExtras();
        int position = bundle.getInt("position");
        boolean collectioned = bundle.getBoolean("collectioned");
        list.get(position).collectioned = collectioned;
    }

    private void loadData() {

        JSONObject jo = new JSONObject();
        // Worked example: after a refresh page is 1, so a load-more sends Page 2 with the stored
        // loadTime. A refresh always sends Page 1 and an empty dateTime.
        int paging = page;
        String start = loadTime;
        if (loadType == refresh) {
            paging = 1;
            start = "";
        } else {
            paging++;
        }
        try {
            jo.put("NetName", SharedPreUtil.read("NetName"));
            jo.put("NetID", SharedPreUtil.read("NetID"));
            jo.put("nUserType", SharedPreUtil.read("nUserType"));
            jo.put("City", SharedPreUtil.read("City"));
            jo.put("Country", SharedPreUtil.read("Country"));
            jo.put("NotityType", String.valueOf(tabType + 1));
            jo.put("dateTime", start); // 分页的时间加载
            jo.put("Page", paging);
            jo.put("Size", size);
        } catch (JSONException m) {
            m.printStackTrace();
        }

        List<WebParam> params = new ArrayList<>();
        params.add(new WebParam("strUserInfo", jo.toString()));
        // Captured because another pull can change loadType before this reply arrives. Both
        // callbacks restore it first.
        final int type = loadType;
        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "GetNotityList", params, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String methodName, String object) {
                loadType = type;
                List<Notity> paresList = new ArrayList<>();
                // Saved so that a parse error can undo the page and cursor changes made below.
                int oldPage = page;
                String oldTime = loadTime;
                try {
                    JSONObject jsonObject = new JSONObject(object);
                    JSONArray jsonArray = jsonObject.getJSONArray("mListNotity");

                    // Only a non-empty reply sets RESULT_OK on the activity and records the time.
                    if (jsonArray.length() > 0) {
                        activity.setResult(Activity.RESULT_OK);
                        new DbFileOpenHelper().insertUserTime("noLastTime", dfTime.format(new Date()));
                    }
                    // A refresh resets the cursor, so the loop below takes the first notice's
                    // date. A load-more keeps the cursor unless it is still empty.
                    if (loadType == refresh) {
                        page = 1;
                        loadTime = "";
                    } else {
                        page++;
                    }

                    Gson gson = new Gson();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        Notity notity = gson.fromJson(jo.toString(), Notity.class);
                        // Dates containing "/" go through StrUtil.convertTime; all other dates are
                        // kept as sent.
                        if (notity.create_date.contains("/")) {
                            notity.create_date = StrUtil.convertTime(notity.create_date);
                        }
                        // Only the first notice can set the cursor, because loadTime is no longer
                        // empty after that.
                        if (loadTime.equals("")) {
                            loadTime = notity.create_date;
                        }
                        paresList.add(notity);
                    }

                } catch (JSONException m) {
                    m.printStackTrace();
                    // Restores page and cursor, so the next load-more repeats the same request.
                    page = oldPage;
                    loadTime = oldTime;
                    webserviceCallFailed(methodName, m.getMessage());
                    return;
                }
                // Runs only when the reply parsed. A JSON error is handled as a failed call above,
                // which still finishes the refresh indicator.
                addLoadData(paresList);
            }

            @Override
            public void webserviceCallFailed(String methodName, String errorMsg) {
                loadType = type;
                activity.makeToastLong("加载失败");
                // Ends whichever indicator this request started, judged by the captured type.
                if (loadType == refresh) { mRefreshLayout.finishRefresh(); }
                else { mRefreshLayout.finishRefreshLoadMore(); }
                // The initial loading view is hidden by the first reply, whether it succeeds or
                // fails.
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Relies on loadType having been restored by the caller to this reply's type.
     */
    private void addLoadData(List<Notity> paresList) {
        // A refresh empties the list first, so the new page replaces the old rows instead of being
        // added after them.
        if (loadType == refresh) {
            list.clear();
            mRefreshLayout.finishRefresh();
        } else { mRefreshLayout.finishRefreshLoadMore(); recyclerView.smoothScrollBy(0, 50); }
        // 添加加载更多数据
        if (loadType == loadMore && (paresList.size() == 0 || paresList.size() < size)) {
            // Example: a load-more that returns 7 of 10 items turns load-more off. Refresh replies
            // never turn it off, and tab 0 never turns it on.
            mRefreshLayout.setLoadMore(false);
        } else {
            if (tabType != 0) {
                mRefreshLayout.setLoadMore(true);
            }
        }
        list.addAll(paresList);
        adapter.notifyDataSetChanged();
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
