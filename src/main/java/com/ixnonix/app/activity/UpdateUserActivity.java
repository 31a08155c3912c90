/*
 * Lets the user edit the name, display name, phone and password of the user record passed in the
 * starting Intent, then send the changes to the "updateUserInfo" web service. On create, the
 * record is read into data and its values fill the fields. Tapping the update button checks the
 * input, asks for confirmation, and only then calls update(). Only when the server replies with
 * exactly "true" are the trimmed field values copied back into data, which is returned to the
 * caller with the original list position before the screen closes.
 */
package com.ixnonix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixnonix.app.R;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.MyUser;
import com.ixnonix.app.interfaces.PositiveButtonClick;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UpdateUserActivity extends BaseActivity {

    @BindView(R.id.tv_netid)
    TextView tvNetid;
    @BindView(R.id.tv_netname)
    EditText tvNetname;
    @BindView(R.id.tv_name)
    EditText tvName;
    @BindView(R.id.tv_tel)
    EditText tvTel;
    @BindView(R.id.tv_pass)
    EditText tvPass;
    /**
     * Record being edited, taken from the "MyUser" extra; it is read again when the request is
     * built and when the result is returned.
     */
    MyUser data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_user);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        data = (MyUser) getIntent().getSerializableExtra("MyUser");
        initTileView("修改测报员信息");
        // This transformation method shows the password characters as typed, so the current value
        // is visible in the field.
        tvPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        // The ID is only displayed in a TextView, so it cannot be edited, and the request always
        // targets the user the screen was opened with.
        tvNetid.setText(data.NetID);
        tvNetname.setText(data.NetName);
        tvName.setText(data.Name);
        tvTel.setText(data.TelPhone);
        tvPass.setText(data.PassWord);
    }


    @OnClick(R.id.btn_update)
    public void onViewClicked() {
        // Each value is trimmed, so a field holding only spaces counts as empty and blocks the
        // update.
        if (tvNetname.getText().toString().trim().equals("")
                || tvName.getText().toString().trim().equals("")
                || tvTel.getText().toString().trim().equals("")
                || tvPass.getText().toString().trim().equals("")) {
            makeToast("请填写完整的用户信息");
        } else {
            // The only phone check is length after trimming: a 10-character number is rejected,
            // while 11 or more characters pass, digits or not.
            if (tvTel.getText().toString().trim().length() < 11) {
                makeToast("请填写完正确的手机号");
                return;
            }
            // The request runs only after the positive button of the confirmation dialog is
            // pressed.
            showAlertDialog("提示", "确定修改?", "修改", R.color.base_color, new PositiveButtonClick() {
                @Override
                public void onClick() {
                    update();
                }
            });
        }
    }

    /**
     * The loading dialog opened here is closed in both web service callbacks.
     */
    private void update() {
        showDialog("加载中...");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("NetID", data.NetID); // 需要修改的用户id
            jsonObject.put("updateUser", SharedPreUtil.read("NetID")); // 修改的用户id
            jsonObject.put("NetName", tvNetname.getText().toString().trim());
            jsonObject.put("Name", tvName.getText().toString().trim());
            jsonObject.put("TelPhone", tvTel.getText().toString().trim());
            jsonObject.put("PassWord", tvPass.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The whole JSON object goes to the service as one string parameter named "strJson".
        List<WebParam> webParams = new ArrayList<>();
        webParams.add(new WebParam("strJson", jsonObject.toString()));
        WebServiceRequest webServiceRequest = new WebServiceRequest();
        webServiceRequest.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "updateUserInfo", webParams, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String methodName, String result) {
                dismissDialog();
                // Any other reply only closes the dialog, so data and the screen stay as they
                // were.
                if (result.equals("true")) {
                    // data is changed only after the server accepts the update, so the caller
                    // never gets values that were rejected.
                    data.NetName = tvNetname.getText().toString().trim();
                    data.Name = tvName.getText().toString().trim();
                    data.TelPhone = tvTel.getText().toString().trim();
                    data.PassWord = tvPass.getText().toString().trim();
                    makeToast("修改成功");
                    setResult();
                }
            }

            @Override
            public void webserviceCallFailed(String methodName, String result) {
                // On a transport failure the user gets a dialog that needs confirming, not a
                // toast.
                showSureDialog("修改失败");
                dismissDialog();
            }
        });
    }

    /**
     * Returns the updated record and the caller's list position (-1 if none was passed) with
     * RESULT_OK, so the caller can replace that row.
     */
    private void setResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("MyUser", data);
        bundle.putInt("position", getIntent().getIntExtra("position", -1));
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
