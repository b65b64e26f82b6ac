/*
 * Verifies a phone number with an SMS code. If the device is online when the screen opens, it
 * starts a 60-second resend countdown, requests a code and wires the buttons. In login mode the OK
 * button checks the code with the server and then moves on to SettingPasswordActivity. In bind
 * mode it either binds the number (stored mobile empty and a password exists), sends the user to
 * set a password first, or rebinds (stored mobile present). A Timer thread decrements the shared
 * TIME counter and posts messages to handler, which updates the buttons on the UI thread.
 * onDestroy cancels the timer.
 */
package com.zenbefen.android.main.user.mobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.user.LoginActivity2;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.widget.uikit.MMAlert;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 确认手机号
 */

public class ConfirmTelAcvity extends BaseSimpleActivity {

    /**
     * Progress dialog shared by the bind requests; each of their callbacks cancels it.
     */
    ProgressDialog mDialog;

    private String mobile;
    private TextView mTelTv;
    private EditText mCodeEt;
    private Button mOkBtn;
    private Button mSendBtn;
    private Button mSendTimeBtn;

    /**
     * Number to verify, taken from the "tel" extra.
     */
    private String tel = "";
    /**
     * Filled from the input field on each OK click, then sent with whichever request that click
     * starts.
     */
    private String verifyCode = "";
    /**
     * Replaced with a fresh Timer on every showTimeBtn call; cancelled at the end of the
     * countdown, on a send failure and in onDestroy.
     */
    private Timer timer = new Timer();
    private TimerTask task;
    /**
     * The "flag" extra; in login mode it is forwarded unchanged to SettingPasswordActivity.
     */
    private boolean flag = false;
    /**
     * Seconds left in the countdown: reset to 60, decremented on the Timer thread, and read by
     * handler to build the button label.
     */
    private int TIME = 60;

