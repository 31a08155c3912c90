/*
 * Shows the village names and the crop-area breakdown for one point, identified by the "NetID"
 * extra, in two lists. onCreate builds the lists and their adapters first, then reads the id and
 * calls the "getManageQueryInFo" web service. The success callback refills the two backing lists
 * in place and notifies both adapters. A loading dialog stays up from the request until either
 * callback fires.
 */
package com.ixnonix.app.activity;

import android.os.Bundle;

import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.adapter.CropAreaInFoAdapter;
import com.ixnonix.app.adapter.VillageInFoAdapter;
import com.ixnonix.app.base.BaseActivity;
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

public class VillageManageInFoActivity extends BaseActivity {

    public MyListView list_view_ct;
    public MyListView list_view_zwfj;
    public VillageInFoAdapter villageInFoAdapter;
    public CropAreaInFoAdapter cropAreaInFoAdapter;
    /**
     * Backing list of village names. The same object is handed to villageInFoAdapter, so it must
     * be changed in place and never reassigned.
     */
    public List<String> mVillage = new ArrayList<>();
    /**
     * Backing list for cropAreaInFoAdapter, filled from every response element after the first.
     */
    public List<CropAreaEntity> mListCrop = new ArrayList<>();
    public String NetID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_village_manage_info);
        // Runs before the request so both adapters already exist when the callback notifies them.
        intiView();
        NetID = getIntent().getExtras().getString("NetID");
        getManageQueryInFo();
    }

    private void intiView(){
        initTileView("村屯作物信息");
        list_view_ct = (MyListView) findViewById(R.id.list_view_ct);
        list_view_zwfj = (MyListView) findViewById(R.id.list_view_zwfj);
        villageInFoAdapter = new VillageInFoAdapter(this ,mVillage);
        cropAreaInFoAdapter = new CropAreaInFoAdapter(this ,mListCrop);
        list_view_ct.setAdapter(villageInFoAdapter);
        list_view_zwfj.setAdapter(cropAreaInFoAdapter);
    }

    /*
     查看单个点的作物信息
     */
    private void getManageQueryInFo(){
        List<WebParam> params = new ArrayList<WebParam>();
        params.add(new WebParam("NetID", NetID));
        showDialog("正在加载...");
        WebServiceRequest request = new WebServiceRequest();
        request.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "getManageQueryInFo", params, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String methodName, String object) {
                dismissDialog();
                try {
                    // Cleared first so a repeated load replaces the shown rows instead of
                    // appending to them.
                    mVillage.clear();
                    mListCrop.clear();
                    // The response is a JSON array whose element 0 holds a "village" string array
                    // and whose later elements are crop-area objects. For example, a 3-element
                    // array gives the village names from element 0 and two crop entries.
                    JSONArray arrayInfo = new JSONArray(object);
                    JSONArray InfoArry = arrayInfo.getJSONObject(0).getJSONArray("village");
                    for (int i = 0; i<InfoArry.length();i++){
                        mVillage.add(InfoArry.getString(i));
                    }
                    Gson mGson = new Gson();
                    // Starts at 1 to skip the element that carried the village names.
                    for (int i = 1;i<arrayInfo.length();i++){
                        CropAreaEntity entity = mGson.fromJson(arrayInfo.getJSONObject(i).toString(), CropAreaEntity.class);
                        mListCrop.add(entity);
                    }
                    villageInFoAdapter.notifyDataSetChanged();
                    cropAreaInFoAdapter.notifyDataSetChanged();  //新条目更改


                } catch (JSONException e) {
                    e.printStackTrace();
                    // The lists were already cleared and may be partly filled, so notifying here
                    // shows whatever was parsed before the exception.
                    villageInFoAdapter.notifyDataSetChanged();
                    cropAreaInFoAdapter.notifyDataSetChanged();
                    makeToastLong("加载失败");
                }
            }

            @Override
            public void webserviceCallFailed(String methodName, String error) {
                dismissDialog();
                makeToastLong("加载失败");
            }
        });
    }

}
