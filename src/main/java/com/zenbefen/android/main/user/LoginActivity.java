/*
 * Shows the account login screen and performs the login request. onCreate registers the activity
 * in its own static list and in LoginActivity2's list, so either clearLoginActivities call can
 * finish it. It then builds the views and loads platform settings. handlerPlatCallBack reshapes
 * the form from those settings: a login or register entry can be hidden or point to an external
 * URL stored in the button's tag. The login button either opens that URL or sends the typed name
 * and password through onLoginAction. That method posts the credentials, copies the returned user
 * into the static fields of Variable, replaces the stored UserBean, and then either runs the
 * global login callback or finishes.
 */
package com.zenbefen.android.main.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.UserBean;
import com.zenbefen.android.main.bean.UserConfigBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.user.base.LoginBaseActivity;
import com.zenbefen.android.main.util.BaseJsonUtil;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.widget.uikit.MMAlert;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class LoginActivity extends LoginBaseActivity {

    private LinearLayout mEditLayout;
    /**
     * Static fields, so every initView call overwrites them with the views of the newest
     * LoginActivity instance.
     */
    private static EditText mNameEt;
    private static EditText mPwdEt;
    private Button mRegisterBtn, mLoginBtn;
    private LinearLayout mM2oLayout;
    private LinearLayout mRequestLayout;

    /**
     * Each instance adds itself in onCreate; clearLoginActivities finishes every non-null entry.
     */
    public static ArrayList<BaseSimpleActivity> activities = new ArrayList<BaseSimpleActivity>();

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        activities.add(this);
        // Also registered with LoginActivity2, so clearing from either class finishes this screen
        // as well.
        LoginActivity2.activities.add(this);
        setContentView(R.layout.user_login);
        actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
        actionBar.setTitle("登录");
        actionBar.setActionView(R.drawable.back_selector);
        actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);

        initView();
        initPlat();
        getPlatFromDB(ConfigureUtils.getModuleDataUrl("userInfo", "m_plant", ""));
    }

    public static void clearLoginActivities() {
        for (BaseSimpleActivity a : activities) {
            if (a != null) {
                a.finish();
            }
        }
        // Finishes the LoginActivity2 screens too, so one call closes both kinds of login screen.
        LoginActivity2.clearLoginActivities();
    }

    @Override
    public void onMenuClick(int mid, View v) {
        switch (mid) {
            // back button
            case -2:
                // The keyboard is hidden before finishing, so it is not left showing over the
                // previous screen.
                Util.hideSoftInput(mNameEt);
                finish();
                break;

            default:
                break;
        }
    }

    public void loginGoBack() {
        finish();
    }

    @Override
    protected void initView() {
        mLoginLayout = (LinearLayout) findViewById(R.id.login_layout);
        mNameEt = (EditText) findViewById(R.id.login_name_et);
        mPwdEt = (EditText) findViewById(R.id.login_pwd_et);
        mRegisterBtn = (Button) findViewById(R.id.register_btn);
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mLoginBtn.setBackgroundDrawable(ButtonColorUtil.getButtonColor());
        mM2oLayout = (LinearLayout) findViewById(R.id.login_m2o_layout);
        mEditLayout = (LinearLayout) findViewById(R.id.login_edit_layout);
        mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
        mLoginLine = findViewById(R.id.login_line);
        setListener();
    }

    private void setListener() {
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tag is present only when the platform settings gave the login entry a URL; in
                // that case the URL is opened instead of logging in here.
                if (mLoginBtn.getTag() != null) {
                    String url = mLoginBtn.getTag()
                            .toString();
                    ConfigureUtils.gotoDetail(
                            mContext, null, null, null, url);
                } else {
                    Util.hideSoftInput(mLoginBtn);
                    String name = mNameEt.getText().toString();
                    String pwd = mPwdEt.getText().toString();
                    // Both fields must be non-empty; otherwise only a toast is shown and no
                    // request is made.
                    if (!TextUtils.isEmpty(name)
                            && !TextUtils.isEmpty(pwd)) {
                        // The progress dialog is stored in mDialog so that onLoginAction's success
                        // and failure callbacks can close it.
                        mDialog = MMAlert.showProgressDlg(mContext,
                                "", getString(R.string.logining), true, true, null);
                        UserBean bean = new UserBean();
                        // The "m2o" mark makes onLoginAction send the password instead of the
                        // third-party platform fields.
                        bean.setMark("m2o");
                        bean.setPassword(pwd);
                        // Avatar and uid are passed as empty strings because they are used only
                        // for non-m2o logins.
                        onLoginAction(name, "", bean, "");
                    } else {
                        showToast("用户名密码不能为空");
                    }
                }
            }
        });

        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideSoftInput(mRegisterBtn);
                // As with login, a tag set from the settings holds a URL that replaces the in-app
                // RegisterActivity.
                if (mRegisterBtn.getTag() != null) {
                    String url = mRegisterBtn.getTag()
                            .toString();
                    ConfigureUtils.gotoDetail(
                            mContext, null, null, null, url);
                } else {
                    startActivity(new Intent(mContext,
                            RegisterActivity.class));
                }

            }
        });
    }

    @Override
    protected void handlerPlatCallBack(ArrayList<UserConfigBean> configBeans) {
        // With null settings the form stays as laid out, and only the request layout is hidden.
        if (configBeans != null) {
            for (UserConfigBean userConfigBean : configBeans) {
                if (TextUtils.equals("login", userConfigBean.getType())) {
                    // Any opened value other than "0" moves login out of the app: the name and
                    // password fields are hidden, and the button is either hidden (no URL) or
                    // tagged with the URL. For example, opened "1" with an empty URL hides both
                    // the fields and the button.
                    if (!TextUtils
                            .equals("0", userConfigBean.getOpened())) {
                        mEditLayout.setVisibility(View.GONE);

                        if (TextUtils.isEmpty(userConfigBean.getUrl())) {
                            mLoginBtn.setVisibility(View.GONE);
                        } else {
                            mLoginBtn.setTag(userConfigBean.getUrl());
                        }
                    } else {
                        // Opened "0" keeps in-app login and only takes custom hints, falling back
                        // to 账号 and 密码 when they are empty.
                        mNameEt.setHint(TextUtils.isEmpty(userConfigBean.getMember_name_hint()) ? "账号" : userConfigBean.getMember_name_hint());
                        mPwdEt.setHint(TextUtils.isEmpty(userConfigBean.getPassword_hint()) ? "密码" : userConfigBean.getPassword_hint());
                    }
                    mLoginBtn
                            .setText(TextUtils.isEmpty(userConfigBean.getText()) ? "登录"
                                    : userConfigBean.getText());
                }
                if (TextUtils
                        .equals("register", userConfigBean.getType())) {
                    mRegisterBtn.setText(TextUtils.isEmpty(userConfigBean
                            .getText()) ? "注册"
                            : userConfigBean.getText());
                    // Register follows the same rule: opened "0" keeps RegisterActivity, while any
                    // other value hides the button or tags it with the URL.
                    if (!TextUtils.equals("0",
                            userConfigBean.getOpened())) {
                        if (TextUtils.isEmpty(userConfigBean.getUrl())) {
                            mRegisterBtn.setVisibility(View.GONE);
                        } else {
                            mRegisterBtn.setTag(userConfigBean.getUrl());
                        }
                    }
                }
            }
            // The row holding both buttons is hidden only when the settings have hidden both of
            // them.
            if (mRegisterBtn.getVisibility() == View.GONE
                    && mLoginBtn.getVisibility() == View.GONE) {
                mM2oLayout.setVisibility(View.GONE);
            }
        }
        // Runs in every case, including null settings.
        mRequestLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onLoginAction(final String name, String avatar,
                                 UserBean bean, String uid) {
        AjaxParams params = new AjaxParams();
        params.put("member_name", name);
        params.put("type", bean.getMark());
        // m2o logins send the password; any other mark is treated as a platform login and sends
        // its id, nickname, avatar and platform name instead.
        if (!TextUtils.isEmpty(bean.getMark())
                && "m2o".equals(bean.getMark())) {
            params.put("password", bean.getPassword());
        } else {
            params.put("platform_id", uid);
            params.put("nick_name", name);
            params.put("avatar_url", avatar);
            params.put("type_name", bean.getName());
        }
        String url = ConfigureUtils.getModuleDataUrl("userInfo",
                "m_login", "");
        // Offline, only a toast is shown and no request is sent.
        if (!Util.isConnected()) {
            showToast(getString(R.string.no_connection));
        } else {
            fh.post(url, params, new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String t, String url) {
                    Log.d("app_factory", "url = " + url);
                    if (mDialog != null) {
                        mDialog.cancel();
                        mDialog.dismiss();
                    }
                    try {
                        // The response must pass ValidateHelper.isHogeValidData before anything is
                        // stored.
                        if (ValidateHelper.isHogeValidData(mActivity, t)) {
                            // Only the first parsed entry is used; an empty list throws, and the
                            // catch below only logs it.
                            UserBean item = (UserBean) BaseJsonUtil
                                    .getSettingList(t).get(0);
                            Variable.SETTING_USER_NAME = item
                                    .getMember_name();
                            Variable.SETTING_USER_TOKEN = item
                                    .getAccess_token();
                            Variable.SETTING_USER_ID = item
                                    .getMember_id();
                            Variable.SETTING_USER_AVATAR = item
                                    .getAvatar();
                            Variable.SETTING_USER_MOBILE = item.getMobile();
                            Variable.SETTING_USER_TYPE = item.getType();
                            Variable.IS_EXIST_PASSWORD = item.getIs_exist_password();
                            // All stored UserBean rows are deleted before saving, so the database
                            // keeps exactly the newly logged-in user.
                            fdb.deleteByWhere(UserBean.class, null);
                            fdb.save(item);
                            // When a global login callback is set, it decides what happens next
                            // and this activity is not finished here.
                            if (Variable.LOGIIN_CALLBACK != null) {
                                Variable.LOGIIN_CALLBACK
                                        .loginCallBack(mContext);
                            } else {
                                finish();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg, String url) {
                    Log.d("app_factory", "url = " + url);
                    if (mDialog != null) {
                        mDialog.cancel();
                        mDialog.dismiss();
                    }
                    // The failure toast appears only while connected; losing the connection
                    // mid-request produces no message.
                    if (Util.isConnected()) {
                        showToast(getResources().getString(
                                R.string.load_failure));
                    }

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
