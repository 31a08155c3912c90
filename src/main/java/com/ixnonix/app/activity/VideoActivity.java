/*
 * Loads the video list from the "getVideoList" web service, with no parameters, into a list that
 * is shown on screen and opens the playback screen for a tapped item. The adapter is built over
 * the same list instance that the request later fills, so a notifyDataSetChanged() call is all
 * that is needed to refresh the view. Rows map by position to list entries.
 */
package com.ixnonix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.adapter.VideoAdapter;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.Video;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;

import java.util.ArrayList;

import org.json.JSONArray;

public class VideoActivity extends BaseActivity {
    /**
     * Shared with the adapter, so it must be changed in place and never replaced, or the adapter
     * would keep showing the old list.
     */
    ArrayList<Video> list = new ArrayList<>();
    private VideoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        initView();
        getVideoList();
    }

    private void initView() {
        initTileView("视频");
        ListView view = (ListView) findViewById(R.id.lv_view);
        // The list is still empty here; getVideoList() runs after initView() and fills it.
        adapter = new VideoAdapter(this, list);
        view.setAdapter(adapter);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(VideoActivity.this, PlayVideoActivity.class);
                // The position indexes straight into list, which matches the adapter rows because
                // both use the same list.
                intent.putExtra("Video", list.get(position));
                startActivity(intent);
            }
        });


    }

    /**
     * @description 获取视频列表
     */
    public void getVideoList() {
        showDialog("加载中...");
        // The service is called with an empty parameter list.
        ArrayList<WebParam> webParams = new ArrayList<>();
        WebServiceRequest webServiceRequest = new WebServiceRequest();// 实例化web请求对象
        webServiceRequest.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "getVideoList", webParams, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String methodName, String result) {
                dismissDialog();
                try {
                    Gson gson = new Gson();
                    // The reply must be a bare JSON array, mapped element by element onto Video by
                    // Gson field names. An exception at any element ends the loop and keeps the items
                    // already added; the handler below still refreshes the list and reports the failure.
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        Video data = gson.fromJson(array.getJSONObject(i).toString(), Video.class);
                        // Entries are added to the end of the list, and it is not cleared first,
                        // so each call adds to what is already there.
                        list.add(data);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The view is refreshed here too, so any items parsed before the error still
                    // appear.
                    adapter.notifyDataSetChanged();
                    makeToast("加载失败");
                }
            }

            @Override
            public void webserviceCallFailed(String methodName, String result) {
                // On a transport failure the list is left unchanged and only a toast is shown.
                dismissDialog();
                makeToast("加载失败");
            }
        });
    }
}
