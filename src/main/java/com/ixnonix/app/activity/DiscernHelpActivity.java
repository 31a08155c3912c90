/*
 * Shows a three-column grid of pest identification images. onCreate attaches an adapter over
 * sickPetPhotos and then requests the photo records for one fixed table from the web service.
 * webserviceCallSucess parses the reply into that list and refreshes the grid.
 */
package com.ixnonix.app.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.adapter.DiscernHelpAdapter;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.SickPetPhoto;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscernHelpActivity extends WebServiceActivity {

    private RecyclerView recyclerView;

    private List<SickPetPhoto> sickPetPhotos = new ArrayList<>();
    private DiscernHelpAdapter discernHelpAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discern_help);
        initView();

        getPhotoInfoByTableName();
    }

    private void initView() {
        initTileView("病虫害识别");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Three columns, scrolling vertically, filled in the order of sickPetPhotos.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        discernHelpAdapter = new DiscernHelpAdapter(this, sickPetPhotos);
        recyclerView.setAdapter(discernHelpAdapter);
    }

    //按表名读取相关的图例
    private void getPhotoInfoByTableName() {
        List<WebParam> params = new ArrayList<>();
        // The request always names the same table, so this screen lists only that table's photos.
        params.add(new WebParam("strTableName", "TB_PotatoBeetleIvg"));
        webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "GetPhotoInfoByTableName", params);
    }

    @Override
    protected void webserviceCallSucess(String call, String objects) {
        // Expects a JSON object whose mListSickPetPhoto array holds photo records, each mapped
        // into SickPetPhoto by Gson.
        try {
            JSONObject jsonObject = new JSONObject(objects);
            JSONArray photoInfos = jsonObject.getJSONArray("mListSickPetPhoto");

            Gson gson = new Gson();
            for (int i = 0; i < photoInfos.length(); i++) {
                JSONObject j = photoInfos.getJSONObject(i);
                SickPetPhoto sickPetPhoto = gson.fromJson(j.toString(), SickPetPhoto.class);
                sickPetPhotos.add(sickPetPhoto);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        discernHelpAdapter.notifyDataSetChanged();
    }

    /**
     * On failure nothing is shown or retried, and the grid stays empty.
     */
    @Override
    protected void webserviceCallFailed(String call, String objects) {

    }
}
