/*
 * Drives the comment and reply input popup for an activity that is cast to BaseActivity, and also
 * sends collect and support requests. setData stores the target ids and opens a full-screen
 * PopupWindow anchored to the activity's rl_back view, and a text watcher keeps send disabled
 * while the input is blank. Sending strips all whitespace, builds a Reply plus a JSON payload, and
 * calls the AddCommunicateReply web method. On an exact "true" the popup closes and addReply
 * either hands the Reply to a detail activity or bumps the count at the stored position in a list
 * activity. collection and support each post their own JSON and report success through a
 * ResultBack.
 */
package com.ixnonix.app.communicate.util;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ixnonix.app.R;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.communicate.CommunicateActivity;
import com.ixnonix.app.communicate.CommunicateDetailActivity;
import com.ixnonix.app.communicate.entity.Communicate;
import com.ixnonix.app.communicate.entity.Reply;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.interfaces.ResultBack;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunicateUtil {

    /**
     * Host screen, cast to BaseActivity for dialogs, toasts and its dfTime formatter, and checked
     * against the two communicate activity types in addReply.
     */
    private Activity activity;

    private View view;

    /**
     * Replaced on every showPopupWindow call; the send and close handlers read this field, so they
     * dismiss whichever popup is current.
     */
    private PopupWindow mPopWindow;

    /**
     * 类型 1发评论   2回复评论
     */
    private int type;

    // 选中内容位置
    private int position;

    //内容id
    private String contentid;
    /**
     * Sent under the key commentName in the reply JSON.
     */
    private String replyId;
    /**
     * Shown in the hint when type is not 1, and copied into the local Reply built in sendReply.
     */
    private String replyName;
    /**
     * Sent under the key commentUserid in the reply JSON.
     */
    private String replyUserid;

    /**
     * Popup anchor, looked up once in the constructor, so the activity layout must contain
     * rl_back.
     */
    private View showPopView;

    private Button buttonSend;

    private EditText editTextReply;

    /**
     * Used only for replies; collection and support each create a fresh WebServiceRequest per
     * call.
     */
    WebServiceRequest request = new WebServiceRequest();

    /**
     * Resolves the anchor through findViewById, so it must run after the activity's content view
     * is set.
     */
    public CommunicateUtil(Activity activity) {
        this.activity = activity;

        showPopView = activity.findViewById(R.id.rl_back);
    }

    /**
     * Index later passed to CommunicateActivity.addReply; set it before setData when replying from
     * the list screen.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    //设置数据
    public void setData(int type, String contentid, String replyId, String replyName, String replyUserid) {
        // Type 1 means a new comment and any other value means a reply, which only changes the
        // hint; the ids are kept for the payload in sendReply.
        this.type = type;
        this.contentid = contentid;
        this.replyId = replyId;
        this.replyName = replyName;
        this.replyUserid = replyUserid;

        // Opens a popup immediately, so every setData call shows a new one.
        showPopupWindow();
    }

    /**
     * Inflates a fresh layout each time, so editTextReply and buttonSend always point at the
     * newest popup; -1 is MATCH_PARENT and true makes it focusable so the EditText can take input.
     */
    public void showPopupWindow() {
        view = View.inflate(activity, R.layout.input_reply_dialog, null);
        mPopWindow = new PopupWindow(view, -1, -1, true);
        initPopupWindow();//设置popupwindow
        mPopWindow.showAtLocation(showPopView, Gravity.BOTTOM, 0, 0);//设置popupwindow的位置

        showSoftInput();
    }

    // 显示软件盘
    private void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so it is only called when the activity reports
        // no focused view.
        if(activity.getCurrentFocus() == null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // 隐藏软键盘
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // A focused view supplies the window token; with nothing focused the keyboard is left as
        // it is.
        if (activity.getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                            .getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }


    private void initPopupWindow() {
        editTextReply = view.findViewById(R.id.et_reply);
        // Type 1 gets a plain comment hint; any other type gets a hint naming replyName after an
        // @.
        if (type == 1) {
            editTextReply.setHint("写评论");
        } else {
            editTextReply.setHint("回复@" + replyName);
        }

        // 输入框监听
        editTextReply.addTextChangedListener(new TextSwitcher());

        buttonSend = view.findViewById(R.id.btn_send);
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the keyboard while the EditText still holds focus, so hideSoftInput finds
                // a window token before the request starts.
                hideSoftInput();

                sendReply();
            }
        });

        // 关闭
        view.findViewById(R.id.reply_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping reply_view hides the keyboard and dismisses the popup without sending
                // anything.
                hideSoftInput();

                mPopWindow.dismiss();
            }
        });
    }

    /**
     * Reply built by the latest sendReply; addReply hands this same object to the detail activity
     * once the server accepts it.
     */
    Reply replyData;

    // 发送评论
    private void sendReply() {

        ((BaseActivity) activity).showDialog("正在发送...");

        String reply = editTextReply.getText().toString();

        // 去空格回车
        reply = reply.replaceAll("\\s+", "");

        JSONObject object = new JSONObject();
        try {

            // Local copy of what is sent, using the NetID and Name stored in shared preferences,
            // kept for addReply.
            replyData = new Reply();
            replyData.Guid = UUID.randomUUID().toString();
            replyData.contentid = contentid;
            replyData.content = reply;
            replyData.datetime = ((BaseActivity)activity).dfTime.format(new Date());
            replyData.userid = SharedPreUtil.read("NetID");
            replyData.name = SharedPreUtil.read("Name");
            replyData.replyName = replyName;

            // The payload puts the user's NetID under userName, and replyId and replyUserid under
            // commentName and commentUserid; the display name and replyName are not sent.
            object.put("Guid", replyData.Guid);
            object.put("contentid", replyData.contentid);
            object.put("content", replyData.content);
            object.put("datetime", replyData.datetime);
            object.put("userName", replyData.userid);
            object.put("commentName", replyId);
            object.put("commentUserid", replyUserid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<WebParam> params = new ArrayList<>();
        // The JSON travels as the strJson parameter, alongside a check parameter set to the string
        // true.
        params.add(new WebParam("strJson", object.toString()));
        params.add(new WebParam("check", "true"));
        request.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "AddCommunicateReply", params,
                new WebServiceCallBack() {
                    @Override
                    public void webserviceCallSucess(String tag, String result) {
                        ((BaseActivity) activity).dismissDialog();

                        // Only a body exactly equal to true counts as success; anything else is
                        // searched for a checkResult message.
                        if (result.equals("true")) {

                            mPopWindow.dismiss();

                            addReply();
                        } else {
                            String check = "";
                            try {
                                // A checkResult field is parsed and shown in a confirm dialog with
                                // the popup left open; a body that fails to parse leaves check
                                // empty and falls to the generic failure.
                                if (result.contains("checkResult")) {
                                    JSONObject object = new JSONObject(result);
                                    check = object.getString("checkResult");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (!check.equals("")) {
                                ((BaseActivity) activity).showSureDialog(check);
                            } else {
                                // Any other response closes the popup and shows a long failure
                                // toast.
                                mPopWindow.dismiss();
                                ((BaseActivity) activity).makeToastLong("发送失败");
                            }
                        }
                    }

                    @Override
                    public void webserviceCallFailed(String tag, String message) {

                        // A failed call closes the popup, so the typed text is dropped along with
                        // it.
                        mPopWindow.dismiss();

                        ((BaseActivity) activity).dismissDialog();
                        ((BaseActivity) activity).makeToastLong("发送失败");
                    }
                });
    }

    //新增评论
    private void addReply() {

        // The two instanceof checks are independent; an activity of neither type gets no local
        // update.
        if (activity instanceof CommunicateDetailActivity) {
            ((CommunicateDetailActivity) activity).addReplyData(replyData);
            ((CommunicateDetailActivity) activity).addReplyCount();
        }

        if (activity instanceof CommunicateActivity) {
            ((CommunicateActivity) activity).addReply(position);
        }
    }

    //收藏
    public void collection(final Communicate communicate, final ResultBack resultBack) {
        // Either branch sends the same Collection request; the collectioned flag is read again in
        // the callback only to pick the toast.
        if (communicate.collectioned) {
            // 取消收藏
            startCollection(communicate, resultBack);
        } else {
            // 收藏

           startCollection(communicate, resultBack);

        }
    }

    /**
     * Posts a new record id, the user NetID, the item Guid as RecordID, Type 1 and the current
     * time to the Collection method.
     */
    private void startCollection(final Communicate communicate, final ResultBack resultBack) {
        // 收藏参数

        JSONObject object = new JSONObject();
        try {

            object.put("Guid", UUID.randomUUID().toString());
            object.put("NetID", SharedPreUtil.read("NetID"));
            object.put("RecordID", communicate.Guid);
            object.put("Type", 1);
            object.put("CreateTime", ((BaseActivity) activity).dfTime.format(new Date()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<WebParam> params = new ArrayList<>();
        params.add(new WebParam("strJson", object.toString()));

        ((BaseActivity) activity).showDialog("请稍等...");
        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "Collection", params,
                new WebServiceCallBack() {

                    @Override
                    public void webserviceCallSucess(String methodName, String result) {
                        ((BaseActivity) activity).dismissDialog();
                        // Success is any body containing true, looser than the exact match used in
                        // sendReply.
                        if (result.contains("true")) {
                            // The flag is read unchanged here, so true before the call gives the
                            // cancelled toast and false the collected one.
                            if (communicate.collectioned) {
                                ((BaseActivity) activity).makeToast("已取消");
                            } else {
                                ((BaseActivity) activity).makeToast("已收藏");
                            }

                            // The callback receives an empty string and runs only on success.
                            resultBack.onResultBack("");
                        } else {
                            ((BaseActivity) activity).makeToastLong("请求失败");
                        }
                    }

                    @Override
                    public void webserviceCallFailed(String methodName, String message) {
                        ((BaseActivity) activity).dismissDialog();
                        ((BaseActivity) activity).makeToastLong("请求失败");
                    }
                });
    }

    // 点赞
    public void support(String recordId, final String type, final ResultBack resultBack) {

        // recordId and the caller's type string go into a Support request fixed to table
        // TB_Comment, together with the user NetID and the current time.
        JSONObject object = new JSONObject();
        try {

            object.put("RecordID", recordId);
            object.put("UserID", SharedPreUtil.read("NetID"));
            object.put("TabName", "TB_Comment");
            object.put("type", type);
            object.put("datetime", ((BaseActivity) activity).dfTime.format(new Date()));

        } catch (Exception e) {
            e.printStackTrace();
        }

        List<WebParam> params = new ArrayList<>();
        params.add(new WebParam("strJson", object.toString()));

        ((BaseActivity) activity).showDialog("请稍等...");
        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "Support", params,
                new WebServiceCallBack() {

                    @Override
                    public void webserviceCallSucess(String methodName, String result) {
                        ((BaseActivity) activity).dismissDialog();
                        // As with collection, any body containing true counts as success, and
                        // resultBack then receives an empty string.
                        if (result.contains("true")) {
                            resultBack.onResultBack("");

                        } else {
                            ((BaseActivity) activity).makeToastLong("请求失败");
                        }
                    }

                    @Override
                    public void webserviceCallFailed(String methodName, String message) {
                        ((BaseActivity) activity).dismissDialog();
                        ((BaseActivity) activity).makeToastLong("请求失败");
                    }
                });
    }

    // 输入框text改变
    class TextSwitcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Send is enabled only while the text, with all whitespace removed, is non-empty,
            // which mirrors what sendReply actually sends.
            if (editTextReply.getText().toString().replaceAll("\\s+", "").equals("")) {
                buttonSend.setEnabled(false);
            } else {
                buttonSend.setEnabled(true);
            }
        }
    }
}
