/*
 * Receives the results WeChat returns after a share request and closes itself once a send-message
 * response arrives. onCreate builds an API handle with WxShareUtils.AppID and passes the launching
 * intent to it; onNewIntent does the same for intents delivered to an existing instance, so in
 * both paths the SDK calls back onReq or onResp on this activity.
 */
package com.ixnonix.app.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.ixnonix.app.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 创建WXEntryActivity用于接收分享结果的回调
 * */
public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    /**
     * Created in onCreate, so onNewIntent relies on onCreate having run first.
     */
    private IWXAPI wxapi;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest delivery.
        setIntent(intent);
        wxapi.handleIntent(intent, this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        wxapi = WXAPIFactory.createWXAPI(this, WxShareUtils.AppID);
        wxapi.handleIntent(getIntent(), this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq baseReq) {
    }

    /**
     * 发送到微信请求的响应结果
     * */
    @Override
    public void onResp(BaseResp baseResp) {
        // Type 2 is the SDK's send-message-to-WeChat command; both branches finish on it and only
        // a non-zero errCode is logged. Responses of any other type leave the activity open.
        if (baseResp.errCode != 0) {
            if(baseResp.getType() == 2) {
                Log.i("WXEntryActivity", ">>>errCode = " + baseResp.errCode);
                finish();
            }
        }else{
            if(baseResp.getType() == 2){
                finish();
            }
        }
    }
}
