/*
 * Application class that, at startup, sets up multidex, the ArcGIS runtime client id, a shared
 * AsyncHttpClient, crash handling, WeChat API registration and JMessage IM. It also keeps the
 * application context for static access.
 */
package com.ixnonix.app.base;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import cn.jpush.im.android.api.JMessageClient;

import com.esri.android.runtime.ArcGISRuntime;
import com.ixnonix.app.util.AsyncHttpClientUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vorlonsoft.android.http.AsyncHttpClient;

/**
 * Application
 * <pre>
 * @see MultiDexApplication
 * </pre>
 */
public class App extends MultiDexApplication {

    static Context mContext;

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs here, before onCreate, so that classes in secondary dex files can
        // be loaded by later startup code.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ArcGISRuntime.setClientId("YOUR_ARCGIS_CLIENT_ID");
        // Stored before the helpers below are set up, so App.context() returns it from this point
        // on.
        mContext = getApplicationContext();
        initClient();
        CrashHandler.getInstance().init(this);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        JMessageClient.init(this);//极光IM
    }

    private void initClient() {
        AsyncHttpClient client = new AsyncHttpClient();
        AsyncHttpClientUtil.initClient(client);
    }

    /**
     * Returns null if called before onCreate has set mContext.
     */
    public static synchronized App context() {
        return (App) mContext;
    }
}
