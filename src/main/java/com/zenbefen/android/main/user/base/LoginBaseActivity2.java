/*
 * Builds a login screen that offers a phone sign-in row plus third-party sign-in through Sina
 * Weibo, Tencent Weibo, QQ and WeChat, and turns any successful third-party identity into an app
 * session. A subclass sets the layout fields, calls initPlat to create the SDK clients, then calls
 * getPlatFromDB, which reads a cached platform list and refreshes it from the network.
 * initLoginPlat moves the phone entry into its own row and feeds the rest to a two-column grid,
 * whose clicks start the matching platform flow. Each third-party flow ends in onLoginAction,
 * which calls m_login.php and on success stores the returned user in global Variable fields and
 * the local database. Tencent Weibo tokens are kept in the SDK's shared storage across launches,
 * and WeChat results arrive as a broadcast accepted only while wxLoginPending is set.
 */
package com.zenbefen.android.main.user.base;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.UserBean;
import com.zenbefen.android.main.bean.UserConfigBean;
import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.listeners.OnClickEffectiveListener;
import com.zenbefen.android.main.share.Authorize;
import com.zenbefen.android.main.util.BaseJsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.widget.uikit.MMAlert;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * 用户登录基类
 */
public class LoginBaseActivity2 extends BaseSimpleActivity {

    /**
     * Platform marks as they appear in UserBean.getMark(); the methods below compare against the
     * same literal strings rather than these fields, so a change here must be made there as well.
     */
    public final String _SHOUJI = "shouji";//手机
    public final String _TENCENT = "tencent";//腾讯微博
    public final String _SINA = "sina";//新浪微博
    public final String _QQ = "qq";//qq
    public final String _WEIXIN = "weixin";//微信
    public final String _BUSINISS = "businessVerify";//政企验证码

    /**
     * Must be set by the subclass before initLoginPlat runs, because initPlatGrid uses it without
     * a null check.
     */
    protected LoginGridView mGridLayout;//登录grid布局
    /**
     * Holds the phone row; if it is null the row is still built and telBean is still set, but
     * nothing is added to the screen.
     */
    protected LinearLayout mLoginLayout;//登录布局
    protected TextView mLoginText;//文字登陆
    protected ImageView mBakeIv;
    /**
     * Created anew for every Sina login attempt and fed activity results in onActivityResult;
     * mWeibo below is built once in initPlat and reused by each attempt.
     */
    protected SsoHandler mSsoHandler;// 新浪
    protected WeiboAuth mWeibo;// SSO

    private Oauth2AccessToken accessToken;
    protected Tencent mQQTencent;//腾讯
    private QQAuth mQQAuth;//QQ
    private UserInfo mInfo;

    protected IWXAPI mWApi;//微信对象
    protected ProgressDialog mDialog;
    private WXLoginReceiver receiver;
    /**
     * Set true just before a WeChat auth request is sent and cleared by the first broadcast that
     * follows, so one result is handled per request and other broadcasts are ignored.
     */
    private boolean wxLoginPending;

    //加载平台
    private String platData = "";// 平台数据
    //各个平台bean
    protected UserBean qqBean;
    /**
     * These beans are filled as rows are drawn (sina, tencent, qq and weixin in
     * PlatGridAdapter.getView, phone in initPlatItem) and are passed to onLoginAction, which reads
     * their mark and name.
     */
    private UserBean tencentBean;
    private UserBean sinaBean;
    protected UserBean telBean;
    protected UserBean weixinBean;
    protected UserBean businessBean;//政企验证码

