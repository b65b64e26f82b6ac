/*
 * A user profile screen. On each resume with a non-empty login token, it draws the cached user
 * record and cached menu from the local database, then refreshes both from the network, saving
 * replies back and copying profile fields into the shared Variable login fields. Tapping the
 * avatar offers camera or gallery; onActivityResult turns the pick into a bitmap, MySavePic writes
 * it to a JPEG off the UI thread, and changePhoto posts that file and re-fetches the profile.
 * Check-in, level, profile edit, phone binding, credits shop and logout are routed through
 * onClick. The camera choice must set imgPath before its result arrives, and onActivityResult
 * shows mDialog before MySavePic or changePhoto cancels it.
 */
package com.zenbefen.android.main.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.bean.CheckInBean;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.DBReadedBean;
import com.zenbefen.android.main.bean.ModuleBean;
import com.zenbefen.android.main.bean.UserBean;
import com.zenbefen.android.main.common.HandlerImage;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.detail.WebActivity;
import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.share.AccessTokenKeeper;
import com.zenbefen.android.main.share.ShareCallBack;
import com.zenbefen.android.main.user.MyJiFenActivity;
import com.zenbefen.android.main.user.UpdateInfoActivity2;
import com.zenbefen.android.main.user.mobile.CheckPhoneActivity;
import com.zenbefen.android.main.util.BaseJsonUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.CircleImageView;
import com.zenbefen.android.widget.uikit.MMAlert;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class UserCenterActivity3 extends BaseSimpleActivity implements
		View.OnClickListener {
	/**
	 * MESSAGE_MID                      消息菜单按钮id号
	 */
    private static final int MESSAGE_MID = 102;
    public static final int TIMEDELAY = 2000;
    private CircleImageView mAvatarImg;
    private TextView mNameTv;
    private TextView mDuihuanTv;
    private TextView mLevelTv;
    private TextView mLevelDetailTv;
    private TextView mCheckInTv;
    private TextView mJiFenTv;
    private LinearLayout mExtraLL;
    private ProgressBar mProBar;
    private LinearLayout mLevelLayout;
    private LinearLayout mUpdateLayout;
    private LinearLayout mBindLayout;
    private Button mExitBtn;
    private TextView mBindTelTv;
    /**
     * Sign-in state from the last profile shown: 0 means not yet signed in today, any other parsed
     * value means signed in. A missing or non-numeric value leaves 0, and onClick only sends a
     * check-in request while it is 0.
     */
    private int isSign;
    /**
     * Last non-empty mobile number shown; onClick passes it to the phone binding screen as
     * old_num.
     */
    private String tel;
    private DisplayImageOptions mHeadPicOptions;
    private DisplayImageOptions mMenuOptions;

    private static final int IMAGE_CAPTURE_CODE = 12;
    private static final int IMAGE_CODE = 23;
    /**
     * Output file for the camera capture, chosen before the capture intent starts and read back
     * when IMAGE_CAPTURE_CODE returns.
     */
    private String imgPath;
    private String filepath;
    /**
     * Media query cursor used while resolving a gallery URI; closed in the finally block of
     * onActivityResult.
     */
    private Cursor cursor;
    /**
     * Directory prepared by changeFile in onCreate; MySavePic writes the compressed avatar into
     * it.
     */
    private String fileDir;
    /**
     * Most recent user record, from the database or the network; null until one has loaded. It
     * goes to the edit and binding screens and chooses which third-party token store logout
     * clears.
     */
    private UserBean bean;
    private ProgressDialog mDialog;
    /**
     * Account type of the loaded user, forwarded to UpdateInfoActivity2.
     */
    private String type = "";
    /**
     * Last completion rate toward the next grade; the progress animation runs to pro * 1000 and
     * restarts only when a new rate differs from this one.
     */
    private float pro = 0;
    /**
     * 小红点
     */
    private ImageView msgLab;

    public SharedPreferenceService mSharedPreferenceService = null;
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.user_center_newwuxi);
        // Loading, empty-URI and failed avatars all fall back to the default avatar drawable;
        // RGB_565 stores two bytes per pixel instead of four.
        mHeadPicOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.user_info_avatar)
                .showImageForEmptyUri(R.drawable.user_info_avatar)
                .showImageOnFail(R.drawable.user_info_avatar)
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Menu icons use the collect icon as their placeholder and are scaled with EXACTLY.
        mMenuOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.user_icon_info_collect)
                .showImageForEmptyUri(R.drawable.user_icon_info_collect)
                .showImageOnFail(R.drawable.user_icon_info_collect)
                .cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // The preference service must exist before initView, because initHeadView reads MSGCHECKED
        // from it to decide on the red dot.
        mSharedPreferenceService = SharedPreferenceService
                .getInstance(mContext);
        initView();
        // Creates fileDir up front, so MySavePic can later write into it.
        changeFile();
    }

    private void initHeadView() {
        actionBar.setTitle("个人中心");

        actionBar.setActionView(R.drawable.back_selector);

        actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
        actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
        // 右侧新消息菜单按钮
        View messageBut = getLayoutInflater().inflate(R.layout.mark_layout, null);
        msgLab = (ImageView) messageBut
                .findViewById(R.id.menu_right_new_lab);

        // The red dot is shown when MSGCHECKED is true, which is also the default when the key has
        // never been written; logout writes true again.
        if (mSharedPreferenceService.get("MSGCHECKED", true)) {
            msgLab.setVisibility(View.VISIBLE);
        }

        actionBar.addMenu(MESSAGE_MID, messageBut);
    }

    @Override
    public void onMenuClick(int mid, View v) {
        // Id -2 runs left2Right; the message button opens the credits activity with the current
        // credits text.
        switch (mid) {
            case -2:
                left2Right();
                break;
            case MESSAGE_MID:
                Intent intent = new Intent(mContext, MyJiFenActivity.class);
                // Appending "" turns the CharSequence into a String for the extra.
                intent.putExtra("extra", mJiFenTv.getText() + "");
                startActivity(intent);
                break;
        }
    }

    private void initView() {
        initHeadView();
        mAvatarImg = (CircleImageView) findViewById(R.id.user_center_head_img);
        mNameTv = (TextView) findViewById(R.id.user_center_name_tv);
        mDuihuanTv = (TextView) findViewById(R.id.user_center_duihuan);
        mLevelTv = (TextView) findViewById(R.id.user_center_level_tv);
        mLevelDetailTv = (TextView) findViewById(R.id.user_center_level_detial_tv);
        mCheckInTv = (TextView) findViewById(R.id.user_center_check_tv);
        mJiFenTv = (TextView) findViewById(R.id.user_center_jifen_tv);
        mExtraLL = (LinearLayout) findViewById(R.id.user_center_extra_ll);
        mLevelLayout = (LinearLayout) findViewById(R.id.user_level_layout);
        mUpdateLayout = (LinearLayout) findViewById(R.id.user_center_update_layout);
        mBindLayout = (LinearLayout) findViewById(R.id.user_center_bind_layout);
        mProBar = (ProgressBar) findViewById(R.id.user_center_level_pro);
        mExitBtn = (Button) findViewById(R.id.user_center_exit_btn);
        mBindTelTv = (TextView) findViewById(R.id.user_center_bind_tel_tv);

        mAvatarImg.setOnClickListener(this);
        mCheckInTv.setOnClickListener(this);
        mDuihuanTv.setOnClickListener(this);
        mLevelLayout.setOnClickListener(this);
        mUpdateLayout.setOnClickListener(this);
        mExitBtn.setOnClickListener(this);
        mBindLayout.setOnClickListener(this);

        // The check-in and credits shop buttons appear only when the app configuration enables
        // each feature.
        mCheckInTv
                .setVisibility(ConfigureUtils.isHasCheckIn() ? View.VISIBLE
                        : View.GONE);

        mDuihuanTv.setVisibility(ConfigureUtils.isHasCreditsShop() ? View.VISIBLE
                : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty token means no user is logged in, so neither the profile nor the menu is loaded
        // and the views keep their layout defaults.
        if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            getUserFromDB();
            getMenuWebContentDataFromDB();
        }
    }

    private void getUserFromDB() {
        // Only the first row matching the token is used; the network refresh below runs whether or
        // not a cached row was found.
        List<UserBean> list = fdb.findAllByWhere(UserBean.class,
                "access_token='" + Variable.SETTING_USER_TOKEN + "'");
        if (list != null && list.size() > 0) {
            UserBean bean = list.get(0);
            if (bean != null) {
                this.bean = bean;
                type = bean.getType();
                showData2View(bean);
            }
        }
        getUserInfo();
    }

    private void getMenuWebContentDataFromDB() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version_code", String.valueOf(Util.getVersionCode(mContext)));
        map.put("version", Util.getVersionName(mContext));
        map.put("debug", Util.getDebug());

        // This URL, with the token appended, is also the cache key; getMenuWebContentDataFromNet
        // builds the identical string, and Util.save stores the reply under that url, so a later
        // Util.find can match it.
        String menuUrl = ConfigureUtils.getModuleDataUrl("userInfo", "rmenu", "") + "&access_token=" + Variable.SETTING_USER_TOKEN;
        DBListBean entity = (DBListBean) Util.find(fdb, DBListBean.class,
                menuUrl);

        // A cached menu is shown first; the network refresh follows either way.
        if (entity != null && entity.getData() != null) {
            List<ModuleBean> list = ConfigureUtils.parseModule(entity.getData());
            configModelLL(list);
        }
        getMenuWebContentDataFromNet();

    }

    private void getMenuWebContentDataFromNet() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version_code", String.valueOf(Util.getVersionCode(mContext)));
        map.put("version", Util.getVersionName(mContext));
        map.put("debug", Util.getDebug());

        String menuUrl = ConfigureUtils.getModuleDataUrl("userInfo", "rmenu", "") + "&access_token=" + Variable.SETTING_USER_TOKEN;
        fh.get(menuUrl, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t, String url) {
                super.onSuccess(t, url);
                Util.save(fdb, DBListBean.class, t, url);
                // Skips rebuilding the menu if the context is gone when the reply arrives; the
                // reply is still cached first.
                if (mContext != null) {
                    List<ModuleBean> list = ConfigureUtils.parseModule(t);
                    configModelLL(list);
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg, String url) {
                super.onFailure(t, strMsg, url);
            }
        });
    }

    /**
     * Builds one row per module, starting at index 1, so the first module in the list never gets a
     * row. Lists of 0 or 1 entries leave mExtraLL as it was. removeAllViews lets the cached menu
     * and then the network menu run in turn without duplicating rows. Every row shares one params
     * object: 55dp tall with a -1dp top margin, so the borders of neighbouring rows overlap into a
     * single line.
     */
    private void configModelLL(List<ModuleBean> list) {
        if (list != null && list.size() > 1) {
            LinearLayout.LayoutParams mParams = null;
            int width = LinearLayout.LayoutParams.MATCH_PARENT;
            int height = Util.dip2px(mContext, 55);
            mParams = new LinearLayout.LayoutParams(width, height);
            mParams.topMargin = Util.dip2px(mContext, -1);

            mExtraLL.setVisibility(View.VISIBLE);
            mExtraLL.removeAllViews();

            for (int i = 1, l = list.size(); i < l; i++) {
                final ModuleBean bean = list.get(i);
				View v = getLayoutInflater().inflate(
						R.layout.user_center_newwuxi_item, null);
				View topview = v.findViewById(R.id.user_center_item_topview);
				v.findViewById(R.id.user_center_item_topline);

				ImageView icon = (ImageView) v.findViewById(R.id.user_center_item_icon);
				TextView name = (TextView) v.findViewById(R.id.user_center_item_name);
				loader.displayImage(bean.getIcon(), icon, mMenuOptions);
				name.setText(bean.getTitle());

				v.setLayoutParams(mParams);
                mExtraLL.addView(v);
                // The top spacer shows above rows with index 3, 6, 9 and so on; for a list of 8
                // modules, rows 1 to 7 are built with spacers above rows 3 and 6.
                if (i % 3 == 0) {
                    topview.setVisibility(View.VISIBLE);
                } else {
                    topview.setVisibility(View.GONE);
                }
                v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The credits center entry also receives the current credits text, so the
						// detail screen can show the balance.
						if ("creditscenter".equals(bean
								.getModule_id())) {
							ConfigureUtils.gotoDetail(mContext, bean.getId(),
									bean.getTitle(), bean.getModule_id(), bean
											.getOutlink(), mJiFenTv.getText()
											+ "");
						} else {
							ConfigureUtils.gotoDetail(mContext, bean.getId(),
									bean.getTitle(), bean.getModule_id(),
									bean.getOutlink());
						}
					}
				});
            }

        }
    }

    // 获取用户信息
    private void getUserInfo() {
        // Takes the first parsed user from the reply. Any exception, including an empty list or
        // bad JSON, is swallowed, and the screen keeps what it already showed. On success, the
        // in-memory token is written into the bean so that the single saved row matches
        // getUserFromDB's access_token query on the next resume.
        String url = ConfigureUtils.getModuleDataUrl("userInfo", "m_member", "") + "&access_token=" + Variable.SETTING_USER_TOKEN;
        fh.get(url, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t, String url) {
                try {
                    UserBean bean = (UserBean) BaseJsonUtil.getSettingList(t)
                            .get(0);
                    if (bean != null) {
                        UserCenterActivity3.this.bean = bean;
                        bean.setAccess_token(Variable.SETTING_USER_TOKEN);
                        UserCenterActivity3.this.type = bean.getType();
                        showData2View(bean);
                        Variable.SETTING_USER_NAME = bean.getMember_name();
                        Variable.SETTING_USER_TOKEN = bean.getAccess_token();
                        Variable.SETTING_USER_ID = bean.getMember_id();
                        Variable.SETTING_USER_AVATAR = bean.getAvatar();
                        Variable.SETTING_USER_TYPE = bean.getType();
                        Variable.SETTING_USER_MOBILE = bean.getMobile();
                        Variable.IS_EXIST_PASSWORD = bean.getIs_exist_password();

                        // Deleting every user row before saving keeps the table at one record, the
                        // current user.
                        fdb.deleteByWhere(UserBean.class, null);
                        fdb.save(bean);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                // Connection state picks the toast: a no-connection message when offline, a
                // generic connection error otherwise.
                if (!Util.isConnected()) {
                    showToast(getResources().getString(R.string.no_connection));
                } else {
                    showToast(getResources()
                            .getString(R.string.error_connection));
                }
            }
        });
    }

    @SuppressLint("NewApi")
    private void showData2View(UserBean bean) {
        // Each field is written only when the server value is non-empty, so blank values keep the
        // previous text rather than clearing it.
        Variable.SETTING_USER_MOBILE = bean.getMobile();
        if (!TextUtils.isEmpty(bean.getMember_name())) {
            mNameTv.setText(bean.getMember_name());
        }

        if (!TextUtils.isEmpty(bean.getCredit1())) {
            mJiFenTv.setText(bean.getCredit1());
        }

        // An unparseable rate counts as 0; a missing rate makes the level block INVISIBLE, which
        // keeps its space in the layout.
        if (!TextUtils.isEmpty(bean.getNextgraderate())) {
            mLevelLayout.setVisibility(View.VISIBLE);
            float rate;
            try {
                rate = Float.valueOf(bean.getNextgraderate());
            } catch (Exception e) {
                rate = 0;
            }
            // With pro starting at 0, a first rate of 0 starts no animation, and repeated
            // refreshes with an unchanged rate leave the bar as it is.
            if (pro != rate) {
                pro = rate;

                starProAin();
            }
        } else {
            mLevelLayout.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(bean.getGraname())) {
            // When getDigital is non-empty, the level text is the grade name, two spaces, then
            // getDigitalname.
            if (!TextUtils.isEmpty(bean.getDigital())) {
                mLevelTv.setText(bean.getGraname() + "  "
                        + bean.getDigitalname());
            } else {
                mLevelTv.setText(bean.getGraname());
            }
        }

        if (!TextUtils.isEmpty(bean.getNextgrade())) {
            mLevelDetailTv.setText(bean.getNextgrade());
        }

        if (!TextUtils.isEmpty(bean.getIsSign())) {
            try {
                isSign = Integer.valueOf(bean.getIsSign());
            } catch (Exception e) {
                isSign = 0;
            }
			// The signed state keeps the same text color but drops alpha to 0.3 to look disabled;
			// checkIn applies the same styling after a successful sign-in.
			if (isSign == 0) {
				mCheckInTv.setText("签到");
				mCheckInTv.setAlpha(1f);
				mCheckInTv.setTextColor(Color.parseColor("#ffffff"));
			} else {
				mCheckInTv.setText("已签到");
				mCheckInTv.setAlpha(0.3f);
				mCheckInTv.setTextColor(Color.parseColor("#ffffff"));
			}
		}

        if (!TextUtils.isEmpty(bean.getAvatar())) {
            // The avatar is requested at 200 by 200 through the image-size URL helper.
            loader.displayImage(
                    Util.getImageUrlByWidthHeight(bean.getAvatar(), 200, 200),
                    mAvatarImg, mHeadPicOptions);
        }
        if (!TextUtils.isEmpty(bean.getMobile())) {
            tel = bean.getMobile();
            try {
                // Keeps characters 0 to 2 and 7 to 10, so 12345678901 shows as 123****8901; any
                // number shorter than 11 characters throws, and the binding text is hidden
                // instead.
                String telStr = tel.substring(0, 3) + "****"
                        + tel.substring(7, 11);
                mBindTelTv.setText("已绑定 " + telStr);
            } catch (Exception e) {
                mBindTelTv.setVisibility(View.INVISIBLE);
            }
        }
    }

    // 进度条动画：每 2ms 前进一格，直到 pro * 1000
    private void starProAin(){
        // Resets to 0 so each new rate animates from an empty bar.
        mProBar.setProgress(0);
        final Timer mTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The target scales the rate by 1000: a rate of 0.45 stops at 450, reached after
                // the 300 ms delay plus 450 ticks of 2 ms, about 0.9 s; then the timer cancels
                // itself.
                if (mProBar.getProgress() < pro * 1000) {
                    mProBar.setProgress(mProBar.getProgress() + 1);
                } else {
                    mTimer.cancel();
                }
            }
        };
        mTimer.schedule(task, 300, 2);

    }


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_center_head_img:
			onChangePhotoAction();
			break;
		case R.id.user_center_update_layout:
			Intent intent = new Intent(mContext, UpdateInfoActivity2.class);
			Bundle bundle = new Bundle();
			// bean is whatever showData2View last received and may still be null if nothing has
			// loaded.
			bundle.putSerializable("bean", bean);
			intent.putExtra("bean", bundle);
			intent.putExtra("type", type);
			startActivity(intent);
			break;
		case R.id.user_center_bind_layout:
			Intent bindIntent = new Intent(mContext, CheckPhoneActivity.class);
			bindIntent.putExtra("from", true);
			Bundle b = new Bundle();
			b.putSerializable("telBean", bean);
			bindIntent.putExtra("telBean", b);
			// old_num is added only once a mobile number has been shown.
			if (!TextUtils.isEmpty(tel)) {
				bindIntent.putExtra("old_num", tel);
			}
			startActivity(bindIntent);
			break;
		case R.id.user_center_exit_btn:
			loginOut();
			break;
		case R.id.user_level_layout:
			Intent levelintent = new Intent(mContext, AboutActivity.class);
			levelintent.putExtra("ABOUT_TYPE", 2);
			startActivityB2T(levelintent);
			break;
		case R.id.user_center_check_tv:
			// Already signed users get a toast instead of a second request.
			if (isSign == 0) {
				checkIn();
			} else {
				showToast(R.string.checkin_already);
			}
			break;
		case R.id.user_center_duihuan:
			// The credits shop URL is opened in WebActivity without the token appended.
			String url = ConfigureUtils.getModuleDataUrl(
					"userInfo", "creditsshopurl", "");
			Intent duihuanintent = new Intent(mContext, WebActivity.class);
			duihuanintent.putExtra("url", url);
			duihuanintent.putExtra("title", "积分商城");
			startActivity(duihuanintent);
			break;
		default:
			break;
		}
	}

	private void checkIn() {
		String url = ConfigureUtils.getModuleDataUrl("userInfo",
				"m_membersign", "") + "&access_token="
				+ Variable.SETTING_USER_TOKEN;
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			@SuppressLint("NewApi")
			public void onSuccess(String t, String url) {
				// isValidData screens the reply and carries the failure text; only a parsed status
				// of "1" counts as a successful sign-in.
				if (Util.isValidData(mContext, t, "签到失败！")) {
					try {
						CheckInBean bean = BaseJsonUtil
								.getCheckInBean(t);
						if (bean != null && "1".equals(bean.getStatus())) {
							// The button is restyled at once, but isSign itself is updated only by
							// the getUserInfo reply that follows, which also brings the new
							// credits total.
							mCheckInTv.setText("已签到");
							mCheckInTv.setAlpha(0.3f);
							mCheckInTv.setTextColor(Color.parseColor("#ffffff"));

							ShareCallBack.showScoreAnimofCenterText(mContext, bean.getCopywriting_credit(), "", 0, true);

							getUserInfo();
						} else {
							showToast("签到失败！");
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast("签到失败！");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				if (!Util.isConnected()) {
					showToast(getResources().getString(R.string.no_connection));
				} else {
					showToast(getResources().getString(R.string.error_connection));
				}
				showToast("签到失败！");
			}
		});
	}

    private void loginOut() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getResources().getString(R.string.setting_out_account))
                .setMessage("是否退出登录?")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Confirming logout removes the stored user and the read-state records,
						// then blanks every in-memory login field, so onResume afterwards finds no
						// token.
						fdb.deleteByWhere(UserBean.class, null);
						fdb.deleteByWhere(DBReadedBean.class, null);
						Variable.SETTING_USER_NAME = "";
						Variable.SETTING_USER_TOKEN = "";
						Variable.SETTING_USER_ID = "";
						Variable.SETTING_USER_MOBILE = "";
						Variable.SETTING_USER_AVATAR = "";
						Variable.SETTING_USER_TYPE = "";
						Variable.SETTING_USER_MOBILE = "";

						// Message count and first-use flags return to their defaults for the next
						// login.
						mSharedPreferenceService.put("MSGNUM", 0);
						mSharedPreferenceService.put("MSGCHECKED", true);
						mSharedPreferenceService.put("ISFIRSTIN", true);
						mSharedPreferenceService.put("READALL", true);
						// Only sina and tencent account types also have their third-party token
						// storage cleared; other types skip this step.
						if (bean != null && !TextUtils.isEmpty(bean.getType()) &&
								"sina".equals(bean.getType())) {
							AccessTokenKeeper.clear(mContext);
						} else if (bean != null && !TextUtils.isEmpty(bean.getType()) &&
								"tencent".equals(bean.getType())) {
							com.tencent.weibo.sdk.android.api.util.Util.clearSharePersistent(mContext);
						}
						showToast("退出成功");
						goBack();
					}
				})
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				}).create().show();
	}

    /**
     * Closes the screen with a fade-in and slide-out-right transition; logout uses it after
     * clearing the login state.
     */
    public void goBack() {
        finish();
        overridePendingTransition(R.anim.anim_fade_in,
                com.dingdone.lib.R.anim.slide_out_right);
    }

    private void onChangePhotoAction() {
        String[] localPhoto = new String[]{"打开相机拍照", "从相册中选择"};
        MMAlert.showAlert(this, "修改头像", localPhoto, null,
                new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        // Option 0 asks the camera to write a timestamped JPEG to imgPath; option
                        // 1 opens any image picker. Both return through onActivityResult with
                        // their own request code.
                        switch (whichButton) {
                            case 0:// 相机拍照
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                imgPath = StorageUtils.getPath(MainApplication.getInstance())
                                        + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imgPath)));
                                startActivityForResult(intent, IMAGE_CAPTURE_CODE);
                                break;
                            case 1:// 选择图片
                                Intent intent1 = new Intent();
                                intent1.setAction(Intent.ACTION_GET_CONTENT);
                                intent1.setType("image/*");
                                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivityForResult(intent1, IMAGE_CODE);
                                break;
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ContentResolver cr = mContext.getContentResolver();
        String[] filePath = {MediaStore.Images.Media.DATA};
        Bitmap bitmap = null;
        // Cancelled or failed picks do nothing; the branches below only decide where the bitmap
        // comes from.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case IMAGE_CAPTURE_CODE:// 拍照
                    filepath = imgPath;
                    // The camera result is read back from imgPath and downscaled by
                    // getSmallBitmap.
                    bitmap = HandlerImage.getSmallBitmap(filepath);
                    break;
                case IMAGE_CODE:// 从相册选取
                    if (data != null) {
                        // A content URI is resolved to a file path through the media DATA column.
                        // Any failure stops the upload, and the cursor is closed either way.
                        if (data.getData() != null) {// 返回内容提供者的方式

                            try {
                                Uri uri = data.getData();
                                cursor = cr.query(uri, filePath, null, null, null);
                                cursor.moveToFirst();
                                filepath = cursor
                                        .getString(cursor
                                                .getColumnIndex(filePath[0]));
                                bitmap = HandlerImage.getSmallBitmap(filepath);
                            } catch (Exception e) {
                                showToast("上传失败");
                                return;
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }

                        } else {
                            // With no content URI, the picker's bitmap is taken from the "data"
                            // extra.
                            Object obj = data.getExtras().get("data");
                            bitmap = (Bitmap) obj;
                        }
                    }
                    break;
            }
			// The dialog opens before the save starts, because MySavePic and changePhoto are the
			// ones that cancel it.
			mDialog = MMAlert.showProgressDlg(mContext, null, "正在上传新头像...",
					false, true, null);
			if (bitmap != null) {
				// The new image is previewed at once, before the upload has finished.
				mAvatarImg.setImageBitmap(bitmap);
			}

			new MySavePic().execute(bitmap);
		}
	}

	private void changePhoto(String path) {
		// Offline, the upload is not attempted and only a toast is shown.
		if (!Util.isConnected()) {
			showToast(getResources().getString(R.string.no_connection));
		} else {
			try {
				// A multipart post sends the token and the saved JPEG as the avatar field.
				AjaxParams params = new AjaxParams();
				params.put("access_token", Variable.SETTING_USER_TOKEN);
				params.put("avatar", new File(path));
				String url = ConfigureUtils.getModuleDataUrl(
						"userInfo", "m_update_avatar", "");
				fh.post(url, params, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						mDialog.cancel();
						if (TextUtils.isEmpty(t)) {
							showToast("上传失败");
						} else {
							try {
								// A reply is treated as an error when it contains both key names;
								// a non-empty ErrorCode is shown first, then ErrorText, then a
								// generic failure.
								if (t.contains("ErrorCode")
										&& t.contains("ErrorText")) { // 服务端返回错误信息
									JSONObject obj = new JSONObject(t);
									if (!TextUtils.isEmpty(BaseJsonUtil
											.parseJsonBykey(obj, "ErrorCode"))) {
										showToast(BaseJsonUtil.parseJsonBykey(
												obj, "ErrorCode"));
									} else if (!TextUtils
											.isEmpty(BaseJsonUtil
													.parseJsonBykey(obj,
															"ErrorText"))) {
										showToast(BaseJsonUtil.parseJsonBykey(
												obj, "ErrorText"));
									} else {
										showToast("上传失败");
									}
								} else {
									// Otherwise the reply is parsed as a user, saved as the single
									// user row and announced. A credit animation plays only when
									// copywriting_credit is non-empty and neither "false" nor "0";
									// getUserInfo then refreshes the screen.
									UserBean bean = (UserBean) BaseJsonUtil
											.getSettingList(t).get(0);
									if (bean != null) {
										Variable.SETTING_USER_NAME = bean.getMember_name();
										Variable.SETTING_USER_TOKEN = bean.getAccess_token();
										Variable.SETTING_USER_ID = bean.getMember_id();

										fdb.deleteByWhere(UserBean.class, null);
										fdb.save(bean);
										showToast("新头像已成功上传到服务器");
										if (!TextUtils.isEmpty(bean.getCopywriting_credit())
												&& !"false".equals(bean.getCopywriting_credit())
												&& !"0".equals(bean.getCopywriting_credit())) {
											ShareCallBack.showScoreAnimofCenterText(mContext, bean.getCopywriting_credit(), "", 0, true);

										}
									}

									getUserInfo();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						mDialog.cancel();
						showToast("上传失败");

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Creates the storage directory and any missing parents; an existing directory is left alone.
	 */
	private void changeFile() {
		fileDir = StorageUtils.getPath(MainApplication.getInstance());
		File file = new File(fileDir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Compresses the picked bitmap on a background thread, then hands the result back on the UI
	 * thread. File names have one-second resolution, so two saves within the same second share one
	 * file.
	 */
	public class MySavePic extends AsyncTask<Bitmap, String, String> {

		@Override
		protected String doInBackground(Bitmap... arg0) {
			String str = "";
			Bitmap bitmap = arg0[0];
			// The bitmap is written as a JPEG at quality 80 to fileDir/yyyyMMddHHmmss.jpg, and its
			// path is handed to onPostExecute, which uploads it. A failure gives null.
			String path = fileDir
					+ "/"
					+ new SimpleDateFormat("yyyyMMddHHmmss")
							.format(new Date()) + ".jpg";
			File file = new File(path);
			try {
				FileOutputStream fout = new FileOutputStream(file.getPath());
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
				fout.flush();
				fout.close();

				str = path;
			} catch (Exception e) {
				e.printStackTrace();
				str = null;
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			// A non-null path is remembered and uploaded. Null means the write failed, so the
			// progress dialog opened in onActivityResult is closed here.
			if (result != null) {
				filepath = result;
				changePhoto(result);
			} else {
				mDialog.cancel();
				showToast("上传失败");
			}
		}

	}
}
