/*
 * Shows a profile screen from its own layout, with views looked up by id in initView. No data
 * loads in onCreate. onResume, when a session token is set, shows the stored UserBean matching
 * that token and then asks the server for fresh data that replaces it. The loaded bean and its
 * type feed the edit-profile and bind-phone buttons. Logout asks for confirmation, then wipes
 * stored users, the session values in Variable and the matching third-party login state before
 * closing.
 */
package com.zenbefen.android.main.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.UserBean;
import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.share.AccessTokenKeeper;
import com.zenbefen.android.main.user.UpdateInfoActivity2;
import com.zenbefen.android.main.user.mobile.CheckPhoneActivity;
import com.zenbefen.android.main.util.BaseJsonUtil;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.tencent.connect.auth.QQAuth;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class UserCenterActivity2 extends BaseSimpleActivity implements
        View.OnClickListener {

    private ImageView mAvatarImg, mMarkImg;
    private TextView mNameTv, mEmailTv, mBindTelTv;
    private LinearLayout mSubmitLayout, mKeepLayout, mUpdateLayout,
            mBindLayout, mJifenLayout, mCarLayout,
            mOrderLayout, mMemberLayout, mLifeLayout;
    private Button mExitBtn;
    /**
     * Starts empty rather than null, so the edit screen gets an empty type until a profile loads.
     */
    private String type = "";
    private String tel;
    /**
     * Latest profile from the database or the server. It stays null if neither answered, and then
     * logout skips clearing third-party state.
     */
    private UserBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_wuxi);
        // Loading is left to onResume, which the lifecycle runs right after onCreate.
        initView();
    }

    private void initHeadView() {
        actionBar.setTitle("个人中心");
        actionBar.setActionView(R.drawable.back_selector);
        actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
        actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
    }

    private void initView() {
        initHeadView();
        mAvatarImg = (ImageView) findViewById(R.id.user_center_head_img);
        mNameTv = (TextView) findViewById(R.id.user_center_name_tv);
        mEmailTv = (TextView) findViewById(R.id.user_center_email_tv);
        mSubmitLayout = (LinearLayout) findViewById(R.id.user_center_submit_layout);
        mKeepLayout = (LinearLayout) findViewById(R.id.user_center_keep_layout);
        mUpdateLayout = (LinearLayout) findViewById(R.id.user_center_update_layout);
        mBindLayout = (LinearLayout) findViewById(R.id.user_center_bind_layout);
        mMarkImg = (ImageView) findViewById(R.id.user_center_mark_img);
        mBindTelTv = (TextView) findViewById(R.id.user_center_bind_tel_tv);
        mExitBtn = (Button) findViewById(R.id.user_center_exit_btn);
        mExitBtn.setBackgroundDrawable(ButtonColorUtil.getButtonColor());
        mUpdateLayout.setOnClickListener(this);
        mExitBtn.setOnClickListener(this);
        mSubmitLayout.setOnClickListener(this);
        mBindLayout.setOnClickListener(this);
        mKeepLayout.setOnClickListener(this);
        // The bind-phone row is shown only when ConfigureUtils.showPhone is 1.
        if (ConfigureUtils.showPhone == 1) {
            mBindLayout.setVisibility(View.VISIBLE);
        } else {
            mBindLayout.setVisibility(View.GONE);
        }
    }

    private void getUserFromDB() {
        // 单引号转义，避免令牌内容破坏查询条件
        String token = Variable.SETTING_USER_TOKEN == null ? null : Variable.SETTING_USER_TOKEN.replace("'", "''");
        // The condition quotes the escaped token. For example, ab'c becomes access_token='ab''c'.
        // When more than one row matches, only the first is used.
        List<UserBean> list = fdb.findAllByWhere(UserBean.class, "access_token='" + token + "'");
        if (list != null && list.size() > 0) {
            UserBean user = list.get(0);
            if (user != null) {
                bean = user;
                type = user.getType();
                showData2View(user);
            }
        }
        // Runs whether or not a stored row was found, so a missing local copy is filled from the
        // server.
        getUserInfo();
    }

    private void getUserInfo() {
        // Appends the session token as the access_token parameter to the URL built for the
        // m_member module's userInfo entry.
        String url = ConfigureUtils.getModuleDataUrl("userInfo", "m_member", "") + "&access_token" + "=" + Variable.SETTING_USER_TOKEN;
        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t, String strMsg) {
                try {
                    // Takes the first parsed entry only. An empty list, a wrong element type or
                    // bad JSON throws, and the catch leaves the current screen unchanged.
                    UserBean user = (UserBean) BaseJsonUtil.getSettingList(t).get(0);
                    if (user != null) {
                        // Replaces the stored copy, so later clicks pass the server's version.
                        bean = user;
                        type = user.getType();
                        showData2View(user);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                // The message depends on connectivity: no_connection when offline,
                // error_connection when the request fails otherwise.
                if (!Util.isConnected()) {
                    showToast(getResources().getString(
                            R.string.no_connection));
                } else {
                    showToast(getResources().getString(
                            R.string.error_connection));
                }
            }

        });
    }

    /**
     * An empty name or mobile keeps the earlier text. Unlike the other profile screen, this one
     * does not write Variable.IS_EXIST_PASSWORD.
     */
    private void showData2View(UserBean user) {
        if (!TextUtils.isEmpty(user.getMember_name())) {
            mNameTv.setText(user.getMember_name());
        }
        //初始化type 各种登录方式
        if (TextUtils.equals("sina", user.getType())) {
            mMarkImg.setVisibility(View.VISIBLE);
            mMarkImg.setImageResource(R.drawable.user_icon_info_weibo_2x2);
            mEmailTv.setText("通过新浪微博登录");
        } else if (TextUtils.equals("tencent", user.getType())) {
            mMarkImg.setVisibility(View.VISIBLE);
            mMarkImg.setImageResource(R.drawable.user_icon_info_tencent_2x2);
            mEmailTv.setText("通过腾讯微博登录");
        } else if (TextUtils.equals("qq", user.getType())) {
            mMarkImg.setVisibility(View.VISIBLE);
            mMarkImg.setImageResource(R.drawable.user_icon_info_qq_2x2);
            mEmailTv.setText("通过QQ登录");
        } else if (TextUtils.equals((user.getType()), "shouji")) {
            mMarkImg.setVisibility(View.GONE);
            mEmailTv.setText("通过手机号码登录");
        } else {
            mMarkImg.setVisibility(View.GONE);
            mEmailTv.setText("通过注册帐号登录");
        }

        // Requests a 200 by 200 avatar URL. An empty avatar falls back to the default avatar
        // image.
        if (!TextUtils.isEmpty(user.getAvatar())) {
            loader.displayImage(Util.getImageUrlByWidthHeight(user.getAvatar(), 200, 200), mAvatarImg);
        } else {
            mAvatarImg.setImageResource(R.drawable.info_user_avatar2);
        }
        if (!TextUtils.isEmpty(user.getMobile())) {
            mBindTelTv.setText(user.getMobile());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_center_update_layout:
                // The bean is wrapped in a Bundle under the key bean, while the bind screen
                // receives it directly as telBean.
                Intent intent = new Intent(mContext, UpdateInfoActivity2.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("bean", bean);
                intent.putExtra("bean", bundle);
                intent.putExtra("type", type);
                startActivity(intent);
                break;

            case R.id.user_center_bind_layout:   //绑定手机号
                Intent intent2 = new Intent(mContext, CheckPhoneActivity.class);
                // Opens the phone check screen in bind mode.
                intent2.putExtra(CheckPhoneActivity.IS_FROM_BIND, true);
                intent2.putExtra("telBean", bean);
                mContext.startActivity(intent2);
                break;

            case R.id.user_center_exit_btn:
                logout();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no token, for example after logout has set it to empty, neither the database read
        // nor the request runs, and the views keep their layout defaults.
        if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            getUserFromDB();
        }
    }


    /**
     * Only the positive button clears anything; cancel just closes the dialog.
     */
    private void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getResources().getString(R.string.setting_out_account))
                .setMessage(getString(R.string.logout))
                .setPositiveButton(getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Uses a null condition, not the token filter used when reading the stored
                        // users.
                        fdb.deleteByWhere(UserBean.class, null);
                        Variable.SETTING_USER_NAME = "";
                        Variable.SETTING_USER_TOKEN = "";
                        Variable.SETTING_USER_ID = "";
                        Variable.SETTING_USER_MOBILE = "";
                        Variable.SETTING_USER_AVATAR = "";
                        // The bean's type selects what to clear: AccessTokenKeeper for sina, the
                        // Tencent weibo SDK util for tencent, and a QQAuth logout for qq when its
                        // session is still valid.
                        if (bean != null) {
                            if (TextUtils.equals("sina", bean.getType())) {
                                AccessTokenKeeper.clear(mContext);
                            } else if (TextUtils.equals("tencent", bean.getType())) {
                                com.tencent.weibo.sdk.android.api.util.Util.clearSharePersistent(mContext);
                            } else if (TextUtils.equals("qq", bean.getType())) {
                                QQAuth mQQAuth = QQAuth.createInstance(Constants.TENCENT_ZONE_APP_ID, mContext);
                                if (mQQAuth != null && mQQAuth.isSessionValid()) {
                                    mQQAuth.logout(mContext);
                                }
                            }
                        }
                        showToast(R.string.logout_success);
                        // Closes the screen once all login state has been cleared.
                        finish();
                    }
                }).setNegativeButton(getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

}
