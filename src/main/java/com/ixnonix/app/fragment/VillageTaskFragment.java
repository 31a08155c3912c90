/*
 * Shows a network area's village names and its crop area rows in two lists, fetched from
 * "getManageQueryInFo" for the NetID given through setActivity. setActivity must be called before
 * the view is built, because initView passes the activity to both adapters and the request uses it
 * for the dialog and toasts. The BaseFragment hooks run createView, then initView, which binds the
 * adapters to the two shared lists, and viewLoad, which starts the request. The callback fills
 * those same lists in place and notifies the adapters.
 */
package com.ixnonix.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.activity.VillageTaskActivity;
import com.ixnonix.app.adapter.CropAreaInFoAdapter;
import com.ixnonix.app.adapter.VillageInFoAdapter;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.CropAreaEntity;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;
import com.ixnonix.app.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VillageTaskFragment extends BaseFragment {

    public MyListView list_view_ct;
    public MyListView list_view_zwfj;
    /**
     * Each list is shared by reference with its adapter, so it is cleared and refilled rather than
     * replaced.
     */
    public List<String> mVillage = new ArrayList<>();
    public List<CropAreaEntity> mListCrop = new ArrayList<>();
    public VillageInFoAdapter villageInFoAdapter;
    public CropAreaInFoAdapter cropAreaInFoAdapter;
    public VillageTaskActivity activity;
    /**
     * Sent to the service as the "NetID" parameter.
     */
    public String NetID;
    Unbinder unbinder;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_village_manage_info, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    public void setActivity(VillageTaskActivity activity, String NetID) {
        this.activity = activity;
        this.NetID = NetID;
    }

    @Override
    protected void initView(View view) {
        // The two list views are looked up here by id, not through ButterKnife.
        list_view_ct = (MyListView) view.findViewById(R.id.list_view_ct);
        list_view_zwfj = (MyListView) view.findViewById(R.id.list_view_zwfj);
        villageInFoAdapter = new VillageInFoAdapter(activity, mVillage);
        cropAreaInFoAdapter = new CropAreaInFoAdapter(activity, mListCrop);
        list_view_ct.setAdapter(villageInFoAdapter);
        list_view_zwfj.setAdapter(cropAreaInFoAdapter);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void refreshLoad() {

    }

    @Override
    protected void viewLoad() {
        // Each viewLoad call sends a new request.
        getManageQueryInFo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void getManageQueryInFo() {
        List<WebParam> params = new ArrayList<>();
        params.add(new WebParam("NetID", NetID));
        // Both callbacks dismiss this dialog.
        activity.showDialog("正在加载...");
        WebServiceRequest request = new WebServiceRequest();
        request.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "getManageQueryInFo", params, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String methodName, String object) {
                activity.dismissDialog();
                try {
                    // Both lists are cleared first, so a repeat call replaces the data. If parsing
                    // fails partway, the lists keep only what was parsed, and the adapters are
                    // notified of it.
                    mVillage.clear();
                    mListCrop.clear();
                    // Reply layout: element 0 is an object whose "village" array holds plain
                    // strings, and each later element is a crop area object. Example: a
                    // three-element reply gives the village names from element 0 and two crop rows
                    // from elements 1 and 2.
                    JSONArray jo = new JSONArray(object);
                    JSONArray jsonArray = jo.getJSONObject(0).getJSONArray("village");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        mVillage.add(jsonArray.getString(i));
                    }
                    Gson gson = new Gson();
                    // Starts at 1 to skip the village object at index 0.
                    for (int i = 1; i < jo.length(); i++) {
                        JSONObject json_data = jo.getJSONObject(i);
                        CropAreaEntity cropAreaEntity= gson.fromJson(json_data.toString(), CropAreaEntity.class);
                        mListCrop.add(cropAreaEntity);
                    }
                    villageInFoAdapter.notifyDataSetChanged();
                    cropAreaInFoAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Notifies so the adapters show the cleared or partly filled lists.
                    villageInFoAdapter.notifyDataSetChanged();
                    cropAreaInFoAdapter.notifyDataSetChanged();
                    activity.makeToastLong("加载失败");
                }
            }

            @Override
            public void webserviceCallFailed(String methodName, String errorMsg) {
                activity.dismissDialog();
                // On a failed call the lists keep whatever they held before.
                activity.makeToastLong("加载失败");
            }
        });
    }
}
