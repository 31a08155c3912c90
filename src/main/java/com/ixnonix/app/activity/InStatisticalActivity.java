/*
 * Lists morbidity report statistics for one type and time range. onCreate takes TypeName,
 * startTime and endTime from the intent, binds an adapter to mListMor, and calls the
 * getMorbidityReportStatistics web service. The request also sends the netId extra and the user
 * type, city and country from shared preferences. On success the JSON array replaces the list
 * contents and the adapter is notified. On a call failure the list is left as it was, and a toast
 * reports the error.
 */
package com.ixnonix.app.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.adapter.InStatisticalAdapter;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.MorbidityEntity;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class InStatisticalActivity extends BaseActivity {
    private ListView listView;

    public String TypeName;
    public String startTime;
    public String endTime;
    public InStatisticalAdapter inStatisticalAdapter;


    /**
     * The adapter holds this same list instance, so it must be changed in place rather than
     * reassigned.
     */
    public List<MorbidityEntity> mListMor = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_statistical);

        // getExtras() must return a bundle here. The netId extra is read from it again when the
        // request is built.
        TypeName = getIntent().getExtras().getString("TypeName");
        startTime = getIntent().getExtras().getString("startTime");
        endTime = getIntent().getExtras().getString("endTime");

        initView();
        getMorbidityReportStatistics();
    }

    private void initView() {
        initTileView("发病统计");
        listView = (ListView) findViewById(R.id.list_view_trend);
        // The adapter is bound before the request, so an empty list is shown while the call runs
        // or if it fails.
        inStatisticalAdapter = new InStatisticalAdapter(InStatisticalActivity.this, mListMor);
        listView.setAdapter(inStatisticalAdapter);

    }

    /**
     * 获取疾病报告统计
     */
    public void getMorbidityReportStatistics() {
        List<WebParam> listParam = new ArrayList<>();
        listParam.add(new WebParam("netId", getIntent().getExtras().getString("netId")));
        // The concatenation applies to the key, which is still "nUserType". The value is sent
        // exactly as read returns it.
        listParam.add(new WebParam("managerType", SharedPreUtil.read("nUserType"+"")));
        listParam.add(new WebParam("TypeName", TypeName));

        listParam.add(new WebParam("startTime", startTime));
        listParam.add(new WebParam("endTime", endTime));
        listParam.add(new WebParam("City", SharedPreUtil.read("City")));
        listParam.add(new WebParam("Country", SharedPreUtil.read("Country")));
        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS,
                "getMorbidityReportStatistics", listParam, new WebServiceCallBack() {
                    @Override
                    public void webserviceCallSucess(String method, String result) {
                        dismissDialog();
                        try {
                            // Clearing first keeps a repeated call from appending to old rows.
                            mListMor.clear();
                            JSONArray jsonArray = new JSONArray(result);
                            Gson gson = new Gson();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each array element is converted back to text and mapped by Gson
                                // onto MorbidityEntity fields.
                                MorbidityEntity morbidityEntity = gson.fromJson(jsonArray.getJSONObject(i).toString(), MorbidityEntity.class);
                                mListMor.add(morbidityEntity);
                            }
                            // Skipped when a JSONException is thrown. Rows added before the bad
                            // entry are then dropped and the list is shown empty.
                            inStatisticalAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Rows parsed before the bad entry are discarded so that no partial
                            // result is shown.
                            mListMor.clear();
                            inStatisticalAdapter.notifyDataSetChanged();
                            makeToast("查询失败");
                        }

                    }

                    @Override
                    public void webserviceCallFailed(String method, String info) {
                        dismissDialog();
                        // The list keeps whatever it held before the call.
                        makeToast("查询失败");

                    }
                });

    }


}
