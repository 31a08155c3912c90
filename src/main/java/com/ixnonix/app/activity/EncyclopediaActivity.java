/*
 * Shows a two-pane encyclopedia: a left list of plant names and a right list of SickPetPhoto
 * records for the selected plant, both loaded through one shared WebServiceRequest. load() fetches
 * the names and creates one empty cache list per name in allDataList, so position i in plants
 * matches position i in allDataList. It then fetches photos for the current index. updateData
 * switches the selection, serving cached photos or calling getPhotoList, whose callback appends
 * into the cache at index and copies that list into dataList, the list the right-hand adapter
 * holds.
 */
package com.ixnonix.app.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.adapter.EncyclopediaAdapter;
import com.ixnonix.app.adapter.PlantAdapter;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.SickPetPhoto;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description :病虫害百科
 */
public class EncyclopediaActivity extends BaseActivity {
    private RecyclerView recyclerViewLeft;
    private PlantAdapter plantAdapter;
    WebServiceRequest request = new WebServiceRequest();

    private RecyclerView recyclerViewRight;
    private EncyclopediaAdapter encyclopediaAdapter;
    private List<String> plants = new ArrayList<>();
    /**
     * Selected position in plants; getPhotoList's callback reads it when the reply arrives to
     * choose which cache list to fill.
     */
    private int index = 0;
    /**
     * One photo list per plant, in the same order as plants; an empty list makes updateData
     * request that plant's photos again.
     */
    private List<List<SickPetPhoto>> allDataList = new ArrayList<>();
    /**
     * The list the right adapter was built with; it is refilled in place, not replaced, so the
     * adapter keeps showing the current contents.
     */
    private List<SickPetPhoto> dataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encyclopedia);
        initView();
        load();
    }

    private void initView() {
        initTileView("病虫害百科");
        recyclerViewLeft = (RecyclerView) findViewById(R.id.rl_view_left);
        plantAdapter = new PlantAdapter(this, plants);
        recyclerViewLeft.setAdapter(plantAdapter);

        recyclerViewRight = (RecyclerView) findViewById(R.id.rl_view_right);
        encyclopediaAdapter = new EncyclopediaAdapter(this, dataList);
        recyclerViewRight.setAdapter(encyclopediaAdapter);
    }

    /**
     * Needs load() to have succeeded so that index is within allDataList; for example, choosing 2
     * while allDataList.get(2) is empty shows the dialog and fetches photos for plants.get(2),
     * otherwise the cached list is shown at once and scrolled to the top.
     */
    public void updateData(int index) {
        this.index = index;
        if (allDataList.get(index).size() == 0) {
            showDialog("加载中...");
            getPhotoList(plants.get(index));
        } else {
            dataList.clear();
            dataList.addAll(allDataList.get(index));
            encyclopediaAdapter.notifyDataSetChanged();
            recyclerViewRight.smoothScrollToPosition(0);
        }
    }

    /**
     * 获取左边列表
     */
    private void load() {
        showDialog("加载中...");
        List<WebParam> params = new ArrayList<>();
        request.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "GetSickPetS", params, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String s, String result) {
                // Cleared together so plants and allDataList keep equal length and matching
                // positions on a reload.
                plants.clear();
                allDataList.clear();
                try {
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        plants.add(array.getJSONObject(i).getString("plantname"));
                        // This local list shadows the dataList field; it becomes this plant's
                        // empty cache entry.
                        List<SickPetPhoto> dataList = new ArrayList<SickPetPhoto>();
                        allDataList.add(dataList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                plantAdapter.notifyDataSetChanged();
                if (plants.size() > 0) {
                    // The loading dialog shown above stays up until getPhotoList's callback
                    // dismisses it.
                    getPhotoList(plants.get(index));
                } else {
                    dismissDialog();
                    makeToastLong("暂无数据");
                }
            }

            @Override
            public void webserviceCallFailed(String s, String s1) {
                dismissDialog();
                makeToastLong("加载失败");
            }
        });
    }

    /**
     * 获取图片列表
     */
    private void getPhotoList(String plantName) {
        List<WebParam> params = new ArrayList<>();
        params.add(new WebParam("PlantName", plantName));
        request.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "GetPhotoInfoByTableName", params, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String s, String json) {
                dismissDialog();
                try {
                    // Expects an object whose mListSickPetPhoto array holds the records; Gson
                    // converts each element to SickPetPhoto, and it is appended to the cache at
                    // the current index.
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray array = jsonObject.getJSONArray("mListSickPetPhoto");
                    Gson gson = new Gson();
                    for (int i = 0; i < array.length(); i++) {
                        SickPetPhoto sickPetPhoto = gson.fromJson(array.getJSONObject(i).toString(), SickPetPhoto.class);
                        allDataList.get(index).add(sickPetPhoto);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty result leaves the cache entry empty, so choosing this plant again sends
                // another request.
                if (allDataList.get(index).size() == 0) {
                    makeToastLong("暂无数据");
                }
                // On the first load this is what marks the first plant name as selected.
                if (index == 0) {
                    plantAdapter.setIndex(0);
                    plantAdapter.notifyDataSetChanged();
                }

                // Copied into the adapter's own list rather than assigning the cache list, which
                // keeps the adapter's reference valid.
                dataList.clear();
                dataList.addAll(allDataList.get(index));
                encyclopediaAdapter.notifyDataSetChanged();

                if (dataList.size() > 0)
                    recyclerViewRight.smoothScrollToPosition(0);
            }

            // The cache entry stays empty here, so choosing the plant again retries the request.
            @Override
            public void webserviceCallFailed(String s, String s1) {
                dismissDialog();
                makeToastLong("加载失败");
            }
        });
    }

}
