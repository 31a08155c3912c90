/*
 * Lists per-cycle report counts in a one-column grid, fetched once from "QueryByCycle" for the
 * stored NetID. setActivity must come before onCreateView and loadData, because the activity is
 * the adapter's context and also shows the dialog and toasts. loadData is called from outside the
 * fragment. The callback fills the same list object that the adapter was given, so
 * notifyDataSetChanged is enough to show the new rows.
 */
package com.ixnonix.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.activity.MyStatisticsActivity;
import com.ixnonix.app.adapter.CycleAdapter;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.CycleCount;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的统计fragment
 */

public class StatisticsCycleFragment extends Fragment {

    private MyStatisticsActivity activity;
    private View mRootView;

    /**
     * Null until loadData first runs. Once set, later loadData calls return at once, even after a
     * failure, so the fetch happens at most once per fragment instance.
     */
    private WebServiceRequest webServiceRequest;
    private RecyclerView recyclerView;
    private CycleAdapter cycleAdapter;
    private List<CycleCount> list =new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the view inflated earlier, which keeps the adapter and its rows.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_cycle, container, false);

        recyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_view);
        // A grid with a span count of 1 lays the rows out as a vertical list.
        GridLayoutManager manager = new GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        cycleAdapter = new CycleAdapter(activity, list);
        recyclerView.setAdapter(cycleAdapter);

        return mRootView;
    }

    public void setActivity(MyStatisticsActivity activity) {
        this.activity = activity;
    }

    public void loadData() {
        if (webServiceRequest != null) {
            return;
        }
        webServiceRequest = new WebServiceRequest();
        // Both callbacks dismiss this dialog.
        activity.showDialog("正在加载...");
        List<WebParam> params = new ArrayList<>();
        params.add(new WebParam("NetId", SharedPreUtil.read("NetID")));
        webServiceRequest.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "QueryByCycle", params, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String methodName, String object) {
                activity.dismissDialog();
                try {
                    // The reply is a bare JSON array. An empty array shows "无测报数据" and leaves the
                    // list untouched.
                    JSONArray jo = new JSONArray(object);

                    if (jo.length() == 0) { activity.makeToastLong("无测报数据"); return; }
                    Gson gson = new Gson();
                    for (int i = 0; i < jo.length(); i++) {
                        JSONObject data = jo.getJSONObject(i);
                        CycleCount cycleCount = gson.fromJson(data.toString(), CycleCount.class);
                        // Rows are appended to the list. Because loadData runs only once, the list
                        // holds a single reply.
                        list.add(cycleCount);
                    }
                    cycleAdapter.notifyDataSetChanged();
                } catch (JSONException m) {
                    // Notifies anyway, so any rows parsed before the error are shown.
                    cycleAdapter.notifyDataSetChanged();
                    activity.makeToastLong("加载失败");
                    m.printStackTrace();
                }
            }

            @Override
            public void webserviceCallFailed(String methodName, String errorMsg) {
                activity.dismissDialog();
                activity.makeToastLong("加载失败");
            }
        });
    }
}
