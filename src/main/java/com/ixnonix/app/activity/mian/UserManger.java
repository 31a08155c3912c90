/*
 * Drives the drawer of MainActivity. The constructor reads the user's name, role, type and NetID
 * from SharedPreUtil, wires the entries and loads the head image from the server. onClick opens
 * the screens, and a head tap runs selectHead, which starts the camera or gallery for a result on
 * the activity; a gallery result is handled by onActivityResult, and a camera photo is sent with
 * uploadImg. uploadImg posts headPath on a worker thread and handler reports the outcome on the UI
 * thread.
 */
package com.ixnonix.app.activity.mian;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixnonix.app.R;
import com.ixnonix.app.activity.AddVipMemberActivity;
import com.ixnonix.app.activity.GroupListActivity;
import com.ixnonix.app.activity.HelpActivity;
import com.ixnonix.app.activity.MainActivity;
import com.ixnonix.app.activity.MyCollectionctivity;
import com.ixnonix.app.activity.MyStatisticsActivity;
import com.ixnonix.app.activity.MyUserActivity;
import com.ixnonix.app.activity.SharePosterActivity;
import com.ixnonix.app.activity.UpdatePasswordActivity;
import com.ixnonix.app.activity.VersionActivity;
import com.ixnonix.app.communicate.MyMessageActivity;
import com.ixnonix.app.communicate.MyPublishActivity;
import com.ixnonix.app.communicate.MyReplyActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.config.SysConfig;
import com.ixnonix.app.entity.Media;
import com.ixnonix.app.util.FileUtil;
import com.ixnonix.app.util.HttpClient;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.util.Uri2PathUtil;
import com.ixnonix.app.widget.BadgeView;

import java.io.File;
import java.util.Date;

/**
 * 个人中心: the drawer of MainActivity. It shows the user's name, role and head image, the
 * my-messages dot and the unread chat count, and opens the personal-centre screens. A new head
 * image comes from the gallery (3001) or the camera (3002) and is uploaded as
 * /media/HeadImage/<NetID>.png.
 */
public class UserManger implements View.OnClickListener {

    private MainActivity activity;
    private DrawerLayout drawerLayout;
    private ImageView imageViewHead, imageViewPoint;
    private BadgeView badgeView;
    /**
     * One file serves the camera, the gallery copy, the upload and the image shown after a
     * successful upload.
     */
    private final String headPath = SysConfig.photo + File.separator + "head.png";
    /**
     * Each id here gets this class as click listener; iv_user_head is the head image itself.
     */
    private final int[] entries = {R.id.ll_my_message, R.id.ll_my_reply, R.id.ll_my_publish, R.id.ll_my_collection,
            R.id.ll_group_chat, R.id.ll_my_user, R.id.ll_my_statistics, R.id.ll_add_vip, R.id.ll_update_password,
            R.id.ll_help, R.id.ll_version, R.id.ll_share, R.id.iv_user_head};

    public UserManger(MainActivity activity) {
        this.activity = activity;
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        imageViewHead = (ImageView) activity.findViewById(R.id.iv_user_head);
        imageViewPoint = (ImageView) activity.findViewById(R.id.iv_message_point);
        badgeView = (BadgeView) activity.findViewById(R.id.bv_chat_count);
        ((TextView) activity.findViewById(R.id.tv_user_name)).setText(SharedPreUtil.read("Name"));
        ((TextView) activity.findViewById(R.id.tv_user_role)).setText(SharedPreUtil.read("roleName"));
        // 我的测报员 / 我的检疫员 is for the managers (types 3 and 4) only.
        String nUserType = SharedPreUtil.read("nUserType");
        // Type 3 or 4 shows the entry; 4 labels it 我的检疫员 and any other value 我的测报员.
        activity.findViewById(R.id.ll_my_user).setVisibility(
                nUserType.equals("3") || nUserType.equals("4") ? View.VISIBLE : View.GONE);
        ((TextView) activity.findViewById(R.id.tv_my_user)).setText(nUserType.equals("4") ? "我的检疫员" : "我的测报员");
        for (int id : entries) {
            activity.findViewById(id).setOnClickListener(this);
        }
        // The same address uploadImg posts to.
        loadHead(Constants.WEBSERVICE_ADDRESS() + "/media/HeadImage/" + SharedPreUtil.read("NetID") + ".png");
    }

