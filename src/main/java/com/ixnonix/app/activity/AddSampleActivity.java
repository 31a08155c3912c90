/*
 * Lets a user describe a pest or disease sample for a picture whose path arrives in the intent
 * extra "picturePath", then submits it as a multipart upload. Clicks route through onViewClicked:
 * the type field opens a two-choice dialog, the crop field opens a picker given the samplecrops
 * array, and submit runs checkValue before upload. upload fixes the coordinates and the numeric
 * type on the UI thread, then builds the form text and sends it from a new thread. That thread
 * reports back to the main thread through handler as message 1001 or 1002. handler then hides the
 * progress dialog and either finishes the activity or leaves the form open.
 */
package com.ixnonix.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.ixnonix.app.R;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.util.AlertDialogUtil;
import com.ixnonix.app.util.HttpClient;
import com.ixnonix.app.util.LocationHelper;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.util.StatusBarCompat;

import java.util.Date;

public class AddSampleActivity extends BaseActivity {

    /**
     * Set once in initView from the intent and reused as the file passed to the upload.
     */
    String picturePath;

    @BindView(R.id.view_top_bar)
    View viewTopBar;
    @BindView(R.id.iv_show)
    ImageView ivShow;
    @BindView(R.id.tv_plant)
    EditText tvPlant;
    @BindView(R.id.tv_place)
    EditText tvPlace;
    @BindView(R.id.tv_type)
    EditText tvType;
    @BindView(R.id.tv_description)
    TextView tvDescription;
    @BindView(R.id.tv_disname)
    EditText tvDisname;

