/*
 * Lists communicate posts for either the collection screen or the user's own publish screen,
 * choosing the web method by the host activity's type. The host is set through setActivity before
 * the view is created. onCreateView then builds the list and starts the one-time load. The host is
 * cast to BaseActivity for the dialog and toasts. updateData, cancelCollection and deleteData edit
 * the shared list in place and refresh the adapter.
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

import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.activity.MyCollectionctivity;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.communicate.CommunicateAdapter;
import com.ixnonix.app.communicate.MyPublishActivity;
import com.ixnonix.app.communicate.entity.Communicate;
import com.ixnonix.app.config.Constants;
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

public class CommunicateFragment extends Fragment
{
    private View mRootView;
    private RecyclerView recyclerView;
    private Activity activity;
    private List<Communicate> list = new ArrayList<>();
    private CommunicateAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The cached root makes later onCreateView calls skip both rebuilding and the load below.
        if (mRootView != null)
        {
            return mRootView;
        }

        mRootView = inflater.inflate(R.layout.view_collection_com_list, container, false);
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new CommunicateAdapter(activity, list);
        recyclerView.setAdapter(adapter);

        // Loading starts as soon as the view exists, and getCommunicateList's guard keeps it to a
        // single request.
        getCommunicateList();

        return mRootView;
    }

    public void updateData(Intent data)
    {
        if (data == null)
            return;

        Bundle bundle = data.getExtras();
        int position = bundle.getInt("position");
        // The returned Communicate carries the latest collected, reply and support state. These
        // fields are copied onto the existing row object at position rather than replacing it.
        Communicate communicate = (Communicate) bundle.getSerializable("Communicate");

        list.get(position).collectioned = communicate.collectioned;
        list.get(position).reply = communicate.reply;
        list.get(position).support = communicate.support;
        list.get(position).supported = communicate.supported;

        // When the item is no longer collected and the host is MyCollectionctivity, the host's
        // updateData is called with the same position and item.
        if (!communicate.collectioned)
        {
            if (position < list.size())
            {
                if (activity instanceof MyCollectionctivity) ((MyCollectionctivity) activity).updateData(position, communicate);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void cancelCollection(int position, Communicate communicate)
    {
        if (position < list.size())
        {
            list.remove(position);
        }

        adapter.notifyDataSetChanged();
    }

    public void deleteData(int position)
    {
        // A position at or beyond the list size is ignored, and only the refresh happens.
        if (position < list.size())
            list.remove(position);

        adapter.notifyDataSetChanged();
    }

    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Set by the first getCommunicateList call and cleared only by a parse error in the reply.
     */
    private WebServiceRequest webServiceRequest;

    public void getCommunicateList()
    {
        if (webServiceRequest != null)
            return;

        webServiceRequest = new WebServiceRequest();
        // The list is emptied here rather than in the callback, so parsed rows are appended to a
        // clean list.
        list.clear();
        loadData();
    }

    private void loadData()
    {
        List<WebParam> params = new ArrayList<>();
        String webName = "";

        params.add(new WebParam("NetID", SharedPreUtil.read("NetID")));

        // In MyCollectionctivity the collection method is called with type 1. In
        // MyPublishActivity, GetMyCommunicate is called with NetID only.
        if (activity instanceof MyCollectionctivity)
        {
            webName = "GetCollectionList";
            params.add(new WebParam("type", 1));
        }
        else if (activity instanceof MyPublishActivity)
        {
            webName = "GetMyCommunicate";
        }

        ((BaseActivity) activity).showDialog("正在加载...");
        webServiceRequest.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, webName, params, new WebServiceCallBack()
        {
            @Override
            public void webserviceCallSucess(String where, String result)
            {
                ((BaseActivity) activity).dismissDialog();
                try
                {
                    Gson gson = new Gson();
                    // Unlike the notice reply, this result is a bare JSON array, and each element
                    // is mapped to Communicate through Gson.
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject object = jsonArray.getJSONObject(i);
                        Communicate c = gson.fromJson(object.toString(), Communicate.class);
                        // Datetimes containing a slash go through StrUtil.convertTime; any other
                        // datetime is kept unchanged.
                        if (c.datetime.contains("/"))
                            c.datetime = StrUtil.convertTime(c.datetime);

                        list.add(c);
                    }
                }
                catch (JSONException e)
                {
                    // Rows read before the parse error stay in the list. The request is cleared so
                    // getCommunicateList can load again.
                    e.printStackTrace();
                    webServiceRequest = null;
                    ((BaseActivity) activity).makeToastLong("加载失败");
                }

                // Runs after success and after a parse error alike, since rows may have been added
                // before the error.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void webserviceCallFailed(String where, String result)
            {
                ((BaseActivity) activity).dismissDialog();
            }
        });
    }
}
