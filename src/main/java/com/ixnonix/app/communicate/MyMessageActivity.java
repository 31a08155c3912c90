/*
 * Shows a paged list of messages for the user id stored in shared preferences under "NetID",
 * fetched from the GetMyMessage web service. Pull-down and pull-up gestures set loadType and call
 * load(), which sends the page number, the page size, that user id and a time anchor. The callback
 * parses the JSON array into MyReplay items, updates page and loadTime, and hands the batch to
 * addLoadData(), which merges it into the list the adapter also holds. A failed request or an
 * unparseable response leaves page and loadTime as they were and only stops the spinner.
 */
package com.ixnonix.app.communicate;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.communicate.entity.MyReplay;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.sqlite.helper.DbFileOpenHelper;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 我的消息
 */
public class MyMessageActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private MyMessageAdapter myMessageAdapter;
    /**
     * The same list object is given to the adapter, so addLoadData() changes it in place and then
     * notifies the adapter rather than replacing it.
     */
    private List<MyReplay> list = new ArrayList<>();
    private RelativeLayout loadingView;

    private MaterialRefreshLayout mRefreshLayout;
    /**
     * Time anchor sent as Datetime on load-more: the dateTime of the first item received after the
     * last refresh. Empty means no anchor, which is what a refresh sends.
     */
    private String loadTime = "";

    /**
     * refresh and loadMore tag which gesture started the request. load() captures loadType and
     * the callback restores that value before reading it again.
     */
    private int refresh = 1;
    private int loadMore = 2;
    private int loadType = refresh;
    /**
     * Last page loaded successfully; load-more asks for page + 1, and only a parsed response moves
     * it.
     */
    private int page = 1;
    /**
     * Page size, and also the threshold in addLoadData(): a batch shorter than this turns
     * load-more off.
     */
    private int size = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        initView();
        // The first load runs with loadType at its initial value refresh, so it asks for page 1
        // with no time anchor.
        load();
    }

    private void initView() {
        initTileView("我的消息");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        myMessageAdapter = new MyMessageAdapter(this, list);
        recyclerView.setAdapter(myMessageAdapter);

        mRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        // Load-more starts enabled; addLoadData() turns it off or on again after each batch,
        // depending on the batch size.
        mRefreshLayout.setLoadMore(true);
        mRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                //下拉刷新
                loadType = refresh;
                load();
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
                //上拉加载
                loadType = loadMore;
                load();
            }
        });
        // Shown while the first batch loads, and hidden after any result, success or failure.
        loadingView = (RelativeLayout) findViewById(R.id.loading);

    }

    private void load() {
        // Example: with page at 3, load-more requests page 4, while a refresh always requests page
        // 1. The page field itself changes only once the response parses.
        final int tPage = loadType == refresh ? 1 : page + 1;
        final String lTime = loadType == refresh ? "" : loadTime;
        // Keeps this request's kind, because another gesture can change loadType before this
        // callback runs.
        final int type = loadType;

        List<WebParam> par = new ArrayList<>();
        par.add(new WebParam("Page", tPage));
        par.add(new WebParam("Size", size));
        // Read at each load, so the request uses whatever id is stored under NetID at that moment.
        String userId = SharedPreUtil.read("NetID");
        par.add(new WebParam("userId", userId));
        par.add(new WebParam("Datetime", lTime));


        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "GetMyMessage",
                par, new WebServiceCallBack() {
                    @Override
                    public void webserviceCallSucess(String tag, String result) {
                        loadType = type;
                        List<MyReplay> list = new ArrayList<>();
                        // Saved so that a JSONException part-way through can roll page and
                        // loadTime back to their values from before this response.
                        int oldPage = page;
                        String oldTime = loadTime;
                        try {
                            Gson gson = new Gson();

                            JSONArray array = new JSONArray(result);
                            // A refresh restarts at page 1 and clears loadTime, so the first item
                            // below becomes the new anchor; load-more keeps the anchor and
                            // advances the page by one.
                            if (loadType == refresh) {
                                page = 1;
                                loadTime = "";
                            } else {
                                page = page + 1;
                            }

                            for (int i = 0; i < array.length(); i++) {
                                MyReplay replay = gson.fromJson(array.getJSONObject(i).toString(), MyReplay.class);

                                // A related post whose Guid is empty is turned into null, which
                                // the adapter shows as a deleted post that cannot be opened.
                                if(replay.communicate !=null && replay.communicate.Guid.equals("")){
                                    replay.communicate = null;
                                }
                                // Only an empty loadTime is set, so after a refresh the anchor
                                // becomes the dateTime of the first item returned, and later pages
                                // leave it unchanged.
                                if(loadTime.equals(""))
                                    loadTime = replay.dateTime;
                                list.add(replay);
                            }

                            // Reports RESULT_OK to the activity that started this one, once a
                            // response has parsed.
                            MyMessageActivity.this.setResult(Activity.RESULT_OK);

                            // Stores the current time, formatted with dfTime, under the key
                            // cumLastTime in the local database.
                            new DbFileOpenHelper().insertUserTime("cumLastTime", dfTime.format(new Date()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Undoes any change made before the parse failed, then handles the
                            // response the same way as a network failure.
                            page = oldPage;
                            loadTime = oldTime;
                            webserviceCallFailed(tag, result);
                            return;
                        }
                        // This runs only when the response parsed; a JSONException is handled as
                        // a failed load, which also stops the spinner.
                        addLoadData(list);
                    }

                    @Override
                    public void webserviceCallFailed(String tag, String result) {
                        loadType = type;
                        makeToastLong("加载失败");
                        // Stops whichever indicator this request's gesture started.
                        if (loadType == refresh) {
                            mRefreshLayout.finishRefresh();
                        } else {
                            mRefreshLayout.finishRefreshLoadMore();
                        }
                        if (loadingView.getVisibility() == View.VISIBLE) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Takes a parsed batch; loadType here is the value the success callback restored for this
     * request.
     */
    private void addLoadData(List<MyReplay> list) {
        if (loadType == refresh) {
            // A refresh replaces everything, so the old items are removed before the new batch is
            // added.
            this.list.clear();
            mRefreshLayout.finishRefresh();
        } else {
            mRefreshLayout.finishRefreshLoadMore();
            // Nudges the list down 50 pixels so the first new items come into view.
            recyclerView.smoothScrollBy(0, 50);
        }
        // Example: with size 10, a batch of 7 turns load-more off and a batch of 10 leaves it on;
        // an empty batch also turns it off. When the total is an exact multiple of 10, one more
        // empty request is needed before load-more stops.
        if (list.size() == 0 || list.size() < size)
            mRefreshLayout.setLoadMore(false);
        else {
            mRefreshLayout.setLoadMore(true);
        }

        this.list.addAll(list);
        myMessageAdapter.notifyDataSetChanged();

        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
