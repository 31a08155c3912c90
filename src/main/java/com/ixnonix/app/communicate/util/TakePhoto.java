/*
 * Manages a GridView of picked photos whose last entry is a placeholder Media that acts as the add
 * button. setData seeds the placeholder; tapping it offers camera or gallery, both launched with
 * startActivityForResult under Take_Photo_CODE. The host activity must pass the result Intent to
 * handle, which compresses the chosen image into the app's files directory and inserts a new Media
 * just before the placeholder. getPhotoList returns the entries without the placeholder.
 * upLoadMedia posts each Media on a background thread and messages a Handler once every item has
 * been tried.
 */
package com.ixnonix.app.communicate.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixnonix.app.R;
import com.ixnonix.app.activity.ShowPhotoActivity;
import com.ixnonix.app.adapter.TakePhotoAdapter;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.config.SysConfig;
import com.ixnonix.app.entity.Media;
import com.ixnonix.app.interfaces.ItemClick;
import com.ixnonix.app.util.FileUtil;
import com.ixnonix.app.util.HttpClient;
import com.ixnonix.app.util.LocationHelper;
import com.ixnonix.app.util.SharedPreUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class TakePhoto {

    private Activity activity;

    /**
     * Destination of the compressed copy; handle sets a fresh path before each handlePhoto call.
     */
    private String photoPath;
    /**
     * File the camera app writes into; set by takenPhoto and read back by handle.
     */
    private String cameraPath;
    /**
     * Second-resolution timestamp for file names, so two images saved within the same second get
     * the same name.
     */
    private final SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd_HHmmss");

    /**
     * Copied into the RecordID of each new Media.
     */
    public String uuid;

    SimpleDateFormat dfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // 照片数据
    private List<Media> pohtoList = new ArrayList<>();

    private TakePhotoAdapter takePhotoAdapter;

    // 照片GridView
    private GridView myGridView;

    /**
     * Request code for both camera and gallery intents; setData overwrites the 1001 default.
     */
    public int Take_Photo_CODE = 1001;


    // 拍照
    public final int camera = 1;

    // 相册
    public final int photo = 2;

    /**
     * Source of the pending result, set just before each intent launches and checked in handle.
     */
    public int takenType;


    public TakePhoto(Activity activity) {
        this.activity = activity;
    }

    // 初始化GidView
    public void setData(GridView myGridView, int takenCode, String uuid) {
        this.uuid = uuid;

        Take_Photo_CODE = takenCode;

        this.myGridView = myGridView;

        // Each call appends another placeholder, so calling setData twice leaves two in the list.
        pohtoList.add(new Media());

        takePhotoAdapter = new TakePhotoAdapter(activity, pohtoList, itemClick);

        this.myGridView.setAdapter(takePhotoAdapter);

        // 最后一项为添加按钮，点击弹出选择框
        this.myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // The last position is the placeholder, so it opens the source chooser; any other
                // position opens the viewer.
                if (position == pohtoList.size() - 1) {

                    select();

                } else {
                    // 点击查看图片
                    itemClick(position);
                }

            }
        });
    }

    // 图片单机查看
    private void itemClick(int position) {
        Intent intent = new Intent();
        ArrayList<String> imgPathList = new ArrayList<>();

        // The loop bound skips the placeholder, and only entries whose filelastname contains png
        // are passed on; currentPosition is the tapped item's index within that filtered list, so
        // the third png entry opens at 2.
        for (int i = 0; i < pohtoList.size() - 1; i++) {
            Media media = pohtoList.get(i);
            if (media.filelastname.contains("png")) {
                if (media.primaryId.equals(pohtoList.get(position).primaryId)) {
                    intent.putExtra("currentPosition", imgPathList.size());
                }

                imgPathList.add(media.photoPath);
            }
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("list", imgPathList);

        intent.putExtras(bundle);

        intent.setClass(activity, ShowPhotoActivity.class);
        activity.startActivity(intent);
    }


    // 删除图片
    ItemClick itemClick = new ItemClick() {
        @Override
        public void onItemClick(int position) {
            delete(position);
        }
    };

    /**
     * The position comes from the adapter's delete callback; the grid is refreshed right after
     * removal.
     */
    public void delete(int position) {
        pohtoList.remove(position);
        takePhotoAdapter.notifyDataSetChanged();
    }

    Dialog myDialog;

    /**
     * The chooser dialog is rebuilt on every tap, and each option dismisses it as part of starting
     * its intent.
     */
    private void select() {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.view_select_dialog_photo, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);

        myDialog = builder.create();
        myDialog.show();

        view.findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TakePhoto.this.takenPhoto();
                myDialog.dismiss();
            }
        });

        view.findViewById(R.id.tv_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before launching, so handle knows to read the gallery Uri from the result
                // Intent.
                takenType = photo;
                myDialog.dismiss();
                Intent intent1 = new Intent(Intent.ACTION_PICK);
                intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(intent1, Take_Photo_CODE);
            }
        });
    }


    // 拍照
    public void takenPhoto() {

        takenType = camera;
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

        // Creates the SysConfig.photo folder if it is missing, so the camera has somewhere to
        // write.
        File dir = new File(SysConfig.photo);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Named from a yyyyMMdd_HHmmss timestamp with a .png suffix.
        String saveName = sf.format(new Date()) + ".png";
        cameraPath = SysConfig.photo + File.separator + saveName;

        File toFile = new File(cameraPath);

        // 拍照图片
        Uri uri = null;
        // 适配7.0
        if (Build.VERSION.SDK_INT >= 24) {

            String uriString = activity.getPackageName() + ".fileprovider";

            uri = FileProvider.getUriForFile(activity, uriString, toFile);

        } else {
            uri = Uri.fromFile(toFile);
        }

        // EXTRA_OUTPUT makes the camera write the full image to cameraPath, which is why handle
        // reads the file rather than the result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, Take_Photo_CODE);

    }

    public void handle(Intent data) {

        String saveName = sf.format(new Date()) + ".png";
        // The compressed target goes in the app's private files directory and gets a new name per
        // result, kept apart from the camera file.
        photoPath = activity.getFilesDir() + File.separator + saveName;

        /** 相机 */
        if (takenType == camera) {
            // Camera results ignore data and read the file at cameraPath.
            handlePhoto(cameraPath);
        } else if (takenType == photo) {
            try
            {
                // 照片
                Uri selectedImage = data.getData();
                // The gallery Uri is resolved to a file path through the MediaStore DATA column,
                // and the image is used only if that file exists; any error, including a null data
                // Intent, is printed and the result is dropped.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = activity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                try {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

                    String imagePath = cursor.getString(columnIndex);
                    File destF = new File(imagePath);
                    if (destF.exists()) {
                        handlePhoto(imagePath);
                    }
                } finally {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    // 处理照片
    public void handlePhoto(String photoPath) {

        // compressImg writes from the source path into this.photoPath; a Media is added only if
        // that output file exists afterwards.
        FileUtil.compressImg(photoPath, this.photoPath);

        File photoFile = new File(this.photoPath);

        if (photoFile.exists()) {

            Media media = new Media();
            media.primaryId = UUID.randomUUID().toString();
            media.RecordID = uuid;
            media.filelastname = "png";
            media.phototime = dfTime.format(new Date());

            // Longitude goes to x and latitude to y, from LocationHelper's stored location; with
            // none, both keep their defaults.
            if(LocationHelper.location != null) {
                media.x = LocationHelper.location.getLongitude();
                media.y = LocationHelper.location.getLatitude();
            }

            media.photoPath = this.photoPath;

            // Inserted at size minus one so the placeholder stays last.
            pohtoList.add(pohtoList.size() - 1, media);
            takePhotoAdapter.notifyDataSetChanged();
        }

    }

    // 获取照片数据
    public List<Media> getPhotoList() {
        List<Media> list = new ArrayList<>();

        // With only the placeholder, or an empty list, an empty list is returned; otherwise a new
        // list without the last entry, so changing the result does not change the grid.
        if (pohtoList.size() > 1) {
            list.addAll(pohtoList);
            list.remove(list.size() - 1);
        }

        return list;
    }

    /**
     * Reset at the start of each upload run and updated from the worker thread.
     */
    public int sucessCount = 0;
    public int failCount = 0;


    //上传文件
    public void upLoadMedia(final Handler handler, final List<Media> list, final String tabName) {

        // Items are uploaded one at a time on a new thread, and message 1001 is sent once
        // successes plus failures equal list.size(); an empty list sends no message, and an
        // exception ends the loop without one.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                sucessCount = 0;
                failCount = 0;
                try {

                    String netID = SharedPreUtil.read("NetID");

                    for (Media media : list) {

                        // Each Media is tagged with tabName and the stored NetID before its file
                        // is posted.
                        media.TableName = tabName;
                        media.NetID = netID;

                        int code = HttpClient.postHttp(Constants.HTTP_PHOTO_ADDRESS, media.photoPath, media);

                        // Only HTTP 200 counts as success: three items returning 200, 500 and 200
                        // give 2 successes and 1 failure, and then message 1001 is sent.
                        if(code == HttpURLConnection.HTTP_OK) {
                            sucessCount++;
                        } else {
                            failCount++;
                        }

                        if ((sucessCount + failCount) == list.size()) {
                            handler.sendEmptyMessage(1001);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }
}
