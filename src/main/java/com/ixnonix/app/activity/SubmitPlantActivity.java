/*
 * Loads, edits and uploads the crop planting records of each village. onCreate builds an
 * expandable list over the shared villages list and requests GetPlantSituation. parseJson groups
 * the returned rows by village name, and setVillages falls back to a comma-separated village list
 * saved in preferences when nothing came back. addCrop, Complete and deleteCrop change the list by
 * group position and then refresh the adapter. The submit button checks every crop, asks for
 * confirmation, serializes all villages to JSON and sends UploadCropSituation, whose result
 * arrives in the same success handler, told apart by method name.
 */
package com.ixnonix.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.ixnonix.app.R;
import com.ixnonix.app.adapter.VillageExpandableListAdapter;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.Crop;
import com.ixnonix.app.entity.Village;
import com.ixnonix.app.interfaces.PositiveButtonClick;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitPlantActivity extends WebServiceActivity implements View.OnClickListener {

    private ExpandableListView expandableListView;
    private VillageExpandableListAdapter adapter;
    public String[] crops;
    /**
     * Backs the adapter. The methods here change it in place and then call notifyDataSetChanged.
     */
    public List<Village> villages = new ArrayList<>();
    /**
     * Holds the village names split from the "VillageList" preference. It stays empty when that
     * preference is empty.
     */
    String[] list = {};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_plant);
        crops = getResources().getStringArray(R.array.crops);
        initView();
        // initView runs first so the adapter exists before the load result can arrive.
        getPlantSituation();
    }

    private void initView() {
        initTileView("村级种植情况上报");
        findViewById(R.id.btn_submit).setOnClickListener(this);
        expandableListView = (ExpandableListView) findViewById(R.id.ex_list_view);
        adapter = new VillageExpandableListAdapter(this, villages);
        expandableListView.setAdapter(adapter);
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanding one group collapses every other group, so at most one village is open
                // at a time.
                for (int i = 0; i < villages.size(); i++) {
                    if (groupPosition != i) {
                        expandableListView.collapseGroup(i);
                    }
                }
            }
        });
    }

    /**
     * 查询种植情况
     */
    private void getPlantSituation() {
        showDialog("正在加载...");
        List<WebParam> list = new ArrayList<>();
        list.add(new WebParam("strNetID", SharedPreUtil.read("NetID")));
        webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "GetPlantSituation", list);
    }


    /**
     * 添加作物
     */
    public void addCrop(int position) {
        // The village is marked incomplete again, and its new blank crop goes to the top at index
        // 0.
        villages.get(position).isComplete = false;
        villages.get(position).crops.add(0, new Crop());
        adapter.notifyDataSetChanged();
    }

    /**
     * 完成填写
     */
    public void Complete(int groupPosition) {
        // Only the first crop that fails produces a toast, and it is checked in this order: empty
        // name with zero area, then empty type, then empty name, then zero area. For example, a
        // crop with name "Wheat", type "" and area 0 shows the type message.
        for (Crop crop : villages.get(groupPosition).crops) {
            if (crop.cropName.equals("") && crop.cropArea == 0) {
                makeToast("请填写种植信息");
                return;
            }
            if (crop.cropType.equals("")) {
                makeToast("请填写种植品种");
                return;
            }
            if (crop.cropName.equals("")) {
                makeToast("请填写种植作物");
                return;
            }
            if (crop.cropArea == 0) {
                makeToast("请填写种植面积");
                return;
            }
        }
        villages.get(groupPosition).isComplete = true;
        expandableListView.collapseGroup(groupPosition);
        // Incomplete villages are moved ahead of complete ones, and each group keeps its own
        // order. Example: A done, B open, C done gives B, A, C, and B is then expanded at position
        // 0.
        List<Village> temps = new ArrayList<>();
        List<Village> temps1 = new ArrayList<>();
        for (Village village : villages) {
            if (village.isComplete)
                temps.add(village);
            else
                temps1.add(village);
        }
        if (temps1.size() > 0) {
            villages.clear();
            villages.addAll(temps1);
            villages.addAll(temps);
            adapter.notifyDataSetChanged();
            expandableListView.expandGroup(0);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 删除作物
     */
    public void deleteCrop(final int groupPosition, final int childPosition) {
        // The crop is removed only after the user confirms. The indexes are captured when the
        // dialog opens.
        showAlertDialog("确定删除?", "删除", R.color.red, new PositiveButtonClick() {
            @Override
            public void onClick() {
                villages.get(groupPosition).crops.remove(childPosition);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:

                for (Village village : villages) {
                    for (Crop crop : village.crops) {
                        // Only the name and area are checked here. One empty name or zero area in
                        // any village stops the upload before the confirmation dialog.
                        if (crop.cropName.equals("") || crop.cropArea == 0) {
                            makeToast("请完成所有村级种植情况的填写");
                            return;
                        }
                    }
                }

                showAlertDialog("确定上报?", "上报", R.color.base_color, new PositiveButtonClick() {
                    @Override
                    public void onClick() {
                        submit();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 上报
     */
    private void submit() {
        showDialog("正在上报...");
        try {
            // The request is shaped as NetID, UploadTime formatted by dfTime, an empty Remark, and
            // mListPlantSituation with one object per crop that repeats its village name.
            JSONObject jsonObject = new JSONObject();
            JSONArray array = new JSONArray();
            jsonObject.put("NetID", SharedPreUtil.read("NetID"));
            jsonObject.put("UploadTime", dfTime.format(new Date()));
            jsonObject.put("Remark", "");
            for (Village village : villages) {
                for (Crop crop : village.crops) {
                    JSONObject object = new JSONObject();
                    object.put("VillageName", village.villageName);
                    object.put("ID", crop.ID);
                    object.put("CropName", crop.cropName);
                    object.put("CropVarieties", crop.cropType);
                    object.put("PlantArea", crop.cropArea);
                    array.put(object);
                }
            }
            jsonObject.put("mListPlantSituation", array);
            List<WebParam> list = new ArrayList<>();
            list.add(new WebParam("strCropJson", jsonObject.toString()));
            webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "UploadCropSituation", list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * web服务请求成功,重写此方法 方法名method 返回值result
     */
    @Override
    protected void webserviceCallSucess(String method, String result) {
        // Any method other than GetPlantSituation is taken as the upload result.
        if (method.equals("GetPlantSituation")) {
            parseJson(result);
        } else {
            boolean r = false;
            try {
                // parseBoolean gives true only for "true" in any letter case, so every other reply
                // is reported as a failure.
                r = Boolean.parseBoolean(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (r) {
                makeToastLong("上报成功");
                finish();
            } else {
                showSureDialog("上报失败");
            }

        }
    }

    private void parseJson(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String villageName = object.getString("VillageName");
                Crop crop = new Crop();
                crop.cropName = object.getString("CropName");
                crop.cropType = object.getString("CropVarieties");
                // PlantArea and ID arrive as strings and are parsed into numbers.
                crop.cropArea = Double.parseDouble(object.getString("PlantArea"));
                crop.ID = Integer.parseInt(object.getString("ID"));
                int isExist = -1;
                // Rows are grouped by an exact village-name match. Rows (A, wheat), (B, corn), (A,
                // rice) become A with wheat and rice, then B with corn.
                for (int j = 0; j < villages.size(); j++) {
                    if (villages.get(j).villageName.equals(villageName)) {
                        isExist = j;
                        villages.get(j).crops.add(crop);
                        break;
                    }
                }
                if (isExist == -1) {
                    Village village = new Village();
                    // Villages that come from the server start out as complete.
                    village.isComplete = true;
                    village.villageName = villageName;
                    villages.add(village);
                    villages.get(villages.size() - 1).crops.add(crop);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs even after a JSON error, keeping any rows already parsed.
        setVillages();
    }


    /**
     * web服务请求失败,重写此方法
     */
    @Override
    protected void webserviceCallFailed(String method, String error) {
        if (method.equals("GetPlantSituation")) {
            // If the load fails, the list is built from the saved village names instead.
            setVillages();
        } else {
            showSureDialog("上报失败");
        }
    }

    private void setVillages() {
        // The fallback is used only when nothing was loaded. "East,West" gives two villages, each
        // with one blank crop to fill in.
        if (villages.size() == 0) {
            String list1 = SharedPreUtil.read("VillageList");
            if (!list1.equals(""))
                list = list1.split(",");
            for (int i = 0; i < list.length; i++) {
                Village village = new Village();
                village.villageName = list[i];
                village.crops.add(new Crop());
                villages.add(village);
            }
        }
        adapter.notifyDataSetChanged();
        if (villages.size() > 0) {
            expandableListView.expandGroup(0);
        } else {
            // With no villages at all, the submit button is hidden.
            findViewById(R.id.btn_submit).setVisibility(View.GONE);
        }
    }
}
