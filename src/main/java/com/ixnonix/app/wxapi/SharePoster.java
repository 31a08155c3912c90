/*
 * Shows a full-screen share sheet at the bottom of an activity and, when the chat or timeline icon
 * is tapped, sends a local image file to WeChat. showPopupWindow stores the activity and image
 * path, finds the ll_share anchor and inflates view_share. The shared click listener records the
 * chosen scene, dismisses the popup and calls shareMedia, which reads the stored path.
 * showPopupWindow must run before any tap so that activity and mPopWindow are set.
 */
package com.ixnonix.app.wxapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.ixnonix.app.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class SharePoster {


    /**
     * Registered application id passed to WXAPIFactory each time a share request is built.
     */
    final String AppID="YOUR_WX_APP_ID";
    /**
     * 分享弹出框
     */
    private PopupWindow mPopWindow;

    private Activity activity;
    int type;

    private View popView;

    // 分享的url
    private String webUrl;
    // 分享的标题
    private String title;
    // 分享的描述
    private String content;
    // 分享相关的动作
    private int scene;

    /**
     * Values copied into scene: 0 for the WeChat chat target and 1 for the Moments timeline,
     * matching the SDK's session and timeline scene constants.
     */
    int wxScene = 0;
    int pyqScene = 1;
    String imgPath="";

    /**
     * 分享弹出框点击事件
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel and taps on the background view only close the popup; any other id is
            // ignored.
            switch (v.getId()) {
                case R.id.iv_wx:
                    scene = wxScene;
                    mPopWindow.dismiss();
                    shareMedia();
                    break;
                case R.id.iv_pyq:
                    scene = pyqScene;
                    mPopWindow.dismiss();
                    shareMedia();
                    break;

                case R.id.btn_cancel:
                case R.id.share_view:
                    mPopWindow.dismiss();
                    break;
            }
        }
    };


    public void showPopupWindow(Activity activity,String imgPath) {
        this.imgPath=imgPath;
        this.activity = activity;
        // The anchor is looked up in the calling activity's own layout, so that activity must
        // contain a view with id ll_share.
        popView = activity.findViewById(R.id.ll_share);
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


    /**
     * 分享图片
     */
    public void shareMedia() {
        Bitmap mediaBitmap = null;
        // A missing or unreadable file, or one that does not decode as an image, leaves
        // mediaBitmap null; the exception is only printed.
        try (FileInputStream fiss= new FileInputStream(imgPath)) {
            mediaBitmap = BitmapFactory.decodeStream(fiss);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mediaBitmap == null)
        {
            // Fallback so a share still goes out with the bundled default image when the file
            // could not be used.
            mediaBitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.icon_default_image);
        }

        IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, AppID);

        WXImageObject imageObject = new WXImageObject(mediaBitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        //这里是设置缩略图的
        Bitmap thumbBmp = Bitmap.createScaledBitmap(mediaBitmap, 50, 50, true);
        // Recycling comes after the 50x50 thumbnail is scaled, because createScaledBitmap needs
        // the source pixels.
        mediaBitmap.recycle();
        msg.setThumbImage(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img";
        req.message = msg;
        // scene holds whatever the last tap chose; if shareMedia is called before any tap it is 0.
        req.scene = scene;
        req.userOpenId = AppID;
        wxapi.sendReq(req);
    }

}