    private boolean isFromBind = false;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.user_tel_confirm);

        actionBar.setTitle("验证码");
        actionBar.setActionView(R.drawable.back_selector);
        actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
        actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);

        // Joining this list lets CheckPhoneActivity.goBack2CheckPhone finish this screen too,
        // which happens after a successful bind and in goBack.
        CheckPhoneActivity.activityList.add(this);
        LoginActivity.activities.add(this);
        LoginActivity2.activities.add(this);

        tel = getIntent().getStringExtra("tel");
        flag = getIntent().getBooleanExtra("flag", false);
        isFromBind = getIntent().getBooleanExtra(CheckPhoneActivity.IS_FROM_BIND, false);

        initView();
        // When offline at start, no code is requested and the send and OK buttons get no click
        // listeners.
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        } else {
            // The countdown is shown before the request goes out; if the request fails,
            // sendCodeAction's onFailure stops the timer and brings the send button back.
            showTimeBtn();
            sendCodeAction();
            setListener();
        }
    }

    private void initView() {
        mTelTv = (TextView) findViewById(R.id.tel_confirm_tel_tv);
        mCodeEt = (EditText) findViewById(R.id.tel_confirm_code_et);
        mOkBtn = (Button) findViewById(R.id.tel_confirm_ok_btn);
        mOkBtn.setBackgroundDrawable(ButtonColorUtil.getButtonColor());
        mSendTimeBtn = (Button) findViewById(R.id.tel_confirm_send_time_btn);
        mSendBtn = (Button) findViewById(R.id.tel_confirm_send_btn);
        mTelTv.setText("你的手机  " + tel);
        // Starting state: the countdown button is hidden and not clickable, and the send button is
        // shown; showTimeBtn swaps the two.
        mSendTimeBtn.setClickable(false);
        mSendTimeBtn.setVisibility(View.GONE);
        mSendBtn.setVisibility(View.VISIBLE);
    }

    private void setListener() {
        mSendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!Util.isConnected()) {
                    showToast(R.string.no_connection);
                    return;
                }
                // A resend is only possible while the send button is visible, i.e. after the
                // countdown has ended or a send failed, so a new timer is never started while the
                // old one still runs.
                showTimeBtn();
                sendCodeAction();
            }
        });
        mOkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Util.hideSoftInput(mOkBtn);
                verifyCode = mCodeEt.getText().toString().trim();
                if (!Util.isConnected()) {
                    showToast(R.string.no_connection);
                    return;
                } else if (Util.isEmpty(verifyCode)) {
                    showToast("请输入验证码");
                    return;
                } else if (isFromBind) {
                    // With no stored mobile, the string "1" in Variable.IS_EXIST_PASSWORD binds
                    // directly; any other value sends the code, number and isToBind=true to
                    // SettingPasswordActivity.
                    if (TextUtils.isEmpty(Variable.SETTING_USER_MOBILE)) {
                        if (TextUtils.equals("1", Variable.IS_EXIST_PASSWORD)) {
                            onBindMobileAction();
                        } else {
                            Intent intent = new Intent(mContext, SettingPasswordActivity.class);
                            intent.putExtra("flag", true);
                            intent.putExtra("code", verifyCode);
                            intent.putExtra("tel", tel);
                            intent.putExtra("isToBind", true);
                            startActivity(intent);
                        }
                    } else {
                        // A stored mobile is present, so the rebind request sends it as old_mobile
                        // along with the new number.
                        onReBindMobileAction();
                    }
                } else {
                    // Login mode: the code is checked with the server before moving on.
                    confirmCodeAction();
                }
            }
        });
    }

    /**
     * 重新绑定手机号
     */
    private void onResetMobileAction() {

        // Parameters are collected in a map and joined into the URL by Util.getUrl.
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", Variable.SETTING_USER_TOKEN);
        map.put("verifycode", verifyCode);
        map.put("new_mobile", tel);
        // A new dialog is shown on every call, replacing any earlier one held in mDialog.
        mDialog = MMAlert.showProgressDlg(this.mContext, null, "正在绑定...", false, true, null);
        String url = Util.getUrl("m_reset_mobile.php?", map);
        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t, String url) {
                if (mDialog != null) {
                    mDialog.cancel();
                }
                try {
                    if (!TextUtils.isEmpty(t)) {
                        // An error is recognised when the body contains both ErrorCode and
                        // ErrorText. An empty code, or one starting with "0x" (e.g. "0x0072"),
                        // shows ErrorText; any other code is shown as is.
                        if (t.contains("ErrorCode") && t.contains("ErrorText")) {
                            JSONObject obj = new JSONObject(t);
                            String error = JsonUtil.parseJsonBykey(obj, "ErrorCode");
                            if (TextUtils.isEmpty(error) || error.startsWith("0x")) {
                                showToast(JsonUtil.parseJsonBykey(obj, "ErrorText"));
                            } else {
                                showToast(error);
                            }
                        } else {
                            showToast("绑定成功");
                        }
                    }
                } catch (Exception e) {
                    showToast("绑定失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                if (!Util.isConnected()) {
                    showToast(getResources().getString(R.string.no_connection));
                } else {
                    showToast(getResources().getString(R.string.error_connection));
                }
            }
        });
    }

    /**
     * 重新绑定手机号
     */
    private void onReBindMobileAction() {

        // The dialog is created only when none exists yet; cancelling it in the callbacks does not
        // clear the field.
        if (mDialog == null) {
            mDialog = MMAlert.showProgressDlg(this.mContext, null, "正在绑定...", false, true, null);
        }
        // Query values are joined by plain concatenation without URL encoding.
        String url = ConfigureUtils.getModuleDataUrl("userInfo", "m_mobile_rebind", "");
        url += "&access_token=" + Variable.SETTING_USER_TOKEN;
        url += "&verifycode=" + verifyCode;
        url += "&old_mobile=" + Variable.SETTING_USER_MOBILE;
        url += "&new_mobile=" + tel;
        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t, String url) {
                if (mDialog != null) {
                    mDialog.cancel();
                }
                // ValidateHelper.isHogeValidData decides success. On success the login screens and
                // every activityList entry, this screen included, are finished.
                if (ValidateHelper.isHogeValidData(mActivity, t)) {
                    showToast("绑定成功");
                    LoginActivity.clearLoginActivities();
                    CheckPhoneActivity.goBack2CheckPhone();

                    // Gives the finish a slide-back animation.
                    overridePendingTransition(
							com.dingdone.lib.R.anim.slide_in_left, com.dingdone.lib.R.anim.slide_out_right);
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                if (mDialog != null) {
                    mDialog.cancel();
                }
                if (!Util.isConnected()) {
                    showToast(R.string.no_connection);
                } else {
                    showToast(R.string.error_connection);
                }
            }
        });
    }

    /**
     * 绑定手机号
     */
    private void onBindMobileAction() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", Variable.SETTING_USER_TOKEN);
        map.put("mobile_verifycode", verifyCode);
        map.put("type", "shouji");
        map.put("platform_id", tel);
        map.put("nick_name", tel);
        try {
            map.put("type_name", Util.enCodeUtf8("手机"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        map.put("avatar_url", "");
        if (mDialog == null) {
            mDialog = MMAlert.showProgressDlg(this.mContext, null, "正在绑定...", false, true, null);
        }
        // The request sends access_token, verifycode, type=shouji, and the number as both
        // platform_id and nick_name.
        String url = ConfigureUtils.getModuleDataUrl("userInfo", "m_bind", "");
        url += "&access_token=" + Variable.SETTING_USER_TOKEN;
        url += "&verifycode=" + verifyCode;
        url += "&type=shouji";
        url += "&platform_id=" + tel;
        url += "&nick_name=" + tel;
        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t, String url) {
                if (mDialog != null) {
                    mDialog.cancel();
                }
                try {
                    // Same success path as the rebind: close the login screens and this flow, then
                    // slide back.
                    if (ValidateHelper.isHogeValidData(mActivity, t)) {
                        showToast("绑定成功");
                        LoginActivity.clearLoginActivities();
                        CheckPhoneActivity.goBack2CheckPhone();

                        overridePendingTransition(
								com.dingdone.lib.R.anim.slide_in_left,
								com.dingdone.lib.R.anim.slide_out_right);
                    }
                } catch (Exception e) {
                    showToast("绑定失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                if (mDialog != null) {
                    mDialog.cancel();
                }
                if (!Util.isConnected()) {
                    showToast(R.string.no_connection);
                } else {
                    showToast(R.string.error_connection);
                }
            }
        });
    }

    private void confirmCodeAction() {
        // Server-side code check for login mode; the number and code are sent as plain query
        // values.
        String url = ConfigureUtils.getModuleDataUrl("userInfo", "m_check_verifycode", "");
        url += "&mobile=" + tel;
        url += "&verifycode=" + verifyCode;
        fh.get(url, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t, String url) {
                try {
                    if (!TextUtils.isEmpty(t)) {
                        // Reads "result" from the first object of a JSON array; an empty body does
                        // nothing, and parse errors are only printed.
                        String result = JsonUtil.parseJsonBykey(new JSONArray(t)
                                .getJSONObject(0), "result");
                        // Any result other than "0" counts as a correct code and leads to
                        // SettingPasswordActivity with the number, code and flag.
                        if (!result.equals("0")) {
                            Intent intent = new Intent(mContext, SettingPasswordActivity.class);
                            intent.putExtra("tel", tel);
                            intent.putExtra("code", verifyCode);
                            intent.putExtra("flag", flag);
                            startActivity(intent);
                        } else {
                            showToast("验证码输入不正确");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                if (!Util.isConnected()) {
                    showToast(R.string.no_connection);
                } else {
                    showToast(R.string.error_connection);
                }
            }
        });
    }

    /**
     * Restarts the countdown. The task runs first with no delay and then every 1000 ms, so the
     * label goes 59, 58, and so on; on the 60th run TIME reaches 0 and the timer cancels itself.
     */
    private void showTimeBtn() {
        TIME = 60;
        mSendBtn.setVisibility(View.GONE);
        mSendTimeBtn.setVisibility(View.VISIBLE);
        mSendBtn.setText("重新发送验证码");
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so it only posts a Message; handler does the view
                // changes on the UI thread.
                Message msg = new Message();
                TIME--;
                if (TIME == 0) {
                    msg.what = 0;
                    // Cancels the current timer field, which at this point is the timer running
                    // this task.
                    timer.cancel();
                } else {
                    msg.what = 1;
                }
                handler.sendMessage(msg);
            }
        };
        timer.schedule(task, 0, 1000);
    }

    /**
     * Ends the countdown: shows the send button (its label was changed to "resend" by showTimeBtn)
     * and resets TIME.
     */
    private void hideTimeBtn() {
        TIME = 60;
        mSendBtn.setVisibility(View.VISIBLE);
        mSendTimeBtn.setVisibility(View.GONE);
    }

    private void sendCodeAction() {
        String url = ConfigureUtils.getModuleDataUrl("userInfo", "m_sendcode", "");
        url += "&mobile=" + tel;
        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t, String url) {
                try {
                    if (!TextUtils.isEmpty(t)) {
                        // Error bodies have both keys. "0x0072" gets its own message; otherwise a
                        // non-empty ErrorText is shown. Both cases leave through goBack, while an
                        // empty ErrorText leaves the screen open.
                        if (t.contains("ErrorCode") && t.contains("ErrorText")) {
                            JSONObject obj = new JSONObject(t);
                            String error = JsonUtil.parseJsonBykey(obj, "ErrorCode");
                            if ("0x0072".equals(error)) {
                                showToast("该号码异常，请使用其他渠道注册登录");
                                goBack();
                            } else {
                                error = JsonUtil.parseJsonBykey(obj, "ErrorText");
                                if (!Util.isEmpty(error)) {
                                    showToast(error);
                                    goBack();
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                // Stops the countdown and restores the send button so the user can request again.
                if (timer != null) {
                    timer.cancel();
                }
                hideTimeBtn();
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				} else {
					showToast(R.string.error_connection);
				}
            }
        });
    }

    /**
     * Built during activity construction on the main thread, so handleMessage runs there. what 0
     * ends the countdown, and what 1 refreshes the label with the current TIME.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    hideTimeBtn();
                    break;
                case 1:
                    mSendTimeBtn.setText("重新发送验证码(" + TIME + ")");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Timer thread so no messages reach handler after the activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

	/**
	 * Finishes every activity in CheckPhoneActivity.activityList, this one included, with the
	 * slide-back animation.
	 */
	public void goBack() {
		CheckPhoneActivity.goBack2CheckPhone();
		overridePendingTransition(
				com.dingdone.lib.R.anim.slide_in_left, com.dingdone.lib.R.anim.slide_out_right);
	}
}
