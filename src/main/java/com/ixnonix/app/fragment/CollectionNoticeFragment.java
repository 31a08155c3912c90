/*
 * Shows the user's collected notices in a vertical list filled from the GetCollectionList web
 * service with type 2. The host activity must be set through setActivity before the view is
 * created and before getNoticeList, because it supplies the context, the loading dialog and
 * toasts. The list is shared by the adapter and the web callback, which clears and refills it.
 * updateData drops rows that the returned intent marks as not collected.
 */
package com.ixnonix.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.activity.MyCollectionctivity;
import com.ixnonix.app.adapter.NoticeAdapter;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.Notity;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.util.StrUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionNoticeFragment extends Fragment
{
    private View mRootView;
    private RecyclerView recyclerView;
    private MyCollectionctivity activity;
    private List<Notity> list = new ArrayList<>();
    private NoticeAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is kept, so returning to this fragment reuses the same RecyclerView
        // and adapter instead of inflating again.
        if (mRootView != null)
        {
            return mRootView;
        }

        mRootView = inflater.inflate(R.layout.view_collection_notity_list, container, false);
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter holds this same list instance, so later clear, add and remove calls on it
        // only need notifyDataSetChanged to show.
        adapter = new NoticeAdapter(activity, list);
        recyclerView.setAdapter(adapter);

        return mRootView;
    }

    public void setActivity(MyCollectionctivity activity)
    {
        this.activity = activity;
    }

    public void getNoticeList()
    {
        // A non-null request acts as a once-only flag. It is reset only when a load fails, so
        // otherwise only the first call loads.
        if (webServiceRequest != null)
            return;

        webServiceRequest = new WebServiceRequest();
        loadData();
    }

    public void updateData(Intent data)
    {
        if (data == null)
            return;

        Bundle bundle = data.getExtras();
        // The position key picks the row in list. Since getBoolean defaults to false, a missing
        // collectioned key also removes that row.
        int position = bundle.getInt("position");

        // An item that is no longer collected is removed when position is within list.
        if (!bundle.getBoolean("collectioned"))
        {
            if (position < list.size())
            {
                list.remove(position);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Non-null from the first getNoticeList call until a parse error or a failed call clears it.
     */
    private WebServiceRequest webServiceRequest;

    private void loadData()
    {
        List<WebParam> params = new ArrayList<>();
        // NetID is read from shared preferences. Type 2 is passed to the same service method that
        // CommunicateFragment calls with type 1 on the collection screen.
        params.add(new WebParam("type", 2));
        params.add(new WebParam("NetID", SharedPreUtil.read("NetID")));
        activity.showDialog("正在加载...");
        webServiceRequest.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "GetCollectionList", params, new WebServiceCallBack()
        {

            @Override
            public void webserviceCallSucess(String where, String result)
            {
                activity.dismissDialog();
                // The list is cleared before parsing, so each reply replaces the current rows
                // rather than appending to them.
                list.clear();
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    // The reply must be a JSON object holding an mListNotity array, and each
                    // element is mapped to Notity through Gson.
                    JSONArray jsonArray = jsonObject.getJSONArray("mListNotity");
                    Gson gson = new Gson();
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject object = jsonArray.getJSONObject(i);
                        Notity notity = gson.fromJson(object.toString(), Notity.class);
                        // Dates containing a slash are rewritten through StrUtil.convertTime; any
                        // other date is kept as sent.
                        if (notity.create_date.contains("/"))
                            notity.create_date = StrUtil.convertTime(notity.create_date);

                        list.add(notity);
                    }

                    adapter.notifyDataSetChanged();
                }
                catch (JSONException e)
                {
                    // On a parse error, the rows parsed before it stay and are shown. The request
                    // is then cleared so the next getNoticeList call loads again.
                    adapter.notifyDataSetChanged();
                    e.printStackTrace();
                    webServiceRequest = null;
                    activity.makeToastLong("加载失败");
                }
            }

            @Override
            public void webserviceCallFailed(String where, String result)
            {
                activity.dismissDialog();
                // Clearing the request lets the next getNoticeList call start a new load.
                webServiceRequest = null;
            }
        });
    }
}
