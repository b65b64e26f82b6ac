/*
 * Collects a phone number, checks connectivity and number format, then asks the server whether
 * that number is already bound to an account. In login mode a bound number goes on to
 * LoginByPhoneActivity; in bind mode (the IS_FROM_BIND extra) a bound number is refused with a
 * toast. An unbound number goes to ConfirmTelAcvity in either mode, and the mode flag is passed
 * along. The static activityList is filled by later screens of this flow, and goBack2CheckPhone
 * finishes them together.
 */
package com.zenbefen.android.main.user.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.UserBean;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.user.LoginActivity2;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.CheckUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入手机号
 *
 */
public class CheckPhoneActivity extends BaseSimpleActivity {

    /**
     * Shared across instances; ConfirmTelAcvity adds itself here in onCreate, and
     * goBack2CheckPhone finishes whatever it holds.
     */
    public static ArrayList<BaseSimpleActivity> activityList = new ArrayList<BaseSimpleActivity>();

    private Button mOkBtn;
    private EditText mPhoneEt;

    private UserBean bean;
    /**
     * Intent extra key (value "from") for the boolean mode flag; ConfirmTelAcvity reads the same
     * key, so both screens must agree on it.
     */
    public static String IS_FROM_BIND = "from";
    private boolean isFromBind = false;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Registered with both login screens' lists; ConfirmTelAcvity calls
        // LoginActivity.clearLoginActivities after a successful bind.
        LoginActivity.activities.add(this);
        LoginActivity2.activities.add(this);
        setContentView(R.layout.user_login_tel_1);
        actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
        actionBar.setActionView(R.drawable.back_selector);
        actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
        isFromBind = getIntent().getBooleanExtra(IS_FROM_BIND, false);
        // The login title is the default, and the bind title replaces it only when the extra is
        // true.
        actionBar.setTitle("手机号登录");
        if (isFromBind)
            actionBar.setTitle("绑定手机号");
        // The "telBean" extra is optional; without it a phone-type bean (mark "shouji", name "手机")
        // is built, and that bean is what LoginByPhoneActivity receives.
        bean = (UserBean) getIntent().getSerializableExtra("telBean");
        if (bean == null) {
            bean = new UserBean();
            bean.setMark("shouji");
            bean.setName("手机");
        }
        initView();
    }

    private void initView() {

        mPhoneEt = (EditText) findViewById(R.id.tel_login_input_et);
        mOkBtn = (Button) findViewById(R.id.tel_login_ok_btn);
        mOkBtn.setBackgroundDrawable(ButtonColorUtil.getButtonColor());
        mOkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Checks run in order: connection, then empty input, then format; the first
                // failure shows a toast and stops, so action() only ever gets a non-empty,
                // format-checked number.
                Util.hideSoftInput(mOkBtn);
                String tel = mPhoneEt.getText().toString().trim();
                if (!Util.isConnected()) {
                    showToast(getResources().getString(
                            R.string.no_connection));
                    return;
                }
                if (TextUtils.isEmpty(tel)) {
                    showToast("请输入手机号");
                    return;
                }
                if (!CheckUtil.checkPHONE(tel)) {
                    showToast("手机号格式不正确");
                    return;
                }
                action(tel);
            }
        });
    }

    private void action(final String tel) {
        // The number is appended to the query string as typed (after trim), with no encoding.
        String url = ConfigureUtils.getModuleDataUrl("userInfo", "m_check_mobile_bind", "") + "&tel=" + tel;
        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t, String url) {
                try {
                    // Expects a JSON array whose first object carries "is_bind"; a parse failure
                    // is only printed, so the user sees no message.
                    JSONObject obj = new JSONArray(t).getJSONObject(0);
                    String is_bind = JsonUtil.parseJsonBykey(obj, "is_bind");
                    // Only the exact string "0" counts as unbound; any other value is treated as
                    // bound.
                    if (!TextUtils.equals("0", is_bind)) {
                        if (isFromBind) {
                            showToast("该手机号已被绑定");
                        } else {
                            Intent intent = new Intent(mContext, LoginByPhoneActivity.class);
                            intent.putExtra("telBean", bean);
                            intent.putExtra("tel", tel);
                            startActivity(intent);
                        }
                    } else {
                        // Unbound numbers go to code verification in both modes, carrying the
                        // number and the mode flag.
                        Intent intent = new Intent(mContext, ConfirmTelAcvity.class);
                        intent.putExtra("tel", tel);
                        intent.putExtra(IS_FROM_BIND, isFromBind);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(Throwable t, String strMsg) {
                // Connectivity is checked again here so that a dropped connection gets a different
                // toast from a server error.
                if (!Util.isConnected()) {
                    showToast(R.string.no_connection);
                    return;
                }
                showToast(R.string.error_connection);
            }

        });

    }

    /**
     * Finishes each non-null entry; the list itself is left unchanged.
     */
    public static void goBack2CheckPhone() {
        for (BaseSimpleActivity activity : activityList) {
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