    /**
     * model is either a URL string or a File.
     */
    private void loadHead(Object model) {
        // Caches are skipped, so a head image replaced at the same address is shown.
        Glide.with(activity).load(model).placeholder(R.mipmap.icon_user_head)
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageViewHead);
    }

    @Override
    public void onClick(View v) {
        // Repeated taps inside the activity's double-click window are ignored.
        if (activity.isDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.iv_user_head:
                selectHead();
                return;
            case R.id.ll_my_message:
                // Only this screen is started for a result, with request code
                // MainActivity.loadCum.
                activity.startActivityForResult(new Intent(activity, MyMessageActivity.class), MainActivity.loadCum);
                return;
        }
        // Each remaining id maps to one screen.
        Class<?> cls = null;
        switch (v.getId()) {
            case R.id.ll_my_reply: cls = MyReplyActivity.class; break;
            case R.id.ll_my_publish: cls = MyPublishActivity.class; break;
            case R.id.ll_my_collection: cls = MyCollectionctivity.class; break;
            case R.id.ll_group_chat: cls = GroupListActivity.class; break;
            case R.id.ll_my_user: cls = MyUserActivity.class; break;
            case R.id.ll_my_statistics: cls = MyStatisticsActivity.class; break;
            case R.id.ll_add_vip: cls = AddVipMemberActivity.class; break;
            case R.id.ll_update_password: cls = UpdatePasswordActivity.class; break;
            case R.id.ll_help: cls = HelpActivity.class; break;
            case R.id.ll_version: cls = VersionActivity.class; break;
            case R.id.ll_share: cls = SharePosterActivity.class; break;
        }
        activity.startActivity(new Intent(activity, cls));
    }

    /**
     * 选择头像: the camera writes headPath itself (3002); a gallery pick (3001) is copied there in
     * onActivityResult. The old file is removed first, so a cancelled choice uploads nothing.
     */
    private void selectHead() {
        // The photo folder must exist before the camera or the copy writes into it.
        new File(SysConfig.photo).mkdirs();
        new File(headPath).delete();
        View view = View.inflate(activity, R.layout.view_select_dialog_photo, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        dialog.show();
        view.findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Uri uri;
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(headPath));
                } else {
                    uri = Uri.fromFile(new File(headPath));
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // Lets the camera app write to that content URI.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.startActivityForResult(intent, 3002);
            }
        });
        view.findViewById(R.id.tv_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(intent, 3001);
            }
        });
    }

    /**
     * 相册选择的头像 (3001); data is null when the pick was cancelled.
     */
    public void onActivityResult(Intent data) {
        if (data == null || data.getData() == null)
            return;
        // If the picked image cannot be resolved to a path, nothing is copied or uploaded.
        String path = Uri2PathUtil.getRealPathFromUri(data.getData());
        if (path == null || path.equals(""))
            return;
        // Compresses the chosen image into headPath, then uploads it.
        FileUtil.compressImg(path, headPath);
        uploadImg();
    }

    /**
     * 上传头像: sends headPath, when there is one, as the user's head image.
     */
    public void uploadImg() {
        // A cancelled camera leaves no file, because selectHead deleted it beforehand.
        if (!new File(headPath).exists())
            return;
        activity.showDialog("正在上传...");
        // The network post runs off the UI thread; handler brings the result back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String netId = SharedPreUtil.read("NetID");
                Media media = new Media();
                media.primaryId = netId;
                media.NetID = netId;
                media.TableName = "HeadImage";
                media.filelastname = "png";
                media.phototime = activity.dfTime.format(new Date());
                media.photoPath = headPath;
                int code = HttpClient.postHttp(Constants.WEBSERVICE_ADDRESS() + "/media/HeadImage/" + netId + ".png", headPath, media);
                // Only HTTP 200 counts as success (1001); any other code gives 1002.
                handler.sendEmptyMessage(code == 200 ? 1001 : 1002);
            }
        }).start();
    }

    /**
     * Created on the thread that constructs this class, the one that looked up the views, so
     * handleMessage runs where views may be changed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            activity.dismissDialog();
            if (msg.what == 1001) {
                activity.makeToast("头像上传成功");
                // Shows the local file rather than the server copy.
                loadHead(new File(headPath));
            } else {
                activity.makeToast("头像上传失败");
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /**
     * 未读聊天消息数
     */
    public void showNewMassage() {
        int count = JMessageClient.getAllUnReadMsgCount();
        badgeView.setBadgeCount(count);
        // The badge is hidden at zero unread messages.
        badgeView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Closes the drawer if it is open; true when it was.
     */
    public boolean drawerLayoutShowing() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    /**
     * 我的消息 red dot
     */
    public void showPoint(boolean show) {
        imageViewPoint.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