    /**
     * Request code for the Authorize screen started when the Tencent Weibo app is missing;
     * onActivityResult matches it to re-read the saved token.
     */
    private final int TENCENT_REQUEST_CODE = 2222;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // The flows below use mContext for dialogs, SDK clients and shared storage, so it is
        // assigned before any of them can run.
        mContext = this;
    }


    /**
     * Empty hook for subclasses.
     */
    protected void initView() {
    }

	/* 获取Plat信息 */

    // 初始化平台
    protected void initPlat() {
        // Must run before any loginOf call: loginOfSina needs mWeibo, loginOfQQ needs mQQTencent
        // and mQQAuth, and loginOfWeixin needs mWApi.
        mWeibo = new WeiboAuth(LoginBaseActivity2.this, Constants.SINA_SUNSUMER_KEY,
                Constants.SINA_REDIRECT_URL,
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog," + "invitation_write");
        // 腾讯
        mQQTencent = Tencent.createInstance(Constants.TENCENT_ZONE_APP_ID, mContext);
        mQQAuth = QQAuth.createInstance(Constants.TENCENT_ZONE_APP_ID, mContext);
        // 微信
        mWApi = WXAPIFactory.createWXAPI(LoginBaseActivity2.this, Constants.WEIXIN_APP_ID, false);
        // Registers the app id with the WeChat client so later sendReq calls from mWApi carry it.
        mWApi.registerApp(Constants.WEIXIN_APP_ID);
    }

    // 从数据库中获取
    protected void getPlatFromDB(String url) {
        // This dialog is closed by the callbacks in getPlatFromNet, not here.
        mDialog = MMAlert.showProgressDlg(mContext, null, "正在获取平台信息...",
                false, true, null);
        // The cached entry is keyed by the same url that getPlatFromNet saves under.
        DBListBean listBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
        if (listBean != null) {
            // Kept only as a fallback for a failed network fetch; nothing is rendered from it at
            // this point.
            platData = listBean.getData();
        }
        // The network fetch always follows, even when a cached copy exists.
        getPlatFromNet(url);
    }

    // 从网上获取平台列表
    protected void getPlatFromNet(String url) {
        fh.get(url, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t, final String url) {
                if (mDialog != null) {
                    mDialog.cancel();
                    mDialog = null;
                }
                // A response that fails validation is neither cached nor shown, and platData is
                // not consulted in this branch.
                if (ValidateHelper.isValidData(mActivity, t)) {
                    // Replaces the cached copy under url, so the next getPlatFromDB starts from
                    // this list.
                    Util.save(fdb, DBListBean.class, t, url);
                    initLoginPlat(t);
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                if (!Util.isConnected()) {
                    showToast(getString(R.string.no_connection));
                }

                // Falls back to the list that getPlatFromDB read from the cache, provided it
                // passes the same validation.
                if (ValidateHelper.isValidData(mActivity, platData)) {
                    initLoginPlat(platData);
                }

                if (mDialog != null) {
                    mDialog.cancel();
                    mDialog = null;
                }
            }
        });
    }

    /**
     * 解析平台列表数据
     */
    protected void initLoginPlat(String t) {
        // Empty input gives a failure toast; a parse exception is printed and leaves list null, so
        // no grid is built and no toast is shown.
        if (TextUtils.isEmpty(t)) {
            showToast("获取平台信息失败!");
        } else {
            ArrayList<UserBean> list = null;
            try {
                list = BaseJsonUtil.getSettingList(t);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (list != null) {
                initPlatGrid(list);
            }
        }
    }

    /**
     * Empty hook; nothing in this class calls it.
     */
    protected void handlerPlatCallBack(ArrayList<UserConfigBean> configBeans){
    }

    private void initPlatGrid(final ArrayList<UserBean> list) {
        for (int i = 0; i < list.size(); i++) {
            UserBean bean = list.get(i);
            // 4.0以下不支持
            if (Build.VERSION.SDK_INT < 14) {
                // On API levels below 14 the Tencent Weibo entry is removed from the list.
                if ("tencent".equals(bean.getMark())) {
                    list.remove(bean);
                }
            }

            // The phone entry is drawn as its own full-width row by initPlatItem and removed from
            // the grid list.
            if ("shouji".equals(bean.getMark())) {
                initPlatItem(bean);
                list.remove(bean);
            }
        }

        // isOdd is true when the size is even; an odd count gets a blank UserBean appended so the
        // last grid row has two cells.
        boolean isOdd = (list.size() % 2 == 0) ? true : false;// 是否偶数
        if (!isOdd) {
            UserBean bean = new UserBean();
            list.add(bean);
        }
        // After padding the size is always even, so i is size/2 rows; e.g. 5 platforms become 6
        // cells, i = 3, and the grid height is 50*DESITY*3 + 10*DESITY with a top margin of
        // 54*DESITY.
        int i = 0;
        if (list.size() % 2 == 1) {
            i = list.size() / 2 + 1;
        } else {
            i = list.size() / 2;
        }

        PlatGridAdapter adapter = new PlatGridAdapter(list);
        mGridLayout.setAdapter(adapter);
        LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, (int) (50 * Variable.DESITY * i + 10
                * Variable.DESITY));
        lpLayout.setMargins(0, (int) (54 * Variable.DESITY), 0, 0);

        mGridLayout.setLayoutParams(lpLayout);
        mGridLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes the same list the adapter shows, padding included; the blank
                // padding bean has no mark, matches no branch, and so its click does nothing.
                UserBean sbean = list.get(position);
                if (sbean != null) {
                    String mark = sbean.getMark();
                    if ("sina".equals(mark)) {
                        loginOfSina();
                    } else if ("tencent".equals(mark)) {
                        loginOfTencent();
                    } else if ("qq".equals(mark)) {
                        loginOfQQ();
                    } else if ("weixin".equals(mark)) {
                        loginOfWeixin();
                    }
                }
            }
        });
    }

    /**
     * Inflates one full-width row, 50*DESITY tall with a 10*DESITY top margin; only a "shouji"
     * bean gets an icon, a label and a click handler.
     */
    private void initPlatItem(UserBean bean) {
        RelativeLayout platLayout = (RelativeLayout) LayoutInflater
                .from(mContext).inflate(R.layout.login_plat_sj2, null);
        ImageView icon = (ImageView) platLayout
                .findViewById(R.id.login_plat_icon_img);
        TextView textView = (TextView) platLayout
                .findViewById(R.id.login_plat_text);

        if ("shouji".equals(bean.getMark())) {
            // Kept for loginOfShouji, which passes it on to the phone check screen.
            telBean = bean;
            icon.setImageResource(R.drawable.user_icon_phone_2x);
            textView.setText(getString(R.string.login_tel));
            platLayout.setOnClickListener(new OnClickEffectiveListener() {
                @Override
                public void onClickEffective(View v) {
                    loginOfShouji();
                }
            });
        }
        if (mLoginLayout != null) {
            mLoginLayout.addView(platLayout);
            LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, (int) (50 * Variable.DESITY));
            lpLayout.setMargins(0, (int) (10 * Variable.DESITY), 0, 0);
            platLayout.setLayoutParams(lpLayout);
        }
    }

    @SuppressLint("NewApi")
    public class PlatGridAdapter extends BaseAdapter {

        private ArrayList<UserBean> list;

        public PlatGridAdapter(ArrayList<UserBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // Shows at most four cells; entries beyond the fourth are never bound, so their bean
            // fields are never set.
            return list.size() <= 4 ? list.size() : 4;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view already carries its ViewHolder as its tag, so lookups by id happen
            // only when a view is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.login_plat_item2, null);
                holder = new ViewHolder();
                holder.plat_icon = (ImageView) convertView.findViewById(R.id.login_plat_icon_img);
                holder.plat_name = (TextView) convertView.findViewById(R.id.login_plat_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            UserBean bean = list.get(position);
            // Binding a row also records its bean in the matching field (sinaBean, tencentBean,
            // qqBean or weixinBean), which the login flows later pass to onLoginAction.
            if (!TextUtils.isEmpty(bean.getMark())) {
                if ("sina".equals(bean.getMark())) {// 新浪
                    sinaBean = bean;
                    holder.plat_icon.setImageResource(R.drawable.user_icon_weibo_2x);
                    holder.plat_name.setText(getString(R.string.login_weibo));
                } else if ("tencent".equals(bean.getMark())) {// 腾讯
                    tencentBean = bean;
                    holder.plat_icon.setImageResource(R.drawable.user_icon_tencent_2x);
                    holder.plat_name.setText(getString(R.string.login_tencent));
                } else if ("qq".equals(bean.getMark())) {// QQ
                    qqBean = bean;
                    holder.plat_icon.setImageResource(R.drawable.user_icon_qq_2x);
                    holder.plat_name.setText(getString(R.string.login_qq));
                } else if ("weixin".equals(bean.getMark())) {// 微信
                    weixinBean = bean;
                    holder.plat_icon.setImageResource(R.drawable.user_icon_weixin_2x);
                    holder.plat_name.setText(getString(R.string.login_weixin));
                }
                holder.plat_name.setTextColor(Color.WHITE);
            } else {

                // Padding cell: a grey, centred extra label, with the icon left untouched.
                holder.plat_name.setText(getString(R.string.login_extra));
                holder.plat_name.setTextColor(Color.parseColor("#cccccc"));
                RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                par.addRule(RelativeLayout.CENTER_IN_PARENT);
                holder.plat_name.setLayoutParams(par);
            }
            // Each cell is 50*DESITY tall, the same per-row height initPlatGrid uses to size the
            // grid.
            AbsListView.LayoutParams lpLayout = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    (int) (50 * Variable.DESITY));
            convertView.setLayoutParams(lpLayout);
            return convertView;
        }

    }

    static class ViewHolder {
        private ImageView plat_icon;
        private TextView plat_name;
    }


	/* 手机登陆 */

    protected void loginOfShouji() {
        // Opens the screen registered for the package name plus ".checkphone" and passes telBean
        // as the "telBean" extra; telBean is set only after initPlatItem has handled a phone
        // entry.
        Intent intent = new Intent(mContext.getPackageName() + ".checkphone");
        intent.putExtra("telBean", telBean);
        startActivity(intent);
    }


	/* 新浪微博登陆 */

    /**
     * 登录新浪登陆
     */
    protected void loginOfSina() {
        // The authorize result returns through onActivityResult, which forwards it to this
        // handler.
        mSsoHandler = new SsoHandler(LoginBaseActivity2.this, mWeibo);
        mSsoHandler.authorize(new AuthDialogListener());
    }

    /**
     * Receives the Sina authorization result; only onComplete goes on to log in, while cancel and
     * error show a toast.
     */
    class AuthDialogListener implements WeiboAuthListener {

        @Override
        public void onCancel() {
            showToast(getString(R.string.cancle_auth));
        }

        @Override
        public void onComplete(Bundle values) {
            // The token and uid from the returned bundle drive the profile request; the progress
            // dialog opened here is closed by onLoginAction's callbacks.
            accessToken = Oauth2AccessToken.parseAccessToken(values);
            mDialog = MMAlert.showProgressDlg(mContext, null,
                    getString(R.string.logining), false, true, null);
            getUserInfoOfSina(accessToken.getToken(), accessToken.getUid());
        }

        @Override
        public void onWeiboException(WeiboException arg0) {
            showToast(R.string.auth_failed);
        }
    }

    /**
     * Fetches the Sina profile on a new thread; any exception is printed and the login stops
     * there.
     */
    private void getUserInfoOfSina(final String token, final String uid) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String url = "https://api.weibo.com/2/users/show.json?uid="
                            + uid + "&access_token=" + token;
                    String data = Util.loadUrl(url);
                    if (!TextUtils.isEmpty(data)) {
                        // Name and avatar come from the parsed profile, while the uid passed on is
                        // the one returned by authorization.
                        UserBean bean = BaseJsonUtil.getSettingBean(data);
                        onLoginAction(bean.getSina_name(),
                                bean.getSina_avatar_url(), sinaBean, uid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

	/* 腾讯微博 */

    private String openId;

    /**
     * 腾讯微博登录
     */
    protected void loginOfTencent() {
        // These entries are the ones onAuthPassed saved during an earlier Tencent Weibo
        // authorization.
        String access_token = com.tencent.weibo.sdk.android.api.util.Util
                .getSharePersistent(mContext, "ACCESS_TOKEN");
        openId = com.tencent.weibo.sdk.android.api.util.Util
                .getSharePersistent(mContext, "OPEN_ID");
        String authorizeTimeStr = com.tencent.weibo.sdk.android.api.util.Util
                .getSharePersistent(mContext, "AUTHORIZETIME");
        String expiresTime = com.tencent.weibo.sdk.android.api.util.Util
                .getSharePersistent(mContext, "EXPIRES_IN");
        // The stored token is reused only when it exists, both time entries are present and the
        // API reports it unexpired; every other case starts a fresh authorization.
        if (!TextUtils.isEmpty(access_token)) {
            AccountModel account = new AccountModel(access_token);
            WeiboAPI weiboApi = new WeiboAPI(account);
            if (TextUtils.isEmpty(authorizeTimeStr)
                    || TextUtils.isEmpty(expiresTime)
                    || weiboApi.isAuthorizeExpired(mContext)) {
                // Long.parseLong throws NumberFormatException if the consumer key constant is not
                // numeric.
                auth(Long.parseLong(Constants.TENCENT_SUNSUMER_KEY),
                        Constants.TENCENT_APP_SECRET);
            } else {
                mDialog = MMAlert.showProgressDlg(mContext, null,
                        getString(R.string.logining), false, true, null);
                getUserInfoOfTencent(access_token, openId);
            }
        } else {
            auth(Long.parseLong(Constants.TENCENT_SUNSUMER_KEY),
                    Constants.TENCENT_APP_SECRET);
        }
    }

    /**
     * The result listener is registered before AuthHelper.auth starts the authorization, so these
     * two calls must stay in this order.
     */
    private void auth(long appid, String app_secket) {
        AuthHelper.register(mContext, appid, app_secket, new OnAuthListener() {

            @Override
            public void onWeiboVersionMisMatch() {
                startActivity(new Intent(mContext, Authorize.class));
            }

            @Override
            public void onWeiBoNotInstalled() {
                // Falls back to the Authorize screen under TENCENT_REQUEST_CODE so
                // onActivityResult can pick up what it stores; the version-mismatch case starts
                // the same screen without a request code, so no result is handled for it.
                startActivityForResult(new Intent(mContext, Authorize.class),
                        TENCENT_REQUEST_CODE);
            }

            @Override
            public void onAuthPassed(String name, WeiboToken token) {
                // Saves the token so the next loginOfTencent can skip authorization; AUTHORIZETIME
                // is stored in seconds, e.g. 5,000 ms since the epoch becomes "5".
                com.tencent.weibo.sdk.android.api.util.Util
                        .saveSharePersistent(mContext, "ACCESS_TOKEN",
                                token.accessToken);
                com.tencent.weibo.sdk.android.api.util.Util
                        .saveSharePersistent(mContext, "EXPIRES_IN",
                                String.valueOf(token.expiresIn));
                com.tencent.weibo.sdk.android.api.util.Util
                        .saveSharePersistent(mContext, "OPEN_ID", token.openID);
                com.tencent.weibo.sdk.android.api.util.Util
                        .saveSharePersistent(mContext, "CLIENT_ID",
                                Constants.TENCENT_SUNSUMER_KEY);
                com.tencent.weibo.sdk.android.api.util.Util
                        .saveSharePersistent(mContext, "AUTHORIZETIME", String
                                .valueOf(System.currentTimeMillis() / 1000L));
                com.tencent.weibo.sdk.android.api.util.Util
                        .saveSharePersistent(mContext, "REFRESH_TOKEN",
                                token.refreshToken);
                openId = token.openID;
                getUserInfoOfTencent(token.accessToken, token.openID);
            }

            @Override
            public void onAuthFail(int result, String err) {
                // On failure a token saved earlier is still tried if both it and the openid exist,
                // and the failure toast is shown in every case.
                String access_token = com.tencent.weibo.sdk.android.api.util.Util
                        .getSharePersistent(mContext, "ACCESS_TOKEN");
                openId = com.tencent.weibo.sdk.android.api.util.Util
                        .getSharePersistent(mContext, "OPEN_ID");
                if (!TextUtils.isEmpty(access_token)
                        && !TextUtils.isEmpty(openId)) {
                    getUserInfoOfTencent(access_token, openId);
                }
                showToast(R.string.auth_failed);
            }
        });
        AuthHelper.auth(mContext, "");
    }

    /**
     * Does nothing for an empty token; otherwise it opens a progress dialog only if none is
     * showing and calls the Tencent Weibo user info API, ignoring network failures.
     */
    private void getUserInfoOfTencent(String token, String openid) {
        if (!TextUtils.isEmpty(token)) {
            if (mDialog == null) {
                mDialog = MMAlert.showProgressDlg(mContext, null,
                        getString(R.string.logining), false, true, null);
            }
            String url = "http://open.t.qq.com/api/user/info?format=json"
                    + "&oauth_consumer_key=" + Constants.TENCENT_SUNSUMER_KEY
                    + "&access_token=" + token + "&openid=" + openid
                    + "&oauth_version=2.a&scope=all";
            fh.get(url, new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String t, String url) {
                    try {
                        if (!TextUtils.isEmpty(t)) {
                            UserBean bean = BaseJsonUtil.getSettingBean(t);
                            // "/100" is appended to the head URL, so a head of h becomes h/100;
                            // the openid passed on comes from the response, not from the argument.
                            onLoginAction(bean.getTencent_nick(), bean.getTencent_head() + "" + "/100", tencentBean, bean.getTencent_openid());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                }
            });
        }
    }

	/* WX登录 */

    /**
     * 微信登录
     */
    protected void loginOfWeixin() {
        // The snsapi_userinfo scope permits the later userinfo call; the result comes back as a
        // broadcast to WXLoginReceiver, not to this method.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // Set before sendReq so the broadcast that answers this request is accepted.
        wxLoginPending = true;
        mWApi.sendReq(req);
    }

    private class WXLoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            // Ignores broadcasts with no request outstanding; clearing the flag before using the
            // code stops a repeated broadcast from starting a second login.
            if (!wxLoginPending) {
                return;
            }
            wxLoginPending = false;
            String code = intent.getStringExtra("code");
            getCode(code);
        }
    }

    /**
     * Exchanges the authorization code for an access token and openid on a new thread, using the
     * app id and secret from Constants; exceptions are printed and end the flow.
     */
    private void getCode(final String code) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String url = "https://api.weixin.qq.com/sns/oauth2/access_token?"
                        + "appid="
                        + Constants.WEIXIN_APP_ID
                        + "&secret="
                        + Constants.WEIXIN_SECRET
                        + "&code="
                        + code
                        + "&grant_type=authorization_code";
                try {
                    String data = Util.loadUrl(url);
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject object = new JSONObject(data);
                        // An error is detected by the "errcode" substring anywhere in the body,
                        // and its errmsg is shown as a toast instead of continuing.
                        if (data.contains("errcode")) {
                            showToast(BaseJsonUtil.parseJsonBykey(object,
                                    "errmsg") + "!");
                        } else {
                            String access_token = BaseJsonUtil.parseJsonBykey(
                                    object, "access_token");
                            String openid = BaseJsonUtil.parseJsonBykey(object,
                                    "openid");
                            getWXUserInfo(access_token, openid);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Second WeChat step: fetches nickname and headimgurl with the token, then logs in with
     * weixinBean and the openid from the first step.
     */
    private void getWXUserInfo(final String accessToken, final String openId) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String url = "https://api.weixin.qq.com/sns/userinfo?"
                        + "access_token=" + accessToken + "&openid=" + openId;
                try {
                    String data = Util.loadUrl(url);
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject object = new JSONObject(data);
                        if (data.contains("errcode")) {
                            showToast(BaseJsonUtil.parseJsonBykey(object,
                                    "errmsg") + "!");
                        } else {
                            String nickname = BaseJsonUtil.parseJsonBykey(
                                    object, "nickname");
                            String avatar = BaseJsonUtil.parseJsonBykey(object,
                                    "headimgurl");
                            onLoginAction(nickname, avatar, weixinBean, openId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new receiver is created on each onStart for the package name plus ".wxlogin"; the
        // field keeps only the latest one.
        receiver = new WXLoginReceiver();
        IntentFilter filter = new IntentFilter(getPackageName() + ".wxlogin");
        // not exported: only this app's own WeChat sign-in result is taken
        Util.registerOwnReceiver(this, receiver, filter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the Authorize screen returns, the stored values are re-read and the same validity
        // test as loginOfTencent is applied; a missing or expired token ends the flow silently.
        if (requestCode == TENCENT_REQUEST_CODE) {
            String access_token = com.tencent.weibo.sdk.android.api.util.Util
                    .getSharePersistent(mContext, "ACCESS_TOKEN");
            openId = com.tencent.weibo.sdk.android.api.util.Util
                    .getSharePersistent(mContext, "OPEN_ID");
            String authorizeTimeStr = com.tencent.weibo.sdk.android.api.util.Util
                    .getSharePersistent(mContext, "AUTHORIZETIME");
            String expiresTime = com.tencent.weibo.sdk.android.api.util.Util
                    .getSharePersistent(mContext, "EXPIRES_IN");
            if (!TextUtils.isEmpty(access_token)) {
                AccountModel account = new AccountModel(access_token);
                WeiboAPI weiboApi = new WeiboAPI(account);
                if (!TextUtils.isEmpty(authorizeTimeStr)
                        && !TextUtils.isEmpty(expiresTime)
                        && !weiboApi.isAuthorizeExpired(mContext)) {
                    mDialog = MMAlert.showProgressDlg(mContext, null,
                            "正在登录...", false, true, null);
                    getUserInfoOfTencent(access_token, openId);
                }
            }
        }
        // Every result, whatever its request code, is also passed to the Sina SSO handler and to
        // the QQ SDK.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if (mQQTencent != null) {
            mQQTencent.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void loginOfQQ() {
        // QQ login returns the openid, then UserInfo fetches the profile with the token held by
        // mQQAuth.
        IUiListener listener = new BaseUiListener() {
            @Override
            protected void doComplete(JSONObject values) {
                mInfo = new UserInfo(LoginBaseActivity2.this, mQQAuth
                        .getQQToken());
                final String openId = BaseJsonUtil.parseJsonBykey(values,
                        "openid");
                mInfo.getUserInfo(new IUiListener() {

                    @Override
                    public void onError(UiError arg0) {
                    }

                    @Override
                    public void onComplete(Object arg0) {
                        JSONObject response = (JSONObject) arg0;
                        String avatar = "";
                        // The avatar is read from "figureurl_qq_2" only when "figureurl" exists,
                        // otherwise it stays empty; login proceeds only if "nickname" exists, and
                        // errors or cancel in this profile step are ignored.
                        if (response.has("figureurl")) {
                            avatar = BaseJsonUtil.parseJsonBykey(response,
                                    "figureurl_qq_2");
                        }
                        if (response.has("nickname")) {
                            String name = BaseJsonUtil.parseJsonBykey(response,
                                    "nickname");
                            onLoginAction(name, avatar, qqBean, openId);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        };
        mQQTencent.login(this, "all", listener);
    }

    /**
     * Casts each success response to JSONObject and hands it to doComplete, which callers
     * override; errors and cancels become toasts.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {
        }

        @Override
        public void onError(UiError e) {
            showToast(R.string.validation_failed);
        }

        @Override
        public void onCancel() {
            showToast(R.string.validation_cancel);
        }
    }

    /**
     * Builds the m_login.php query with type set to the bean's mark: for "m2o" it sends the bean's
     * password, otherwise the platform id, nick name, avatar URL and the bean's name; bean must
     * not be null.
     */
    protected void onLoginAction(String name, String avatar, UserBean bean,
                                 String uid) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("member_name", name);
        map.put("type", bean.getMark());
        if (!TextUtils.isEmpty(bean.getMark()) && "m2o".equals(bean.getMark())) {
            map.put("password", bean.getPassword());
        } else {
            map.put("platform_id", uid);
            map.put("nick_name", name);
            map.put("avatar_url", avatar);
            map.put("type_name", bean.getName());
        }

        try {
            // The device token is UTF-8 encoded before it goes into the query; if encoding fails
            // the key is left out and the request still goes ahead.
            map.put("device_token",
                    Util.enCodeUtf8(Util.getDeviceToken(mContext)));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String url = Util.getUrl("m_login.php?", map);
        fh.get(url, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t, String url) {
                if (mDialog != null) {
                    mDialog.cancel();
                    mDialog.dismiss();
                }
                if (ValidateHelper.isHogeValidData(mActivity, t)) {
                    try {
                        // Only the first user in the response list is used; a parse failure is
                        // printed and no session is stored.
                        UserBean user = BaseJsonUtil.getSettingList(t).get(0);

                        // Publishes the session through the global Variable fields.
                        Variable.SETTING_USER_NAME = user.getMember_name();
                        Variable.SETTING_USER_TOKEN = user.getAccess_token();
                        Variable.SETTING_USER_ID = user.getMember_id();
                        Variable.SETTING_USER_AVATAR = user.getAvatar();
                        Variable.SETTING_USER_MOBILE = user.getMobile();

                        // Every stored UserBean is deleted before the save, so at most one user is
                        // kept in the database.
                        fdb.deleteByWhere(UserBean.class, null);
                        fdb.save(user);
                        // Optional global hook, run only after the user has been saved.
                        if (Variable.LOGIIN_CALLBACK != null) {
                            Variable.LOGIIN_CALLBACK.loginCallBack(mContext);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                if (mDialog != null) {
                    mDialog.cancel();
                    mDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the receiver created by the latest onStart is unregistered here.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

}
