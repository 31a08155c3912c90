/*
 * Lets the user write a text post, attach photos through TakePhoto, and send it to the
 * AddCommunicate web-service method. Pressing submit first copies the photo paths into addData. If
 * there are photos, it uploads them, and the handler calls submit only when the upload reports no
 * failures; with no photos it calls submit at once. submit fills addData and posts a JSON form of
 * it. On a "true" reply, addData goes back to the caller as the activity result and the screen
 * finishes. The submit button stays disabled for the whole round trip and is re-enabled on every
 * failure path.
 */
package com.ixnonix.app.communicate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnonix.app.R;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.communicate.entity.Communicate;
import com.ixnonix.app.communicate.util.TakePhoto;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.Media;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;
import com.ixnonix.app.widget.MyGridView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCommunicateActivity extends BaseActivity implements View.OnClickListener {

    private EditText editTextTitle;
    private Button buttonSubmit;
    private MyGridView gridView;
    /**
     * Serves as both the request code under which TakePhoto results arrive in onActivityResult and
     * the message what that the handler waits for after an upload.
     */
    private final int takePhotoCode = 1001;
    private WebServiceRequest webServiceRequest;
    /**
     * Created once per screen; the same value is given to TakePhoto in initView and later sent as
     * Guid, so pressing submit again after a failure reuses it.
     */
    private String uuid;
    private TakePhoto takePhoto;
    /**
     * Filled in stages, imgList on click and the other fields in submit, then returned whole to
     * the caller.
     */
    private Communicate addData = new Communicate();

    // Called once the photo upload has finished
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == takePhotoCode) {
                // Any failed photo stops the post, so the text is not sent; pressing submit again
                // uploads every current photo again.
                if (takePhoto.failCount > 0) {
                    showSureDialog("提交失败");
                    dismissDialog();
                    buttonSubmit.setEnabled(true);
                } else {
                    submit();
                }

            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_communicate);
        initView();
    }

    private void initView() {
        initTileView("在线发布");
        gridView = findViewById(R.id.grid_view);
        takePhoto = new TakePhoto(this);
        uuid = UUID.randomUUID().toString();
        takePhoto.setData(gridView, takePhotoCode, uuid);
        webServiceRequest = new WebServiceRequest();
        buttonSubmit = findViewById(R.id.btn_submit);
        buttonSubmit.setOnClickListener(this);
        editTextTitle = findViewById(R.id.et_title);
        editTextTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // All whitespace is removed, not just the ends, so a title made only of spaces or
                // newlines leaves the button disabled.
                String title = editTextTitle.getText().toString();
                title = title.replaceAll("\\s+", "");
                if (title.equals("")) {
                    buttonSubmit.setEnabled(false);
                } else {
                    buttonSubmit.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so cancelled results also reach TakePhoto.handle.
        if (requestCode == takePhotoCode) {
            takePhoto.handle(data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                hideSoftInput();
                showDialog("正在提交...");
                // Disabled before any network work so that a second tap cannot start a second
                // upload or post.
                buttonSubmit.setEnabled(false);
                List<Media> photoList = takePhoto.getPhotoList();
                // Rebuilt on every tap, so a retry after a failure does not duplicate paths.
                addData.imgList = new ArrayList<>();
                for (Media m : photoList) {
                    addData.imgList.add(m.photoPath);
                }
                if (photoList.size() > 0) {
                    takePhoto.upLoadMedia(handler, photoList, "TB_CommunicateContent");
                } else {
                    submit();
                }
                break;
        }
    }

    /**
     * Runs directly from onClick or from the handler after a clean upload. The content sent is the
     * whitespace-stripped title, so "hello world" becomes "helloworld".
     */
    private void submit() {
        String title = editTextTitle.getText().toString();
        title = title.replaceAll("\\s+", "");
        addData.Guid = uuid;
        addData.content = title;
        addData.datetime = dfTime.format(new Date());
        addData.userID = SharedPreUtil.read("NetID");
        addData.userName = SharedPreUtil.read("Name");

        JSONObject errorJson = new JSONObject();
        try {
            errorJson.put("Guid", uuid);
            errorJson.put("content", title);
            errorJson.put("datetime", addData.datetime);
            errorJson.put("userID", SharedPreUtil.read("NetID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<WebParam> webParams = new ArrayList<>();
        webParams.add(new WebParam("strJson", errorJson.toString()));
        webParams.add(new WebParam("check", "true"));
        webServiceRequest.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS,
                "AddCommunicate",
                webParams, new WebServiceCallBack() {
                    @Override
                    public void webserviceCallSucess(String method, String result) {
                        dismissDialog();
                        buttonSubmit.setEnabled(true);
                        // Only the exact string "true" counts as success; any other reply is a
                        // failure that may carry a server message.
                        if (result.equals("true")) {
                            makeToastLong("提交成功");
                            setResult();

                        } else {
                            String checkResult = "";
                            try {
                                // A reply such as {"checkResult":"..."} has that value shown in a
                                // dialog. A reply without the key, or one that is not valid JSON,
                                // falls back to the generic failure toast.
                                if (result.contains("checkResult")) {
                                    JSONObject jsonObject = new JSONObject(result);
                                    checkResult = jsonObject.getString("checkResult");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (!checkResult.equals("")) {
                                showSureDialog(checkResult);
                            } else {
                                makeToastLong("提交失败");
                            }
                        }
                    }

                    @Override
                    public void webserviceCallFailed(String method, String error) {
                        dismissDialog();
                        buttonSubmit.setEnabled(true);
                        makeToastLong("提交失败");
                    }
                });
    }

    /**
     * Returns addData under the key "Communicate" with RESULT_OK; CommunicateActivity reads it
     * under its addCommu request code and inserts it at the top of its list.
     */
    private void setResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Communicate", addData);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

}
