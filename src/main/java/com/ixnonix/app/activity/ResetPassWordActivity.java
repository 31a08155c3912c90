/*
 * Lets a user reset a password by phone number and verification code. Tapping the send button
 * generates a code, sends it to the entered number through the SendCode web service, and starts a
 * 60-second countdown that locks the button. Tapping update checks the form against the fields
 * `code` and `mobile` saved by that send, maps the chosen role label to a number, and calls
 * UpdateUserPWD. A code must therefore be sent before an update can pass, and the request is made
 * with the number the code went to.
 */
package com.ixnonix.app.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.util.AlertDialogUtil;
import com.ixnonix.app.util.StrUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class ResetPassWordActivity extends BaseActivity implements View.OnClickListener {
    private TextView btnSendCode;
    private EditText newPassWord, surePassWord, editTextRole, editTextNumber, editTextCode;
    private Button buttonUpdate;
    private AlertDialogUtil alertDialogUtil;
    /**
     * Verification code generated by sendCode; update compares it, as a decimal string, with what
     * the user typed.
     */
    private int code;
    /**
     * Phone number the latest code was sent to, set in onClick and again in sendCode; update
     * rejects any other number.
     */
    private String mobile = "";

    private final String cebaoUser = "测报调查员";
    private final String jianyiUser = "检疫调查员";
    private final String cebaoLeaderUser = "测报管理员";
    private final String jianyiLeaderUser = "检疫管理员";
    /**
     * Labels offered by the role picker; update's switch maps each constant to "1" to "4", so
     * renaming a constant changes both the label and the match.
     */
    private String[] roles = new String[]{cebaoUser, jianyiUser, cebaoLeaderUser, jianyiLeaderUser};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pass_word);
        alertDialogUtil = new AlertDialogUtil(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so onTick and onFinish no longer touch the button after the activity
        // is gone.
        timer.cancel();
        super.onDestroy();
    }

    private void initView() {
        initTileView("修改密码");
        newPassWord = findViewById(R.id.et_password);
        surePassWord = findViewById(R.id.et_password_sure);
        editTextRole = findViewById(R.id.et_role);
        // The role field opens a picker dialog of `roles` instead of relying on typed text.
        editTextRole.setOnClickListener(this);
        buttonUpdate = findViewById(R.id.btn_update);
        editTextNumber = findViewById(R.id.et_number);
        editTextCode = findViewById(R.id.et_code);
        buttonUpdate.setOnClickListener(this);
        btnSendCode = findViewById(R.id.btn_send_code);
        btnSendCode.setOnClickListener(this);
    }

    /**
     * Validates the form in order (all filled, passwords equal, code matches, number matches) and
     * sends the request only when every check passes; each failure shows one toast and stops.
     */
    private void update() {
        String role = editTextRole.getText().toString().trim();
        String newPwd1 = newPassWord.getText().toString().trim();
        String newPwd2 = surePassWord.getText().toString().trim();
        // These locals shadow the fields, so `this.code` and `this.mobile` below mean the values
        // saved by sendCode.
        String mobile = editTextNumber.getText().toString().trim();
        String code = editTextCode.getText().toString().trim();
        if (role.equals("") || newPwd1.equals("") || newPwd2.equals("") || mobile.equals("") || code.equals("")) {
            makeToast("请填写信息");
            return;
        }
        if (!newPwd1.equals(newPwd2)) {
            makeToast("两次密码填写不一致,请重新填写");
        } else if (!code.equals(String.valueOf(this.code))) {
            makeToast("验证码错误");
        } else if (!mobile.equals(this.mobile)) {
            makeToast("手机号与验证不匹配");
        } else {
            String roleNum = "";
            // String constants work as case labels because they are final compile-time constants;
            // any other text leaves roleNum as "".
            switch (role) {
                case cebaoUser:
                    roleNum = "1";
                    break;
                case jianyiUser:
                    roleNum = "2";
                    break;
                case cebaoLeaderUser:
                    roleNum = "3";
                    break;
                case jianyiLeaderUser:
                    roleNum = "4";
                    break;
                default:
                    break;
            }
            // The progress dialog opens before the request, and both callbacks close it.
            showDialog("正在修改...");
            List<WebParam> params = new ArrayList<>();
            params.add(new WebParam("netID", ""));
            params.add(new WebParam("telphone", mobile));
            params.add(new WebParam("nUserType", roleNum));
            params.add(new WebParam("newpwd", newPwd1));
            new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "UpdateUserPWD", params, new WebServiceCallBack() {
                @Override
                public void webserviceCallSucess(String taskName, String info) {
                    dismissDialog();
                    // Defaults make a reply that is not JSON, or lacks "result", count as failure.
                    // If "result" parses but "message" is missing, the value already read is kept.
                    boolean result = false;
                    String message = "修改失败";
                    try {
                        JSONObject json = new JSONObject(info);
                        result = json.getBoolean("result");
                        message = json.getString("message");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // On success the screen closes. On failure the server's message appears in a
                    // confirm dialog.
                    if (result) {
                        makeToastLong("密码已修改");
                        finish();
                    } else {
                        showSureDialog(message);
                    }
                }

                @Override
                public void webserviceCallFailed(String taskName, String info) {
                    dismissDialog();
                    showSureDialog("修改失败");
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_update:
                update();
                break;
            case R.id.btn_send_code:
                mobile = editTextNumber.getText().toString().trim();
                // Only the length is checked, so any 11-character text such as "13800000000"
                // passes.
                if (mobile.length() != 11) {
                    makeToast("请输入正确的手机号");
                } else {
                    // The countdown starts before the request, so the button stays locked for 60 s
                    // even if sending fails.
                    timer.start();
                    sendCode();
                }
                break;
            case R.id.et_role:
                alertDialogUtil.showDialog(editTextRole, "选择角色", roles);
                break;
        }
    }

    protected static final int sendSuccess = 1001;
    protected static final int sendFail = 1002;


    // 倒计时
    CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division gives whole seconds. For example, 59500 ms left shows "59秒后重试".
            btnSendCode.setText(millisUntilFinished / 1000 + "秒后重试");
            // Keeping the button disabled stops a second send during the countdown, which would
            // replace `code`.
            btnSendCode.setEnabled(false);
            btnSendCode.setBackgroundResource(R.color.all_trans);
            // Context.getColor(int) exists from API 23; older versions resolve the color through
            // ContextCompat.
            if (Build.VERSION.SDK_INT >= 23) {
                btnSendCode.setTextColor(getColor(R.color.line_color));
            } else {
                btnSendCode.setTextColor(ContextCompat.getColor(ResetPassWordActivity.this, R.color.line_color));
            }

        }

        @Override
        public void onFinish() {
            // Re-enables the button and restores its normal look so a new code can be requested.
            btnSendCode.setEnabled(true);
            btnSendCode.setText("重新获取");
            btnSendCode.setBackgroundResource(R.drawable.box_base_color);
            if (Build.VERSION.SDK_INT >= 23) {
                btnSendCode.setTextColor(getColor(R.color.base_color));
            } else {
                btnSendCode.setTextColor(ContextCompat.getColor(ResetPassWordActivity.this, R.color.base_color));
            }
        }
    };


    //验证短信
    private void sendCode() {
        // Re-reads the field so `mobile` is exactly the number this code is sent to.
        mobile = editTextNumber.getText().toString().trim();
        // A new code is made on every send, so a code from an earlier send no longer matches.
        code = StrUtil.getCode();
        List<WebParam> params = new ArrayList<>();
        params.add(new WebParam("telphone", mobile));
        params.add(new WebParam("code", String.valueOf(code)));
        params.add(new WebParam("type", 1));
        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS(), "SendCode", params, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String taskName, String info) {
                // Only the exact reply text "true" counts as sent.
                if (info.equals("true")) {
                    makeToastLong("验证码已发送");
                } else {
                    makeToastLong("验证码发送失败");
                }
            }

            @Override
            public void webserviceCallFailed(String taskName, String info) {
                makeToastLong("验证码发送失败");
            }
        });
    }

    /**
     * Shows a toast for the sendSuccess or sendFail message codes and ignores any other code.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case sendSuccess:
                    makeToastLong("验证码已发送");
                    break;
                case sendFail:
                    makeToastLong("验证码发送失败");
                    break;
            }
        }
    };
}
