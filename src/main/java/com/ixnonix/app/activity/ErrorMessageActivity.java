/*
 * Fetches error messages for the stored NetID and lists them. initView binds ErrorMessageAdapter
 * to mErrorList before getErrorMessage runs, so the callback only appends parsed ErrorMsgEntity
 * objects and notifies the adapter.
 */
package com.ixnonix.app.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.adapter.ErrorMessageAdapter;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.ErrorMsgEntity;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * description:错误信息
 */
public class ErrorMessageActivity extends BaseActivity {
    private ListView list_view;
    private ErrorMessageAdapter errorMessageAdapter;
    /**
     * Shared with the adapter; entries are only appended, so each call to getErrorMessage adds to
     * what is already listed.
     */
    private List<ErrorMsgEntity> mErrorList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_message);
        initView();
        getErrorMessage();
    }

    private void initView() {
        initTileView("错误信息");
        list_view = (ListView) findViewById(R.id.list_view);
        errorMessageAdapter = new ErrorMessageAdapter(this, mErrorList);
        list_view.setAdapter(errorMessageAdapter);

    }

    /**
     * 获取错误信息
     */
    private void getErrorMessage() {
        // The NetID kept in shared preferences under the key NetID selects whose errors are
        // returned.
        String netID = SharedPreUtil.read("NetID");
        List<WebParam> params = new ArrayList<>();
        params.add(new WebParam("NetID", netID));
        // Sent as an Integer object, not as a string.
        params.add(new WebParam("Type", Integer.valueOf(2)));
        WebServiceRequest request = new WebServiceRequest();
        request.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "getErrorMessage", params, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String s, String result) {
                // On an exception, entries parsed before the failure stay in mErrorList,
                // the adapter is notified of them and a message is shown.
                try {
                    // The reply must be a JSON array whose elements Gson maps onto ErrorMsgEntity.
                    JSONArray array = new JSONArray(result);
                    Gson gson = new Gson();
                    for (int i = 0; i < array.length(); i++) {
                        ErrorMsgEntity errorMsgEntity = gson.fromJson(array.getJSONObject(i).toString(), ErrorMsgEntity.class);
                        mErrorList.add(errorMsgEntity);
                    }
                    errorMessageAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    errorMessageAdapter.notifyDataSetChanged();
                    makeToast("错误信息解析失败");
                }
            }

            // A failed request leaves the list unchanged and shows no message.
            @Override
            public void webserviceCallFailed(String s, String s1) {

            }
        });
    }
}