    private AlertDialogUtil alertDialogUtil;
    /**
     * Loaded in onCreate before any click can reach onViewClicked, which passes it to the crop
     * picker.
     */
    String[] crops;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sample);
        StatusBarCompat.setStatusBar(this);
        // ButterKnife.bind must run after setContentView, since the binding looks views up in the
        // inflated layout, and before initView, which uses the bound fields.
        ButterKnife.bind(this);
        crops = getResources().getStringArray(R.array.samplecrops);
        alertDialogUtil = new AlertDialogUtil(this);
        initView();
    }

    private void initView() {
        // On API 19 and above the spacer view is stretched to the status bar height, so the
        // content below it begins past the bar; on older versions its declared height stays.
        if (Build.VERSION.SDK_INT >= 19) {
            int mStatusBarHeight = StatusBarCompat.getStatusBarHeight(this);
            ViewGroup.LayoutParams params = viewTopBar.getLayoutParams();
            params.height = mStatusBarHeight;
            viewTopBar.setLayoutParams(params);
        }
        picturePath = getIntent().getStringExtra("picturePath");
        Glide.with(this).load(picturePath).thumbnail(0.5f).placeholder(R.mipmap.icon_default).into(ivShow);
        // setCompoundDrawables draws with the bounds already set rather than the intrinsic size,
        // so the bounds must be set first; a drawable with a 48 by 48 minimum size is drawn at 24
        // by 24. The same drawable object serves both fields.
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_down);
        drawable.setBounds(0, 0, drawable.getMinimumWidth() / 2, drawable.getMinimumHeight() / 2);//设置边界
        tvType.setCompoundDrawables(null, null, drawable, null);//画在右边
        tvPlant.setCompoundDrawables(null, null, drawable, null);//画在右边
    }

    /**
     * One handler serves the back arrow, the type field, the crop field and the submit button,
     * dispatching on the clicked view's id.
     */
    @OnClick({R.id.iv_back, R.id.tv_type, R.id.submit, R.id.tv_plant})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_type:
                select();
                break;
            case R.id.tv_plant:
                alertDialogUtil.showDialog(tvPlant, "选择作物", crops);
                break;
            case R.id.submit:
                if(checkValue()){
                    upload();
                }
                break;
        }
    }

    /**
     * Returns false at the first failed rule after showing a toast. The crop is required only when
     * the type text is exactly the disease label, compared untrimmed. Disease name, type and place
     * must be non-blank in every case, while the description may be empty. For example, a pest
     * sample with no crop but with a name and place passes.
     */
    private boolean checkValue() {
        if(tvType.getText().toString().equals("病害") && tvPlant.getText().toString().trim().equals("")){
            makeToast("选择病害时请填写发病作物");
            return false;
        }
        if(tvDisname.getText().toString().trim().equals("") ||tvType.getText().toString().trim().equals("")||tvPlace.getText().toString().trim().equals("")){
            makeToast("请填写病虫害信息");
            return  false;
        }
        return true;
    }

    /**
     * Holds the most recent type dialog so both option listeners can dismiss it; each call to
     * select replaces it.
     */
    Dialog myDialog;

    /**
     * Reuses the photo-source dialog layout, relabelling its camera option as pest and its album
     * option as disease, so a tap writes one of those two labels into the type field.
     */
    private void select() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_select_dialog_photo, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        myDialog = builder.create();
        myDialog.show();
        TextView tv = view.findViewById(R.id.tv_camera);
        tv.setText("虫害");
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvType.setText("虫害");
                myDialog.dismiss();
            }
        });

        TextView tvAlbum = view.findViewById(R.id.tv_photo);
        tvAlbum.setText("病害");
        tvAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvType.setText("病害");
                myDialog.dismiss();
            }
        });
    }

    /**
     * Filled in by upload on the UI thread before the worker starts, then read inside it.
     */
    int DiscernType;
    double x;
    double y;

    private void upload() {
        showDialog("正在提交...");
        // With no known location, x and y keep their previous values, which are 0.0 on the first
        // submit.
        if (LocationHelper.location != null) {
            x = LocationHelper.location.getLongitude();
            y = LocationHelper.location.getLatitude();
        }
        // The disease label maps to 2 and any other type text, including the pest label, maps to
        // 1. The int is formatted with %s, so the part carries "2" or "1".
        if (tvType.getText().toString().equals("病害")) {
            DiscernType = 2;
        } else {
            DiscernType = 1;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each Txtof part closes with a boundary line ready for the next field, while
                // lastP ends with the closing boundary followed by two hyphens, so Description
                // must stay the final part.
                String boundary = "Boundary-b1ed-4060-99b9-fca7ff59c113";
                String Enter = "\r\n";
                String split = "\r\n--" + boundary + "\r\n";
                String Txtof = "Content-Disposition: form-data; name=\"%s\"" + Enter + Enter + "%s" + Enter + "--" + boundary + Enter;
                String lastP = "Content-Disposition: form-data; name=\"%s\"" + Enter + Enter + "%s" + Enter + "--" + boundary + "--";
                // The text begins with a boundary line and a text/plain content type, followed by
                // the fields in a fixed order.
                String header = split +
                        "Content-Type: text/plain" + Enter +
                        String.format(Txtof, "uploadType", "2") +
                        String.format(Txtof, "DateTime", dfTime.format(new Date())) +
                        String.format(Txtof, "UserId", SharedPreUtil.read("NetID")) +
                        String.format(Txtof, "X", String.valueOf(x)) +
                        String.format(Txtof, "Y", String.valueOf(y)) +
                        String.format(Txtof, "Crop", tvPlant.getText().toString().trim()) +
                        String.format(Txtof, "DiscernName", tvDisname.getText().toString().trim()) +
                        String.format(Txtof, "Place",tvPlace.getText().toString().trim() ) +
                        String.format(Txtof, "DiscernType", DiscernType) +
                        String.format(lastP, "Description",tvDescription.getText().toString().trim());
                // Only a return value of exactly 200 counts as success; any other value posts
                // 1002.
                if (HttpClient.uploadNomal(Constants.WEBSERVICE_ADDRESS() + Constants.FileDiscernHandler, picturePath, header) == 200) {
                    handler.sendEmptyMessage(1001);
                } else {
                    handler.sendEmptyMessage(1002);
                }
            }
        }).start();


    }

    /**
     * Built during activity construction on the main thread, so it is tied to the main looper and
     * its callback can touch views and finish the activity. Returning false lets the Handler's own
     * handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // The progress dialog shown at the start of upload is closed for both outcomes before
            // the toast.
            dismissDialog();
            switch (message.what) {
                case 1001:
                    makeToastLong("提交成功");
                    finish();
                    break;
                // On failure the activity stays open with the form intact, so the user can submit
                // again.
                case 1002:
                    makeToastLong("提交失败");
                    break;
            }
            return false;
        }
    });
}
