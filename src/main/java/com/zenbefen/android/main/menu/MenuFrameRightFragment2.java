/*
 * Builds the right-hand slide-out menu, which shows the signed-in user's name, avatar, points and
 * check-in state, plus the weather, the cache size and shortcut buttons to other screens.
 * onCreateView inflates the layout once, injects the annotated fields, then runs init for click
 * wiring and feature visibility and initData for the version, cache size and weather. Each
 * onResume reloads the user, first from the local database and then from the server, before
 * checkLogin sets visibility for the signed-in or signed-out state. The fields bean, type, isSign
 * and weatherIsLoad carry state between these loads and onClick, which routes every tap.
 */
package com.zenbefen.android.main.menu;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseActivity;
import com.zenbefen.android.main.BaseFragment;
import com.zenbefen.android.main.bean.CheckInBean;
import com.zenbefen.android.main.bean.DBDetailBean;
import com.zenbefen.android.main.bean.DBReadedBean;
import com.zenbefen.android.main.bean.ReadArticleDetailBean;
import com.zenbefen.android.main.bean.ReadArticleListBean;
import com.zenbefen.android.main.bean.ReadMagazineBean;
import com.zenbefen.android.main.bean.UserBean;
import com.zenbefen.android.main.bean.WeatherBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.favor.FavoriteActivity;
import com.zenbefen.android.main.setting.InvitePersonActivity;
import com.zenbefen.android.main.setting.RecommendPersonActivity;
import com.zenbefen.android.main.setting.SettingForNewActivity;
import com.zenbefen.android.main.setting.SettingForZakerActivity;
import com.zenbefen.android.main.setting.UserCenterActivity2;
import com.zenbefen.android.main.setting.UserCenterActivity3;
import com.zenbefen.android.main.setting.UserInfo;
import com.zenbefen.android.main.share.ShareCallBack;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.user.LoginActivity2;
import com.zenbefen.android.main.util.BaseJsonUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.CircleImageView;
import com.zenbefen.android.main.weather.WeatherProcessor;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class MenuFrameRightFragment2 extends BaseFragment implements OnClickListener {
    @InjectByName
    private LinearLayout slist;
    @InjectByName
    private LinearLayout content_layout;
    @InjectByName
    private LinearLayout user_layout;
    @InjectByName
    private LinearLayout user_info_layout;
    @InjectByName
    private CircleImageView user_photo;
    @InjectByName
    private TextView login_account;
    @InjectByName
    private LinearLayout info_settings_btn;
    @InjectByName
    private LinearLayout info_checkin_btn;
    @InjectByName
    private LinearLayout info_recommend_btn;
    @InjectByName
    private LinearLayout info_myfavor_btn;
    @InjectByName
    private LinearLayout info_invitepeople_btn;
    @InjectByName
    private LinearLayout info_qrcode_btn;
    @InjectByName
    private LinearLayout info_recommendpeople_btn;
    @InjectByName
    private LinearLayout setting_weather_btn;
    @InjectByName
    private LinearLayout setting_clear_btn;
	/**
	 * Static, so the last measured size outlives this fragment and is shown at once by a new
	 * instance until the delayed measurement in initData replaces it.
	 */
	private static String TEMP_FILE_CACHE_SIZE = "0Byte";
    /**
     * Runs the one-second delayed cache measurement posted by initData.
     */
    private Handler mHandler = new Handler();
    @InjectByName
    private TextView setting_weather;
    @InjectByName
    private TextView login_extra_jifen;
    @InjectByName
    private ProgressBar pb_loading;
    @InjectByName
    private TextView info_checkin_text;
    @InjectByName 
    private TextView setting_clear_cache_size;
    @InjectByName
    private TextView version_name;
    @InjectByName
    private TextView tv_weather;
    @InjectByName
    private TextView share_with_f;
    private UserBean bean;
    @InjectByName
    private TextView login_account_lv;
    @InjectByName
    private ImageView login_extra_newmsg;
    private String type;
    UserInfo user;
    @InjectByName
    private LinearLayout login_extra_ll;
    
    /**
     * Check-in flag parsed from the user's isSign field, where 0 means not yet checked in; it also
     * starts at 0, so a tap before any user data arrives still sends a check-in request.
     */
    private int isSign;
    /**
     * True only when the configured template set is "templateset2"; it picks between the two login
     * screens, the two user centers and the two header layouts.
     */
    private boolean isNewStyle;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	MobclickAgent.onEvent(mContext, "settings");
    	// TextUtils.isEmpty also guards against a null template set, so a missing value falls back
    	// to the older style.
    	isNewStyle = !TextUtils.isEmpty(ConfigureUtils.userTemplateSet) && "templateset2".equals(ConfigureUtils.userTemplateSet);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
        // The inflated view is kept across view re-creations, so injection, click wiring and the
        // first data load happen once per fragment instance.
        if (mContentView == null) {
            mContentView = mInflater.inflate(R.layout.menu_frame_right_layout, null);
            Injection.init(this, mContentView);
            init();
            initData();
        }
        // A reused view may still be attached to the old container; detaching it avoids the
        // exception Android throws when a view that already has a parent is added again.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    public MenuFrameRightFragment2() {
    };
    
    public MenuFrameRightFragment2(SlidingMenu slidingMenu) {

    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(mContext);
    }
    
    private void checkLogin() {
    	// Signed out: show the share prompt and default avatar and hide every account-only row.
    	// Signed in: the points, message and check-in rows each follow their own feature flag.
    	if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
    		share_with_f.setVisibility(View.VISIBLE);
    		login_account.setText(getString(R.string.info_login_account));
    		user_photo.setImageResource(R.drawable.user_info_avatar);
    		login_extra_ll.setVisibility(View.GONE);
    		login_account_lv.setVisibility(View.GONE);
    		login_extra_jifen.setVisibility(View.GONE);
    		info_checkin_btn.setVisibility(View.GONE);
    		login_extra_newmsg.setVisibility(View.GONE);
    	} else {
    		share_with_f.setVisibility(View.GONE);
    		login_extra_ll.setVisibility(View.VISIBLE);
    		login_extra_jifen.setVisibility(ConfigureUtils.isHasGlod() ? View.VISIBLE : View.GONE);
	    	login_extra_newmsg.setVisibility(ConfigureUtils.isHasMessage() ? View.VISIBLE : View.GONE);
	    	login_account_lv.setVisibility(isNewStyle ? View.VISIBLE : View.GONE);
	    	// The level row and the check-in button are exclusive by style: the new style shows
	    	// the level and always hides check-in, while the old style hides the level and shows
	    	// check-in only if the feature is on.
	    	if (!isNewStyle) {
	    		info_checkin_btn.setVisibility(ConfigureUtils.isHasCheckIn() ? View.VISIBLE : View.GONE);
	    	} else {
	    		info_checkin_btn.setVisibility(View.GONE);
	    	}
    	}
    }
    
    private void getUserFromDB() {
		// The where clause is raw SQL, so quotes in the token are escaped
		List<UserBean> listBeans = fdb.findAllByWhere(UserBean.class, "access_token='" + String.valueOf(Variable.SETTING_USER_TOKEN).replace("'", "''") + "'");
		// Only the first row for the token is used, and the cached profile is drawn immediately so
		// the header is filled before the network reply.
		if (listBeans != null && listBeans.size() > 0) {
			UserBean bean = listBeans.get(0);
			if (bean != null) {
				this.bean = bean;
				type = bean.getType();
    			showData2View(bean);
			}
		}
		// The server request is made even when no cached user exists or no one is signed in; the
		// callback itself checks the token before applying the reply.
		getUserInfo();
	}
    
    private void getUserInfo(){
        // The token is appended as given, so with no sign-in the request carries an empty or
        // "null" token.
        String url = ConfigureUtils.getModuleDataUrl("userInfo","m_member","") +  "&access_token=" + Variable.SETTING_USER_TOKEN; 
        fh.get(url, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t, String action) {
                try {
                	UserBean bean = (UserBean) BaseJsonUtil.getSettingList(t).get(0);
                	// The server result is applied whenever someone is signed in and the reply
                	// holds a user, whether or not a cached user was loaded. An empty list throws
                	// here and is swallowed by the catch.
                	if (bean != null && !TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                		MenuFrameRightFragment2.this.bean = bean;
                		type = MenuFrameRightFragment2.this.bean.getType();
                		showData2View(MenuFrameRightFragment2.this.bean);
                	}
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                // The failure toast tells a missing connection apart from a server or transport
                // error.
                if(!Util.isConnected()){
                    showToast(R.string.no_connection);
                }else {
                    showToast(R.string.error_connection);
                }
            }

        });
    }

    @SuppressLint("NewApi")
    private void showData2View(UserBean bean) {
    	if (!TextUtils.isEmpty(bean.getMember_name())) {
    		login_account.setText(bean.getMember_name());
    	}
    	// This writes to a global flag that other screens can read, so every profile load, cached
    	// or remote, overwrites it.
    	Variable.IS_EXIST_PASSWORD = bean.getIs_exist_password();
        if (!TextUtils.isEmpty(bean.getAvatar())) {
            // The avatar URL is requested at 200 by 200, independent of the on-screen size set in
            // init.
            loader.displayImage(Util.getImageUrlByWidthHeight(bean.getAvatar(), 200, 200), user_photo);
        }
        // In the old style the points text is set only when the points feature is on; the new
        // style branch below sets it whenever the value is present, while checkLogin controls
        // whether it is visible.
        if (!TextUtils.isEmpty(bean.getCredit1()) && ConfigureUtils.isHasGlod()) {
            login_extra_jifen.setText(bean.getCredit1() + "");
        }
        
        if (isNewStyle) {
        	if (!TextUtils.isEmpty(bean.getDigitalname())) {
        		login_account_lv.setText(bean.getDigitalname());
        	}
        	
        	// The new-message dot follows the "MSGCHECKED" preference, defaulting to shown;
        	// checkLogin, which onResume calls after the cached load, may override this with the
        	// configured message flag.
        	if (mSharedPreferenceService.get("MSGCHECKED", true)) {
				login_extra_newmsg.setVisibility(View.VISIBLE);
			} else {
				login_extra_newmsg.setVisibility(View.GONE);
			}
        	
        	if (!TextUtils.isEmpty(bean.getCredit1())) {
        		login_extra_jifen.setText(bean.getCredit1());
        	}
        	
        } else {
	        // isSign keeps its old value when the field is empty; a non-numeric value is treated
	        // as 0, not yet checked in.
	        if (!TextUtils.isEmpty(bean.getIsSign())) {
				try {
					isSign = Integer.valueOf(bean.getIsSign());
				} catch (Exception e) {
					isSign = 0;
				}
	            if (isSign == 0) {
	            	info_checkin_text.setText("签到");
	            	info_checkin_text.setAlpha(1.0f);
	            	info_checkin_text.setTextColor(Color.parseColor("#ffffff"));
	        	} else {
	            	info_checkin_text.setText("已签到");
	            	info_checkin_text.setAlpha((float) 0.3);
	            	info_checkin_text.setTextColor(Color.parseColor("#ffffff"));
	        	}
			}
        }
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(mContext);	
		// The invite row is reevaluated on each resume, because sign-in can change while the menu
		// is off screen.
		info_invitepeople_btn.setVisibility(ConfigureUtils.isHasInviteUser() && !TextUtils.isEmpty(Variable.SETTING_USER_TOKEN) ? View.VISIBLE : View.GONE);
		// Order matters: the cached profile is drawn first and checkLogin then sets visibility, so
		// its choices win over those made for the cached bean, and only a later server reply can
		// change them again.
		getUserFromDB();
		checkLogin();
    }

    private void init() {
    	
    	// The avatar is a square 12 percent of the screen height, truncated to whole pixels; for
    	// example, a height of 1920 gives 230.4, which becomes 230.
    	LinearLayout.LayoutParams imgParams=new LinearLayout.LayoutParams((int)(Variable.HEIGHT*0.12),(int)(Variable.HEIGHT * 0.12));
    	user_photo.setLayoutParams(imgParams);
    	share_with_f.setText("和好友一起分享精彩" + ConfigureUtils.city);
        user_info_layout.setOnClickListener(this);
        
        setting_weather_btn.setOnClickListener(this);
        
        info_settings_btn.setOnClickListener(this);
        
        setting_clear_btn.setOnClickListener(this);
        info_recommend_btn.setOnClickListener(this);
        
        info_myfavor_btn.setOnClickListener(this);
        info_recommendpeople_btn.setOnClickListener(this);
        info_invitepeople_btn.setOnClickListener(this);
        info_qrcode_btn.setOnClickListener(this);
        info_checkin_btn.setOnClickListener(this);
        
        // Each optional row is shown or hidden once from its configuration flag; the points and
        // check-in rows are adjusted again on every resume by checkLogin.
        info_recommendpeople_btn.setVisibility(ConfigureUtils.isHasRecommendUser() ? View.VISIBLE : View.GONE);
        login_extra_jifen.setVisibility(ConfigureUtils.isHasGlod() ? View.VISIBLE : View.GONE);
        info_qrcode_btn.setVisibility(ConfigureUtils.isHasQrcode() ? View.VISIBLE : View.GONE);
		info_myfavor_btn.setVisibility(ConfigureUtils.isCanFaver() ? View.VISIBLE : View.GONE);
        setting_weather_btn.setVisibility(ConfigureUtils.isHasWeather() ? View.VISIBLE : View.GONE);
        setting_clear_btn.setVisibility(ConfigureUtils.isHasClearCache() ? View.VISIBLE : View.GONE);
        info_recommend_btn.setVisibility(ConfigureUtils.isHasRecommend() ? View.VISIBLE : View.GONE);
    }
    
    private void initData(){
    	version_name.setText("V " + Util.getVersionName(mContext));
    	setting_clear_cache_size.setText(TEMP_FILE_CACHE_SIZE);
    	// The cache directory is measured one second after the view is built, and the label keeps
    	// showing the stored size until then.
    	mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	File	file = Util.getExternalCacheDir(mContext);
            	TEMP_FILE_CACHE_SIZE = getSize(file);
            	setting_clear_cache_size.setText(TEMP_FILE_CACHE_SIZE);
            }
	   }, 1000L);
    	initWeather();
    }

    private void initWeather() {
    	// The spinner replaces the temperature until a result message arrives; when weather is
    	// disabled no request is made and the row itself was hidden by init.
    	pb_loading.setVisibility(View.VISIBLE);
    	setting_weather.setVisibility(View.INVISIBLE);
    	if (ConfigureUtils.isHasWeather()) {
        	new WeatherProcessor().getWeather(fdb, new Handler() {
                public void handleMessage(android.os.Message msg) {
                    Util.logt("MenuFrameRightFragment2", msg.what + "");
                    switch (msg.what) {
                        // Codes 1 and 3 both deliver a list of WeatherBean in msg.obj, and only
                        // its first entry is displayed. Marking the weather as loaded makes the
                        // next tap open the weather screen instead of reloading.
                        case 1:
                        case 3:
                        	pb_loading.setVisibility(View.GONE);
                        	setting_weather.setVisibility(View.VISIBLE);
                            List<WeatherBean> data_list = (List<WeatherBean>) msg.obj;
                            if (data_list != null && data_list.size() > 0) {
                                WeatherBean bean = data_list.get(0);
                                tv_weather.setText(bean.getCity_name() + "天气");
                                setting_weather.setText(bean.getTemp_range());
                            }
                            weatherIsLoad = true;
                            break;
                        // On failure weatherIsLoad stays false and the label becomes a retry
                        // prompt, so tapping the row calls initWeather again.
                        case 2:
                        	pb_loading.setVisibility(View.GONE);
                            tv_weather.setText("获取天气");
                            break;
                    }
                };
            });
		}
    }

    /**
     * Set only by a successful weather message; it decides whether tapping the weather row opens
     * the detail screen or retries the load.
     */
    private boolean weatherIsLoad = false;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_info_layout:
            	// Without a user center the tap only shows a toast and leaves before the slide
            	// animation.
            	if(!ConfigureUtils.isHasUserCenter()){
                	CustomToast.showToast(mContext, R.string.no_user_center);
                	break;
            	}
            	
            	if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            		if (isNewStyle) {
            			((BaseActivity)mContext).startActivitySR_FO(new Intent(mContext, LoginActivity2.class));
            		} else {
            			startActivity(new Intent(mContext, LoginActivity.class));
            		}
				} else {
					if (isNewStyle) {
						startActivity(new Intent(mContext, UserCenterActivity3.class));
					} else {
						startActivity(new Intent(mContext, UserCenterActivity2.class));
					}
				}
            	
                // The slide transition is applied after each of the four login or user center
                // launches.
                getActivity().overridePendingTransition(com.dingdone.lib.R.anim.slide_in_right, com.dingdone.lib.R.anim.slide_out_left);
                break;
            case R.id.info_checkin_btn:
            	// 签到
            	if (isSign == 0) {
            		checkIn();
            	} else {
            		showToast(R.string.checkin_already);
            	}
                break;

            case R.id.setting_weather_btn://天气
            	if (weatherIsLoad) {
            		startActivity(new Intent(getActivity(), WeatherActivity.class));
            	} else {
            		initWeather();
				}
                break;
                
            case R.id.info_myfavor_btn:
            	startActivity(new Intent(getActivity(), FavoriteActivity.class));
            	break;
                
            case R.id.info_recommendpeople_btn:
            	startActivity(new Intent(mContext, RecommendPersonActivity.class));
            	break;
            	
            case R.id.info_invitepeople_btn:
            	startActivity(new Intent(mContext, InvitePersonActivity.class));
            	break;

            case R.id.info_settings_btn://设置
                // The settings screen is chosen by the same user center flag that gates the header
                // tap.
                if (ConfigureUtils.isHasUserCenter()) {
                    startActivity(new Intent(mContext, SettingForNewActivity.class));
                }else{
                    startActivity(new Intent(mContext, SettingForZakerActivity.class));
                }
                break;

            case R.id.setting_clear_btn://清除缓存
                if (Util.hasStorage()) {
                    // Clearing runs only when external storage is available, since the measured
                    // cache lives there.
                    new ClearTask().execute();
                } else {
                    showToast(R.string.no_sdcard);
                }
                break;
                
            case R.id.info_qrcode_btn://二维码
            	MobclickAgent.onEvent(mContext, "twoCode");
				Intent intent = new Intent();
				// The QR screen is opened by an implicit action made from the package name plus
				// ".STARTEWM", so it depends on an activity declaring that action.
				intent.setAction(mContext.getPackageName() + ".STARTEWM");
				startActivity(intent);
            	break;

            case R.id.info_recommend_btn://推荐好友
            	// An empty configured text falls back to a built-in recommendation that includes
            	// the app name.
            	if (TextUtils.isEmpty(ConfigureUtils.recommend_words)) {
					onSettingMessageAction("向你推荐一款非常棒的软件，" + ConfigureUtils.app_name + "，一手掌握。");
				} else {
					onSettingMessageAction(ConfigureUtils.recommend_words);
				}
                break;
        }
    }
    
    private void onSettingMessageAction(String mesage) {
    	// Opens the system messaging composer with the text pre-filled through the "sms_body"
    	// extra. A failure such as no app handling this type is caught and logged, so nothing is
    	// shown to the user.
    	Intent intent = new Intent(Intent.ACTION_VIEW);   
        intent.putExtra("sms_body",mesage);   
        intent.setType("vnd.android-dir/mms-sms");
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The progress dialog is shown before the work and dismissed after it on the UI thread, while
     * the database and image cache deletions run in the background.
     */
    private class ClearTask extends AsyncTask<Void, Void, Void> {
        private Dialog dialog;
        @Override
        protected Void doInBackground(Void... params) {
        	// Each of the five cached content tables is passed a null where clause, followed by
        	// the image loader's disk and memory caches.
        	fdb.deleteByWhere(DBDetailBean.class, null);
        	fdb.deleteByWhere(ReadArticleDetailBean.class, null);
        	fdb.deleteByWhere(ReadArticleListBean.class, null);
        	fdb.deleteByWhere(ReadMagazineBean.class, null);
        	fdb.deleteByWhere(DBReadedBean.class, null);
        	loader.clearDiscCache();
        	loader.clearMemoryCache();
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The label is reset to "0Byte" directly instead of measuring the directory again.
            setting_clear_cache_size.setText("0Byte");
            if(dialog != null){
                dialog.dismiss();
            }
            showToast("清除完成");
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(mContext, "正在清除...", "请您稍候");
        }
    }
    
    /**
     * Directories are summed recursively and single files are measured by reading them. If any
     * step throws, the exception is logged and null is returned, which callers then show as the
     * label text.
     */
    public String getSize (File file) {
		String sizeStr = null;
		GetFileSize getFileSize = new GetFileSize(); 
		try {
			long size;
			if(file.isDirectory()) {
				size = getFileSize.getFileSize(file);
			} else {
				size = getFileSize.getFileSizes(file);
			}
			sizeStr = getFileSize.FormetFileSize(size);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sizeStr;
	}
	
	/**
	 * Same as the File overload, but the File is built from the path first.
	 */
	public String getSize (String path) {
		String sizeStr = null;
		GetFileSize getFileSize = new GetFileSize(); 
		File file;
		try {
			file = new File(path);
			long size;
			if(file.isDirectory()) {
				size = getFileSize.getFileSize(file);
			} else {
				size = getFileSize.getFileSizes(file);
			}
			
			sizeStr = getFileSize.FormetFileSize(size);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sizeStr;
	}
	 public class GetFileSize {  //获取文件大小的类。

			//获取文件的实际大小。
			public long getFileSizes(File f) throws Exception	{
				long size=0;
				FileInputStream fis = null;
			    try {
					if (f.exists()) {
						fis = new FileInputStream(f);
						size = fis.available();
					} else {
						f.createNewFile();
					}
					
				} catch (Exception e) {
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				return size;
			}

			//获取整个文件夹的大小。
			public long getFileSize(File f) throws Exception {
				// Adds File.length for every file at any depth; for example, a.txt of 1000 bytes
				// plus sub/b of 500 bytes gives 1500.
				long size = 0;
				File flist[] = f.listFiles();
				for (int i = 0, len = flist.length; i < len; i++) {
					if (flist[i].isDirectory()) {
						size = size + getFileSize(flist[i]);
					} else {
						size = size + flist[i].length();
					}
				}
				return size;
			}

			//转换文件大小。
			public String FormetFileSize(long fileS) {
				// Divides by 1024, 1024 squared or 1024 cubed and keeps at most two decimals,
				// dropping trailing zeros; for example, 500 gives "500Byte", 1500 gives "1.46KB"
				// and 1048576 gives "1MB".
				DecimalFormat df = new DecimalFormat("#.##");
				String fileSizeString = "";
				if (fileS < 1024) {
					fileSizeString = df.format((double) fileS) + "Byte";
				} else if (fileS < 1048576) {
					fileSizeString = df.format((double) fileS / 1024) + "KB";
				} else if (fileS < 1073741824) {
					fileSizeString = df.format((double) fileS / 1048576) + "MB";
				} else {
					fileSizeString = df.format((double) fileS / 1073741824) + "GB";
				}
				return fileSizeString;
			}

			//测试文件夹中的文件个数。
			public long getlist(File f) {
				long size = 0;
				File flist[] = f.listFiles();
				// Counts entries at this level, then for each subdirectory adds its own count and
				// subtracts the directory itself, so only files are counted; for example, 2 files
				// plus a folder holding 3 files gives 3 + 3 - 1 = 5.
				size = flist.length;
				for (int i = 0, len = flist.length; i < len; i++) {
					if (flist[i].isDirectory()) {
						size = size + getlist(flist[i]);
						size--;
					}
				}
				return size;
			}
	    }

    private void checkIn() {
        String url = ConfigureUtils.getModuleDataUrl("userInfo", "m_membersign", "") + "&access_token=" + Variable.SETTING_USER_TOKEN;
        fh.get(url, new AjaxCallBack<String>() {

            @Override
            @SuppressLint("NewApi")
            public void onSuccess(String t, String strMsg) {
                // isValidData is given the failure text to use for a reply it rejects; only an
                // accepted reply is parsed.
                if(Util.isValidData(mContext,t,"签到失败！")){
                    try {
						CheckInBean bean = JsonUtil.getCheckInBean(t);
						// A status of "1" means success: the label switches to the checked-in
						// look, the earned points animate, and getUserInfo reloads the profile so
						// the points and isSign come from the server.
						if (bean != null && "1".equals(bean.getStatus())) {
							info_checkin_text.setText("已签到");
							info_checkin_text.setAlpha((float) 0.3);
							info_checkin_text.setTextColor(Color.parseColor("#ffffff"));
							ShareCallBack.showScoreAnimofCenterText(mContext, bean.getCopywriting_credit(), "" , 0, true);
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
                if(!Util.isConnected()){
                    showToast(R.string.no_connection);
                }else{
                    showToast(R.string.error_connection);
                }
                // On a network failure two toasts appear: first the connection message, then the
                // check-in failure text.
                showToast("签到失败！");
            }
        });
    }
}
