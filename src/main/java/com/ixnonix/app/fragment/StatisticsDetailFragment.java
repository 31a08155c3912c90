/*
 * Shows the user's upload statistics from "QueryMyUploadSituation2020": a start time, an end time,
 * a total count and one row per item. onCreateView shows a loading dialog and starts the request
 * straight away, so setActivity must be called before the view is created. parseResult fills the
 * list and creates the adapter only after the reply parses with at least one row. Until then the
 * content scroll view stays hidden.
 */
package com.ixnonix.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.activity.MyStatisticsActivity;
import com.ixnonix.app.adapter.MySatAdapter;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.CebaoStatistics;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsDetailFragment extends Fragment {

    private View mRootView;
    private MyStatisticsActivity activity;
    private TextView textViewStart;
    private TextView textViewEnd;
    private TextView textViewCount;
    private RecyclerView recyclerView;
    private MySatAdapter adapter;
    private ScrollView scrollView;
    /**
     * Rows are appended here as they are parsed, and the list is then handed to a new adapter.
     */
    List<CebaoStatistics> list =new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the existing view means the request runs only on the first inflation.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_statistics, container, false);

        recyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_view);
        scrollView = (ScrollView) mRootView.findViewById(R.id.view_content);
        // Hidden so that an empty or failed reply shows no stale or blank content.
        scrollView.setVisibility(View.GONE);
        textViewStart = (TextView) mRootView.findViewById(R.id.tv_start);
        textViewEnd = (TextView) mRootView.findViewById(R.id.tv_end);
        textViewCount = (TextView) mRootView.findViewById(R.id.tv_count);

        activity.showDialog("正在加载...");
        loadData();

        return mRootView;
    }

    public void setActivity(MyStatisticsActivity activity) {
        this.activity = activity;
    }

    private void loadData() {
        List<WebParam> params = new ArrayList<>();
        // NetID and nUserType come from shared preferences.
        params.add(new WebParam("NetId", SharedPreUtil.read("NetID")));
        params.add(new WebParam("userType", SharedPreUtil.read("nUserType")));
        WebServiceRequest request = new WebServiceRequest();
        request.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "QueryMyUploadSituation2020", params, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String methodName, String object) {
                // The dialog is dismissed on both paths, before any parsing.
                activity.dismissDialog();
                parseResult(object);
            }

            @Override
            public void webserviceCallFailed(String methodName, String errorMsg) {
                activity.dismissDialog();
                activity.makeToastLong("加载失败");
            }
        });
    }

    private void parseResult(String string) {
        try {
            JSONObject jo = new JSONObject(string);
            // A reply without "countList" throws here and ends in the failure toast.
            JSONArray data = jo.getJSONArray("countList");

            // An empty list shows "无测报数据", sets no header fields and keeps the content hidden.
            if (data.length() == 0) {
                activity.makeToastLong("无测报数据");
                return;
            }
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JSONObject json_data = data.getJSONObject(i);
                CebaoStatistics cebaoStatistics = gson.fromJson(json_data.toString(), CebaoStatistics.class);
                list.add(cebaoStatistics);
            }
            scrollView.setVisibility(View.VISIBLE);
            // The header values come from the top-level object, next to countList.
            textViewStart.setText(jo.getString("strTime"));
            textViewEnd.setText(jo.getString("endTime"));
            textViewCount.setText(jo.getString("AllCount"));
            // The adapter is created only here, so until a reply parses the recycler view has
            // none.
            adapter = new MySatAdapter(activity, list);
            recyclerView.setAdapter(adapter);
        } catch (JSONException m) {
            activity.makeToastLong("加载失败");
            m.printStackTrace();
        }
    }
}
