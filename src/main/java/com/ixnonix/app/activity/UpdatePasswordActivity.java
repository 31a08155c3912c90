/*
 * Changes the user's password after checking the form against an SMS code made on the device and
 * the password saved in preferences. The send-code button checks that the number is 11 characters
 * long, starts a 60-second countdown that disables the button, and sends a fresh random code
 * through SendCode with its own callback. The update button runs update, which checks the fields
 * in order and calls UpdateUserPWD through the base class. The success handler reads a JSON
 * "result" flag and, when it is true, saves the new password and closes. The code field is shared:
 * sendCode writes the last generated code, and update compares against it.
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
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.util.StrUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceActivity;
import com.ixnonix.app.webservice.WebServiceRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UpdatePasswordActivity extends WebServiceActivity implements
        View.OnClickListener {
    private EditText newPassWord;
    private EditText surePassWord;
    private EditText et_jpassword;
    private EditText editTextNumber;
    private EditText editTextCode;
    private Button buttonUpdate;
    private TextView btnSendCode;
    /**
     * Holds the last generated code. 0 means none has been sent yet, and update then rejects any
     * entry.
     */
    private int code;
    private String mobile = "";
    /**
     * These are the message codes that mHandler handles.
     */
    protected static final int sendSuccess = 1001;
    protected static final int sendFail = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops its ticks from touching the button after the activity is
        // destroyed.
        timer.cancel();
        super.onDestroy();
    }

    private void initView() {
        initTileView("修改密码");
        newPassWord = (EditText) findViewById(R.id.et_password);
        surePassWord = (EditText) findViewById(R.id.et_password_sure);
        buttonUpdate = (Button) findViewById(R.id.btn_update);
        et_jpassword = (EditText) findViewById(R.id.et_jpassword);
        editTextNumber = (EditText) findViewById(R.id.et_number);
        editTextCode = (EditText) findViewById(R.id.et_code);

        buttonUpdate.setOnClickListener(this);

        btnSendCode = (TextView) findViewById(R.id.btn_send_code);
        btnSendCode.setOnClickListener(this);
    }

    // 修改密码
    private void update() {
        String passWord = newPassWord.getText().toString().trim();
        String surePassword = surePassWord.getText().toString().trim();
        String jpassWord = et_jpassword.getText().toString().trim();
        String number = editTextNumber.getText().toString().trim();
        // This local variable hides the field, so the generated code is reached as this.code
        // below.
        String code = editTextCode.getText().toString().trim();
        // Only the first failing check shows a toast, in this order: empty password, mismatch,
        // code, old password. For example, "abc" and "abd" give the mismatch message even if the
        // code is also wrong.
        if (jpassWord.equals("") || passWord.equals("")
                || surePassword.equals("")) {
            makeToast("请填写密码");
        } else if (!passWord.equals(surePassword)) {
            makeToast("两次密码填写不一致,请重新填写");
        } else if (this.code == 0 || !code.equals(String.valueOf(this.code))) {
            makeToast("验证码错误,请重新填写");
        } else if (!SharedPreUtil.read("passWord")
                .equals(jpassWord)) {
            makeToast("旧密码错误,请重新填写");
        } else {
            showDialog("正在修改...");
            List<WebParam> list = new ArrayList<>();
            list.add(new WebParam("netID", SharedPreUtil.read("NetID")));
            list.add(new WebParam("newpwd", passWord));
            webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "UpdateUserPWD",
                    list);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_send_code:
                mobile = editTextNumber.getText().toString().trim();
                // Only the length is tested, so any 11-character trimmed entry passes.
                if (mobile.length() != 11) {
                    makeToast("请输入正确的手机号");
                } else {
                    // The countdown starts before the send, so the button stays disabled for 60
                    // seconds whatever the send result is.
                    timer.start();
                    sendCode();
                }
                break;
            case R.id.btn_update:
                update();
                break;
            default:
                break;
        }
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        mobile = editTextNumber.getText().toString().trim();
        // Each press makes a new code that replaces the previous one, so only the latest SMS code
        // is accepted.
        code = StrUtil.getCode();
        List<WebParam> list = new ArrayList<>();
        list.add(new WebParam("telphone", mobile));
        list.add(new WebParam("code", String.valueOf(code)));
        list.add(new WebParam("type", 1));
        WebServiceRequest webServiceRequest = new WebServiceRequest();
        // A separate request object with its own callback keeps this reply out of the activity's
        // webserviceCallSucess, which handles only the password update.
        webServiceRequest.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS(), "SendCode", list, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String method, String result) {
                // Only the exact reply "true" counts as sent.
                if (result.equals("true")) {
                    makeToastLong("验证码已发送");
                } else {
                    makeToastLong("验证码发送失败");
                }
            }

            @Override
            public void webserviceCallFailed(String method, String error) {
                makeToastLong("验证码发送失败");
            }
        });
    }

    /**
     * The timer runs for 60 seconds with a tick each second.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows the whole seconds left, so 45300 ms displays as 45.
            btnSendCode.setText(millisUntilFinished / 1000 + "秒后重试");
            btnSendCode.setEnabled(false);
            btnSendCode.setBackgroundResource(R.color.all_trans);
            // Context.getColor exists only from API 23, so older versions go through
            // ContextCompat.
            if (Build.VERSION.SDK_INT >= 23) {
                btnSendCode.setTextColor(getColor(R.color.line_color));
            } else {
                btnSendCode.setTextColor(ContextCompat.getColor(UpdatePasswordActivity.this,
                        R.color.line_color));
            }

        }

        @Override
        public void onFinish() {
            // This restores the enabled look and text so a new code can be requested.
            btnSendCode.setEnabled(true);
            btnSendCode.setText("重新获取");
            btnSendCode.setBackgroundResource(R.drawable.box_base_color);
            if (Build.VERSION.SDK_INT >= 23) {
                btnSendCode.setTextColor(getColor(R.color.base_color));
            } else {
                btnSendCode.setTextColor(ContextCompat.getColor(UpdatePasswordActivity.this, R.color.base_color));
            }
        }
    };

    /**
     * Turns sendSuccess and sendFail messages into toasts.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case sendSuccess:
                    makeToastLong("验证码已发送");
                    break;
                case sendFail:
                    makeToastLong("验证码发送失败");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * web服务请求成功,重写此方法 方法名method 返回值result
     */
    @Override
    protected void webserviceCallSucess(String method, String result) {
        boolean code = false;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing key or a reply that is not JSON leaves code false, which shows the failure
            // dialog.
            code = jsonObject.getBoolean("result");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (code) {
            // The new password is read again from the field when the reply arrives and is saved as
            // the local password for later old-password checks.
            String passWord = newPassWord.getText().toString().trim();
            makeToastLong("密码已修改");
            SharedPreUtil.save("passWord", passWord);
            finish();
        } else {
            showSureDialog("修改失败");
        }
    }

    /**
     * web服务请求失败,重写此方法
     */
    @Override
    protected void webserviceCallFailed(String method, String error) {
        showSureDialog("修改失败");
    }

}
