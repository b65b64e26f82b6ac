/*
 * Shows the second login screen, which hides the action bar, uses its own layout with a back image
 * and a titled header, and inherits the rest of the flow from LoginBaseActivity2. onCreate adds
 * the activity to a static list before building the views and loading platform settings, so
 * clearLoginActivities can finish every open instance, including ones started from LoginActivity.
 * onLoginAction posts the login and stores the result in the same way as LoginActivity. It copies
 * the user into the static fields of Variable, replaces the saved UserBean, and then runs the
 * global login callback or finishes.
 */
package com.zenbefen.android.main.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.UserBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.user.base.LoginBaseActivity2;
import com.zenbefen.android.main.user.base.LoginGridView;
import com.zenbefen.android.main.util.BaseJsonUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class LoginActivity2 extends LoginBaseActivity2 {

    /**
     * Filled by this class's onCreate and also by LoginActivity's, so it can hold screens of both
     * classes.
     */
    public static ArrayList<BaseSimpleActivity> activities = new ArrayList<BaseSimpleActivity>();

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        activities.add(this);
        setContentView(R.layout.login_layout2);
        // The action bar is turned off; the back image bound in initView takes over its role.
        enabledActionBar(false);
        initView();
        initPlat();
        getPlatFromDB(ConfigureUtils.getModuleDataUrl("userInfo", "m_plant", ""));
    }

    /**
     * Calls finish on every non-null registered screen, of either login class.
     */
    public static void clearLoginActivities() {
        for (BaseSimpleActivity a : activities) {
            if (a != null) {
                a.finish();
            }
        }
    }

    public void loginGoBack() {
        finish();
    }

    @Override
    protected void initView() {
        mLoginLayout = (LinearLayout) findViewById(R.id.login_layout);
        mGridLayout = (LoginGridView) findViewById(R.id.login_layout_gv);
        mBakeIv = (ImageView) findViewById(R.id.detail_header_left);
        mLoginText = (TextView) findViewById(R.id.login_text);
        // The header text is 登录 followed by the app name from resources.
        mLoginText.setText("登录" + getString(R.string.appname));
        mBakeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onLoginAction(final String name, String avatar,
                                 UserBean bean, String uid) {
        AjaxParams params = new AjaxParams();
        params.put("member_name", name);
        params.put("type", bean.getMark());
        // The m2o mark sends the password; any other mark sends the platform uid, nickname, avatar
        // URL and platform name.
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
                        if (ValidateHelper.isHogeValidData(mActivity, t)) {
                            // Only the first entry of the validated response is used; an empty
                            // list throws, and the exception is only logged.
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
                            // Deleting every stored UserBean before saving leaves exactly one
                            // saved user.
                            fdb.deleteByWhere(UserBean.class, null);
                            fdb.save(item);
                            // A set global login callback replaces finishing this activity.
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
                    // The failure toast appears only while a connection exists.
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
