/*
 * Shows the same share sheet as the image poster but shares a web page link to WeChat with a
 * title, description and thumbnail. showPopupWindow or shareCommun stores the page data and opens
 * the popup; a tap on chat or timeline sets scene and calls getShareBitmap. If a thumbnail is
 * already held, shareWeb runs at once; otherwise a worker thread downloads imgUrl and posts
 * message 1001 to handler, which fills in a default icon and calls shareWeb on the handler's
 * thread. The bitmap field is written by that worker and read afterwards by the handler.
 */
package com.ixnonix.app.wxapi;

import com.ixnonix.app.config.Constants;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.ixnonix.app.R;
import com.ixnonix.app.base.BaseActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class WxShareUtils {
    public static final String AppID="YOUR_WX_APP_ID";
    public static final String notityWeb=Constants.address("http://203.0.113.10:9989/#/NoticeDetail/%s");

    public static final String comDetailWeb=Constants.address("http://203.0.113.10:9989/#/JiaoLiuDetail/%s");
    /**
     * 分享弹出框
     */
    private PopupWindow mPopWindow;

    private Activity activity;

    private View popView;

    // 分享的url
    private String webUrl;
    // 分享的标题
    private String title;
    // 分享的描述
    private String content;
    //分享缩略图
    private Bitmap bitmap;
    /**
     * Address of the thumbnail to download; an empty value skips the download and the default icon
     * is used.
     */
    private String imgUrl;

    // 分享相关的动作
    private int scene;

    /**
     * Values copied into scene: 0 for the chat target and 1 for the Moments timeline.
     */
    int wxScene = 0;
    int pyqScene = 1;

    /**
     * 分享弹出框点击事件
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_wx:
                    scene = wxScene;
                    mPopWindow.dismiss();
                    getShareBitmap();
                    break;
                case R.id.iv_pyq:
                    scene = pyqScene;
                    mPopWindow.dismiss();
                    getShareBitmap();
                    break;

                case R.id.btn_cancel:
                case R.id.share_view:
                    mPopWindow.dismiss();
                    break;
            }
        }
    };


    public void showPopupWindow(Activity aty, View view, String url, String tit, String cont,String imgUrl) {
        this.activity = aty;
        this.popView = view;
        this.webUrl = url;
        this.title = tit;
        this.content = cont;
        this.imgUrl=imgUrl;
        // Clearing bitmap makes the next tap download imgUrl rather than reuse a thumbnail from an
        // earlier share.
        this.bitmap=null;

        initPopWindow();
    }

    /**
     * 显示分享弹框
     * @param activity
     * @param view
     * @param url
     * @param tit
     */
    public void shareCommun(Activity activity, View view, String url, String tit) {
        this.activity = activity;
        this.popView = view;
        this.webUrl = url;
        this.title = tit;
        // The description is fixed, and the launcher icon scaled to 250x250 becomes the thumbnail,
        // so taps go straight to shareWeb without a download.
        this.content = "来自病虫害调查在线交流";

        Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_share_launcher);
        if (bmp != null) {
            bitmap = Bitmap.createScaledBitmap(bmp, 250, 250, true);
            bmp.recycle();
        }
        initPopWindow();
    }
    private void initPopWindow() {
        View contentView = View.inflate(activity, R.layout.view_share, null);

        // 设置弹窗内可点击
        mPopWindow = new PopupWindow(contentView, MATCH_PARENT, MATCH_PARENT, true);

        // 事件设置
        contentView.findViewById(R.id.iv_wx).setOnClickListener(clickListener);//分享微信
        contentView.findViewById(R.id.iv_pyq).setOnClickListener(clickListener);//分享朋友圈
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(clickListener);
        contentView.findViewById(R.id.share_view).setOnClickListener(clickListener);

        mPopWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
    }

    private void getShareBitmap() {
        if(bitmap!=null){
            shareWeb();
        }else{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!TextUtils.isEmpty(imgUrl)) {
                            // get() blocks this worker thread until Glide has fetched the image to
                            // a file; a failure throws and is only printed below.
                            File img= Glide.with(activity).load(imgUrl).downloadOnly(120,120).get();
                            if(img.exists()){
                                Bitmap bmp = BitmapFactory.decodeFile(img.getAbsolutePath());
                                if (bmp != null) {
                                    // The decoded image is scaled to 90x90 for the thumbnail, then
                                    // the full-size source is recycled.
                                    bitmap = Bitmap.createScaledBitmap(bmp, 90, 90, true);
                                    bmp.recycle();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sent whether or not the download worked, so the share always continues; a
                    // null bitmap is replaced by the handler.
                    handler.sendEmptyMessage(1001);
                }
            }).start();
        }
    }

    /**
     * Built with the callback-only constructor, so it delivers on the looper of the thread that
     * creates this WxShareUtils; 1001 is the only message it acts on, and it returns false for
     * every message.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what==1001){
                if(bitmap==null){
                    bitmap= BitmapFactory.decodeResource(activity.getResources(), R.mipmap.icon_default);
                }
                shareWeb();
            }
            return false;
        }
    });

    public void shareWeb() {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, AppID);
        // Stops with a toast when WeChat is not installed; activity must be a BaseActivity here or
        // the cast throws.
        if (!wxapi.isWXAppInstalled()) {
            ((BaseActivity) activity).makeToast("您还没有安装微信");
            return;
        }
        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        // 填写网页的url
        webpage.webpageUrl = webUrl;
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // 填写网页标题、描述、位图
        msg.title = title;
        // content must be non-null. Longer text is cut to its first 100 characters plus "...", so
        // a 150-character text becomes 103 characters, and the cut text is written back to the
        // field.
        if (content.length() > 100)
            content = content.substring(0, 100) + "...";
        msg.description = content;
        msg.setThumbImage(bitmap);
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // transaction字段用于唯一标识一个请求
        req.transaction = "webpage";
        req.message = msg;
        // 0 or 1 as set by the last tap in the share sheet.
        req.scene = scene;
        // 向微信发送请求
        wxapi.sendReq(req);
    }

}
