/*
 * Shows the signed-in member's profile screen. onCreate binds the annotated views and wires the
 * buttons, then getUserFromDB shows the stored UserBean whose access_token matches the current
 * session token and always follows with a server request whose answer replaces it. Both sources
 * write the shared bean and type fields, which the edit-profile and bind-phone buttons hand to the
 * next screens. Logging out needs a confirmation; it then deletes stored UserBean rows, blanks the
 * session values in Variable, clears the third-party login state chosen by bean's type and closes
 * the screen.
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
import com.zenbefen.android.main.share.AuthUtils;
import com.zenbefen.android.main.user.UpdateInfoActivity;
import com.zenbefen.android.main.user.mobile.CheckPhoneActivity;
import com.zenbefen.android.main.util.BaseJsonUtil;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.RoundImageView;
import com.zenbefen.android.main.views.TopZoomScrollView;
import com.tencent.connect.auth.QQAuth;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class UserCenterActivity extends BaseSimpleActivity implements View.OnClickListener {
    /**
     * Injection.init(this) in onCreate assigns these annotated view fields, so they are null until
     * that call and must not be touched earlier.
     */
    @InjectByName
    private ImageView user_center_update_info_btn, user_center_login_mark_img;
    @InjectByName
    private RoundImageView user_center_head_img;
    @InjectByName
    private TextView user_center_name, user_center_bind_tel, user_center_login_mark;
    @InjectByName
    private Button btn_logoff;
    @InjectByName
    private LinearLayout settings_login_mark_btn, user_center_bind_tel_btn;
    @InjectByName
    private View setting_user_center;
    @InjectByName
    private TopZoomScrollView scrollView;
    /**
     * Written only by initData from AuthUtils. What the screen shows comes from bean instead.
     */
    private UserInfo user;
    /**
     * Latest profile, from the database or the server, whichever answered last. It stays null if
     * neither gave a record; then the edit and bind buttons pass null and logout skips clearing
     * third-party state.
     */
    private UserBean bean;
    /**
     * Login type copied from bean, sent to the edit-profile screen as the type extra.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_zaker_info);
        // Must come after setContentView so the views exist, and before setListener and
        // setTargetView, which use the injected fields.
        Injection.init(this);
        actionBar.setTitle("个人中心");
        actionBar.setActionView(R.drawable.back_selector);
        actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
        actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
        setListener();
        // Fills the screen from the local copy first, then starts the network refresh.
        getUserFromDB();
        scrollView.setTargetView(setting_user_center);
    }

    private void setListener() {
        btn_logoff.setOnClickListener(this);
        btn_logoff.setBackgroundDrawable(ButtonColorUtil.getButtonColor());
        user_center_update_info_btn.setOnClickListener(this);
        user_center_bind_tel_btn.setOnClickListener(this);
        if (ConfigureUtils.showPhone == 1) {        //参数showPhone控制是否显示绑定手机号入口
            user_center_bind_tel_btn.setVisibility(View.VISIBLE);
        } else {
            user_center_bind_tel_btn.setVisibility(View.GONE);
        }
    }

    /**
     * 展示数据
     */
    private void initData() {
        // The type values read here are sina_weibo and tencent_weibo, unlike the sina and tencent
        // values that showData2View checks on UserBean.
        user = new AuthUtils().getLoginUserInfo(UserCenterActivity.this);
        if (user != null) {
            try {
                String type = user.getType();
                user_center_name.setText(user.getNickName());
                // If getType returns null, equals throws; the catch only logs it, and the views
                // not yet set keep their old content.
                if (type.equals("sina_weibo")) {
                    user_center_login_mark.setText("通过新浪微博登录");
                    user_center_login_mark_img.setImageResource(R.drawable.settings_icon_sina);
                } else if (type.equals("tencent_weibo")) {
                    user_center_login_mark.setText("通过腾讯微博登录");
                    user_center_login_mark_img.setImageResource(R.drawable.settings_icon_tengxun);
                }
                loader.displayImage(user.getAvatarUrl(), user_center_head_img);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void getUserFromDB() {
        // 单引号转义，避免令牌内容破坏查询条件
        String token = Variable.SETTING_USER_TOKEN == null ? null : Variable.SETTING_USER_TOKEN.replace("'", "''");
        // The token is quoted inside the condition. For example, a token ab'c becomes ab''c,
        // giving access_token='ab''c'. A null token becomes the literal text null through string
        // concatenation.
        List<UserBean> list = fdb.findAllByWhere(UserBean.class, "access_token='" + token + "'");
        if (list != null && list.size() > 0) {
            // If several rows share the token, only the first one is shown.
            UserBean user = list.get(0);
            if (user != null) {
                bean = user;
                type = user.getType();
                showData2View(user);
            }
        }
        // Runs even when no row matched, so the server answer can still fill an empty screen.
        getUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getUserFromDB();
    }

    private void getUserInfo() {
        // Adds the current session token as the access_token parameter after the URL built for the
        // m_member module's userInfo entry.
        String url = ConfigureUtils.getModuleDataUrl("userInfo", "m_member", "") + "&access_token=" + Variable.SETTING_USER_TOKEN;
        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t, String s) {
                try {
                    // Only the first parsed entry is used. An empty or null list, an element that
                    // is not a UserBean, or bad JSON throws, and the catch keeps whatever is
                    // already on screen.
                    UserBean user = (UserBean) BaseJsonUtil.getSettingList(t).get(0);
                    if (user != null) {
                        // Replaces the database copy, so later clicks pass the server's version.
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
                // The failure message depends on connectivity: no_connection when offline,
                // error_connection otherwise.
                if (!Util.isConnected()) {
                    showToast(R.string.no_connection);
                } else {
                    showToast(R.string.error_connection);
                }
            }

        });
    }

    /**
     * Keeps the login-type icon and its label in step; showData2View calls it once per refresh.
     */
    private void initLoginMark(int resId, String markValue) {
        user_center_login_mark_img.setImageResource(resId);
        user_center_login_mark.setText(markValue);
    }

    /**
     * An empty name or mobile leaves the previous text in place instead of clearing it. Each call
     * also writes this record's is_exist_password into the shared Variable.IS_EXIST_PASSWORD.
     */
    private void showData2View(UserBean user) {
        if (!TextUtils.isEmpty(user.getMember_name())) {
            user_center_name.setText(user.getMember_name());
        }
        Variable.IS_EXIST_PASSWORD = user.getIs_exist_password();
        //初始化type 各种登录方式
        if (TextUtils.equals("sina", user.getType())) {
            initLoginMark(R.drawable.settings_icon_sina, "通过新浪微博帐号登录");
        } else if (TextUtils.equals("tencent", user.getType())) {
            initLoginMark(R.drawable.settings_icon_tengxun, "通过腾讯微博帐号登录");
        } else if (TextUtils.equals("shouji", user.getType())) {
            initLoginMark(R.drawable.user_icon_info_phone_2x, "通过手机号码登录");
        } else if (TextUtils.equals("qq", user.getType())) {
            initLoginMark(R.drawable.user_icon_info_qq_2x, "通过QQ帐号登录");
        } else {
            // Any type other than the four above, including null, is shown as a registered
            // account.
            initLoginMark(R.drawable.user_icon_info_m2o_2x, "通过注册帐号登录");
        }

        if (!TextUtils.isEmpty(user.getAvatar())) {
            // Asks for a 200 by 200 version of the avatar URL. An empty avatar shows the default
            // face image instead.
            loader.displayImage(Util.getImageUrlByWidthHeight(user.getAvatar(), 200, 200), user_center_head_img);
        } else {
            user_center_head_img.setImageResource(R.drawable.user_face_bg_2x);
        }
        if (!TextUtils.isEmpty(user.getMobile())) {
            user_center_bind_tel.setText(user.getMobile());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_center_update_info_btn:     //修改资料
                // The bean is wrapped in a Bundle under the key bean. The bind screen below gets
                // it directly as telBean, so each receiving screen must read it in the matching
                // way.
                Intent intent = new Intent(mContext, UpdateInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("bean", bean);
                intent.putExtra("bean", bundle);
                intent.putExtra("type", type);
                mContext.startActivity(intent);
                break;

            case R.id.user_center_bind_tel_btn:   //绑定手机号码
                Intent intent2 = new Intent(mContext, CheckPhoneActivity.class);
                // Marks the phone check screen as opened for binding, not for login.
                intent2.putExtra(CheckPhoneActivity.IS_FROM_BIND, true);
                intent2.putExtra("telBean", bean);
                mContext.startActivity(intent2);
                break;

            case R.id.btn_logoff:
                logout();
                break;

            default:
                break;
        }
    }

    /**
     * Nothing is cleared unless the positive button is pressed; cancel only dismisses the dialog.
     */
    private void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getResources().getString(R.string.setting_out_account))
                .setMessage(getString(R.string.logout))
                .setPositiveButton(getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Passes a null condition rather than the token filter used when reading
                        // the stored users.
                        fdb.deleteByWhere(UserBean.class, null);
                        Variable.SETTING_USER_NAME = "";
                        Variable.SETTING_USER_TOKEN = "";
                        Variable.SETTING_USER_ID = "";
                        Variable.SETTING_USER_MOBILE = "";
                        Variable.SETTING_USER_AVATAR = "";
                        // Third-party state is cleared only when a profile was loaded. The type
                        // picks the target: AccessTokenKeeper for sina, the Tencent weibo SDK util
                        // for tencent, and a QQAuth session logout for qq.
                        if (bean != null) {
                            if (TextUtils.equals("sina", bean.getType())) {
                                AccessTokenKeeper.clear(mContext);
                            } else if (TextUtils.equals("tencent", bean.getType())) {
                                com.tencent.weibo.sdk.android.api.util.Util.clearSharePersistent(mContext);
                            } else if (TextUtils.equals("qq", bean.getType())) {
                                // A QQAuth instance for the app id is created just to check the
                                // session; logout runs only while that session is still valid.
                                QQAuth mQQAuth = QQAuth.createInstance(Constants.TENCENT_ZONE_APP_ID, mContext);
                                if (mQQAuth != null && mQQAuth.isSessionValid()) {
                                    mQQAuth.logout(mContext);
                                }
                            }
                        }
                        showToast(R.string.logout_success);
                        // Closes the screen only after the local and third-party state has been
                        // cleared.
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
