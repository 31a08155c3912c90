/*
 * Shows one Communicate post with its replies and lets the user reply, collect, support and share
 * it. The post arrives as a serialized extra; when the "detail" extra is "false" only its Guid is
 * used to fetch the full post from the web service before anything is drawn. After the post is
 * ready, replies are loaded into a list shared with ReplayAdapter and the reply header is shown
 * once there is at least one reply. Each collect or support change and each added reply goes
 * through setResult, which returns the original position and updated post to the launching screen.
 */
package com.ixnonix.app.communicate;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.communicate.entity.Communicate;
import com.ixnonix.app.communicate.entity.Reply;
import com.ixnonix.app.communicate.util.CommunicateUtil;
import com.ixnonix.app.communicate.util.NineGrid;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.interfaces.ResultBack;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.util.DateTimeTool;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;
import com.ixnonix.app.wxapi.WxShareUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CommunicateDetailActivity extends BaseActivity implements View.OnClickListener {

    public TextView textViewTitle;
    public TextView textViewName;
    public TextView textViewTime;
    public LinearLayout layoutOneImg;
    public LinearLayout layoutTwoImg;
    public LinearLayout layoutThreeImg;

    private ImageView imageViewHead;
    private LinearLayout view_content;
    private TextView tv_sc;
    private ImageView iv_sc;
    private TextView tv_zc;
    private ImageView iv_zc;
    private TextView tv_reply_num;
    private RecyclerView recyclerView;
    private RelativeLayout loadingView;

    private Communicate data;
    /**
     * The string "false" selects the server-fetch path; null or any other value draws the post
     * from the intent.
     */
    private String detail;

    /**
     * ReplayAdapter receives this same list, so adding to it and calling notifyDataSetChanged
     * updates the shown replies.
     */
    private List<Reply> replyList = new ArrayList<>();
    private ReplayAdapter replayAdapter;
    private WebServiceRequest request = new WebServiceRequest();
    private CommunicateUtil communicateUtil;
    private WxShareUtils wxShareUtils;
    /**
     * HTML template whose %d receives the reply count, rendered through Html.fromHtml.
     */
    private String replyNum = "回答<font font-size='10px' color='#828282'>(%d)</font>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communicate_detail);
        // On the fetch path this object must still carry a Guid, since getCommunicateDetail reads
        // data.Guid.
        data = (Communicate)getIntent().getSerializableExtra("Communicate");
        detail = getIntent().getStringExtra("detail");
        communicateUtil = new CommunicateUtil(this);
        wxShareUtils = new WxShareUtils();
        // The views must be found before initDetail, because both branches write to them.
        initView();
        initDetail();
    }

    private void initDetail(){
        // The fetch path redraws the controls on success and defers initData until the replies
        // have loaded; the intent path draws everything at once and then loads replies.
        if(detail!=null&&detail.equals("false")){
            getCommunicateDetail();
        }else{
            initData();
            setDataSatue();
            getReplyList();
        }
    }

    private void getCommunicateDetail(){
        // The bottom bar and post body stay hidden until initData makes them visible.
        findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        findViewById(R.id.ll_detail).setVisibility(View.GONE);
        List<WebParam> paramList = new ArrayList<>();
        paramList.add(new WebParam("guid", data.Guid));
        // The current user id is sent so the server can fill the user's collected and supported
        // flags.
        paramList.add(new WebParam("userId", SharedPreUtil.read("NetID")));
        request.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "GetCommunicateDetail", paramList, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String namespace, String methodName) {
                try {
                    Gson gson = new Gson();
                    // The callback's second argument carries the JSON response, which replaces the
                    // intent's data; a null result or any parse exception shows the failure toast
                    // instead.
                    data = gson.fromJson(methodName, Communicate.class);
                    if(data!=null){
                       setDataSatue();
                        getReplyList();
                    }else{
                        initFailView();
                    }
                } catch (Exception e) {
                    initFailView();
                    e.printStackTrace();
                }
            }

            @Override
            public void webserviceCallFailed(String namespace, String methodName) {
                initFailView();
            }

        });
    }

    private void initView() {
        initTileView("详情");
        textViewTitle = (TextView) findViewById(R.id.tv_com_title);
        textViewName = (TextView) findViewById(R.id.tv_username);
        textViewTime = (TextView) findViewById(R.id.tv_time);
        imageViewHead = (ImageView) findViewById(R.id.iv_head);

        layoutOneImg = (LinearLayout) findViewById(R.id.ll_one_img);
        layoutTwoImg = (LinearLayout) findViewById(R.id.ll_two_img);
        layoutThreeImg = (LinearLayout) findViewById(R.id.ll_three_img);
        findViewById(R.id.ll_reply).setOnClickListener(this);
        findViewById(R.id.ll_sc).setOnClickListener(this);
        findViewById(R.id.ll_share).setOnClickListener(this);
        findViewById(R.id.ll_zc).setOnClickListener(this);
        view_content = findViewById(R.id.view_content);
        tv_reply_num = findViewById(R.id.tv_reply_num);
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is handed the data object present at this moment, before any server fetch
        // replaces the field.
        replayAdapter = new ReplayAdapter(CommunicateDetailActivity.this, replyList,data);
        recyclerView.setAdapter(replayAdapter);
        loadingView = findViewById(R.id.loading);
        iv_sc = findViewById(R.id.iv_sc);
        tv_sc=  findViewById(R.id.tv_sc);
        iv_zc = findViewById(R.id.iv_zc);
        tv_zc = findViewById(R.id.tv_zc);
    }

    /**
     * Makes the bottom bar and body visible, then fills author, time, text, a circle-cropped
     * avatar loaded without caching, and the image grid from data.
     */
    private void initData(){
        findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_detail).setVisibility(View.VISIBLE);
        textViewTitle.setText(data.content);
        textViewName.setText(data.userName);
        textViewTime.setText(DateTimeTool.getCommunicateTime(data.datetime));
        String headUrl = Constants.WEBSERVICE_ADDRESS() + "/media/HeadImage/" + data.userID + ".png";
        Glide.with(this).load(headUrl).placeholder(R.mipmap.icon_user_head)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(imageViewHead);
        NineGrid nineGrid = new NineGrid(this, layoutOneImg,
                layoutTwoImg, layoutThreeImg);
        nineGrid.showImg(data.imgList);
    }

    /**
     * Redraws the collect icon and label color from collectioned and the support icon, count and
     * selected state from supported and support.
     */
    private void setDataSatue() {
        int colorId;
        if (data.collectioned) {
            colorId = R.color.base_color;
            iv_sc.setImageResource(R.mipmap.tz_shoucang_on);
        } else {
            colorId = R.color.imgcolor;
            tv_sc.setText("收藏");
            iv_sc.setImageResource(R.mipmap.tz_shoucang);
        }
        if (data.supported) {
            iv_zc.setImageResource(R.mipmap.icon_zhichi_on);
        } else {
            iv_zc.setImageResource(R.mipmap.icon_zhichi);
        }
        tv_zc.setText(String.valueOf(data.support));
        tv_zc.setSelected(data.supported);
        // Context.getColor(int) exists from API 23; older versions use ContextCompat.
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M) {
            tv_sc.setTextColor(this.getColor(colorId));
        } else {
            tv_sc.setTextColor(ContextCompat.getColor(this, colorId));
        }
    }

    /**
     * The position defaults to 0 when the launching intent did not supply one; the result is set
     * again after every change so the latest data is what returns.
     */
    private void setResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("position",getIntent().getIntExtra("position",0));
        bundle.putSerializable("Communicate", data);
        intent.putExtras(bundle);
        setResult(RESULT_OK,intent);
    }

    /**
     * Increments the reply count on data and republishes the result; the reply list and header are
     * not touched here.
     */
    public void addReplyCount() {
        data.reply = data.reply + 1;
        setResult();
    }

    /**
     * New replies go to index 0 so they appear at the top, then the header count is refreshed.
     */
    public void addReplyData(Reply reply) {
        replyList.add(0, reply);
        replayAdapter.notifyDataSetChanged();
        setReplyNum();
    }

    private void setReplyNum() {
        // Example: with 3 replies the header reads the answer label followed by (3) in the smaller
        // grey font.
        String content = String.format(replyNum, replyList.size());
        tv_reply_num.setText(Html.fromHtml(content));
        if (view_content.getVisibility() == View.GONE) {
            view_content.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replies are appended to replyList without clearing it first.
     */
    private void getReplyList() {
        List<WebParam> paramList = new ArrayList<>();
        paramList.add(new WebParam("contentId", data.Guid));
        paramList.add(new WebParam("userId", SharedPreUtil.read("NetID")));
        request.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "GetReplyList", paramList, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String namespace, String methodName) {
                try {
                    Gson gson = new Gson();
                    // The response must be a JSON array; each element is converted back to a
                    // string and parsed by Gson into a Reply.
                    JSONArray jsonArray = new JSONArray(methodName);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Reply reply = gson.fromJson(jsonArray.getJSONObject(i).toString(), Reply.class);
                        replyList.add(reply);
                    }
                    // On the fetch path this is where the post body is first drawn, after replies
                    // arrive.
                    if (detail != null && detail.equals("false")) {
                        initData();
                    }
                } catch (JSONException e) {
                    makeToastLong("加载失败");
                    e.printStackTrace();
                }
                replayAdapter.notifyDataSetChanged();
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                }
                // With zero replies the header and view_content keep their current visibility.
                if (replyList.size() > 0) {
                    setReplyNum();
                }
            }

            @Override
            public void webserviceCallFailed(String namespace, String methodName) {
                initFailView();
            }

        });
    }

    /**
     * Only shows the toast and hides the loading view; hidden post sections stay hidden.
     */
    private void initFailView() {
        makeToastLong("加载失败");
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The four bottom-bar layouts all use this Activity as their listener and are told apart
        // by view id.
        switch (v.getId()) {
            case R.id.ll_reply://我要回复
                communicateUtil.setData(1,data.Guid,"","","");
                break;
            case R.id.ll_sc:
                communicateUtil.collection(data, new ResultBack() {
                    @Override
                    public void onResultBack(Object obj) {
                        // The flag is flipped only after the collect request reports success, then
                        // the controls and the returned result are updated.
                        data.collectioned = !data.collectioned;
                        setDataSatue();
                        setResult();
                    }
                });
                break;
            case R.id.ll_share:
                View v_bg = findViewById(R.id.rl_back);
                // The share link is formatted with this post's Guid, with the rl_back view passed
                // to the share helper.
                String link = String.format(Constants.address("http://203.0.113.10:9989/#/JiaoLiuDetail/%s"), data.Guid);
                wxShareUtils.shareCommun(this, v_bg,link,data.content);
                break;
            case R.id.ll_zc:
                communicateUtil.support(data.Guid,"1", new ResultBack() {
                    @Override
                    public void onResultBack(Object obj) {
                        // Example: support 5 with supported true becomes 4 with supported false.
                        if(data.supported==true){
                            data.support = data.support - 1;
                        }else{
                            data.support = data.support + 1;
                        }
                        data.supported = !data.supported;
                        setDataSatue();
                        setResult();
                    }
                });
                break;
        }
    }
}
