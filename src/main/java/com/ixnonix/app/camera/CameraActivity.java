/*
 * Runs one photo capture round trip. onCreate creates the photo folder, picks a file path from the
 * current time and starts the camera with that file as output; onActivityResult hands the path to
 * AddSampleActivity if the shot succeeded. The path is saved with the instance state, so if the
 * system recreates this screen while the camera is open, the path is restored and the camera is
 * not started a second time.
 */
package com.ixnonix.app.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.ixnonix.app.activity.AddSampleActivity;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.config.SysConfig;

import java.io.File;
import java.util.Date;

/**
 * 拍照采样: takes one photo with the system camera into SysConfig.photo and hands it to
 * AddSampleActivity. A cancelled capture just closes the screen.
 */
public class CameraActivity extends BaseActivity {

    /**
     * Request code that matches the result to the capture started in onCreate.
     */
    private final int takePhoto = 1001;
    private String picturePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation only the path is restored; the capture already running delivers its result
        // to onActivityResult.
        if (savedInstanceState != null && savedInstanceState.getString("picturePath") != null) {
            picturePath = savedInstanceState.getString("picturePath");
            return;
        }
        File dir = new File(SysConfig.photo);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        picturePath = SysConfig.photo + File.separator + sf.format(new Date()) + ".png";
        File file = new File(picturePath);
        Uri uri;
        // 适配7.0
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // These flags let the camera app write to the content uri and read it.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, takePhoto);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("picturePath", picturePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checking that the file exists guards against a camera that reports success without
        // writing to EXTRA_OUTPUT.
        if (requestCode == takePhoto && resultCode == RESULT_OK && new File(picturePath).exists()) {
            Intent intent = new Intent(this, AddSampleActivity.class);
            intent.putExtra("picturePath", picturePath);
            startActivity(intent);
        }
        // Finishing after startActivity takes this screen off the back stack, so going back from
        // AddSampleActivity does not return here.
        finish();
    }
}
