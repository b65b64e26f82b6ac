/*
 * Builds the user-center screen: it inflates the layout, wires the settings, bind-mobile and exit
 * clicks, and fills a list of extra entries from module data. Module data is read from the local
 * cache first, and that cached text is handed to the network request so it can be shown if the
 * request fails; fresh valid data is saved under the same URL and rendered instead. On every
 * resume the user is shown from the cached row that matches the current token, then refreshed from
 * the server. Logging out clears the stored users and the global session fields in Variable.
 */
package com.zenbefen.android.main.user.e;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBDetailBean;
import com.zenbefen.android.main.bean.ModuleBean;
import com.zenbefen.android.main.bean.UserBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.setting.SettingForNewActivity;
import com.zenbefen.android.main.user.mobile.CheckPhoneActivity;
import com.zenbefen.android.main.util.BaseJsonUtil;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.views.RoundImageView;
import com.zenbefen.android.main.weather.WeatherView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Fragment for the user center; it handles its own view clicks and the base class's menu callback.
 */
public class UCenterFragment extends BaseSimpleFragment implements
		View.OnClickListener {

    /**
     * Module description passed in under the "module" argument; the action bar, the menu handler
     * and logout all read it.
     */
    private ModuleData modualData;
	private RoundImageView mAvatarImage;
	private TextView mNameTv;
	private TextView mMobileTv;
	private RelativeLayout mSettingLayout;
	private RelativeLayout mUCenterLayout;
	private Button mExitBtn;
	private TextView ucenter_vresion;
	private LinearLayout mBindLayout;
	private TextView mBindMobileTv;
	WeatherView weather;
	/**
	 * Image options for the item icons; they are set in getContentView before any module list is
	 * rendered.
	 */
	private DisplayImageOptions options;
	private LinearLayout ucenter_layout;

	@Override
	protected View getContentView(LayoutInflater mInflater) {
		// Inflated with a null root, so the returned view has no parent until the base class
		// attaches it.
		LinearLayout mContentView = (LinearLayout) mInflater.inflate(
				R.layout.e_ucenter, null);
		initView(mContentView);
		
		// Assigned before the module load starts, so showModule never displays icons with unset
		// options.
		options = ImageOption.def_50;
		
		getUcenterModuleFromDB();
		return mContentView;
	}
	@SuppressLint("NewApi")
	private void initView(View view) {
		mUCenterLayout = (RelativeLayout) view.findViewById(R.id.setting_user_center);
		mAvatarImage = (RoundImageView) view.findViewById(R.id.user_center_head_img);
		mNameTv = (TextView) view.findViewById(R.id.user_center_name);
		mMobileTv = (TextView) view.findViewById(R.id.user_center_mobile);
		mSettingLayout = (RelativeLayout) view.findViewById(R.id.ucenter_setting);
		mExitBtn = (Button) view.findViewById(R.id.ucenter_exit);
		ucenter_layout=(LinearLayout) view.findViewById(R.id.ucenter_layout);
		
		mUCenterLayout.setOnClickListener(this);
		mSettingLayout.setOnClickListener(this);
		mExitBtn.setOnClickListener(this);
		
		// The exit button takes its background from the shared button-color helper, not from the
		// layout.
		mExitBtn.setBackgroundDrawable(ButtonColorUtil.getButtonColor());
		
		ucenter_vresion = (TextView) view.findViewById(R.id.ucenter_vresion);
		ucenter_vresion.setText("V "+Util.getVersionName(mContext));
		
		mBindLayout = (LinearLayout) view.findViewById(R.id.eucenter_bind_mobile_layout);
		mBindMobileTv = (TextView) view.findViewById(R.id.eucenter_bind_mobile_tv);
		// Only a showPhone value of 1 shows the bind-mobile row; any other value hides it, but the
		// listener is attached either way.
		if (ConfigureUtils.showPhone==1) {
			mBindLayout.setVisibility(View.VISIBLE);
		}else {
			mBindLayout.setVisibility(View.GONE);
			
		}
		mBindLayout.setOnClickListener(this);
	}
	 
	/**
	 * Shows the first cached user whose access_token matches, then always asks the server, so a
	 * cache miss still ends with a network refresh.
	 */
	private void getUserFromDB() {
		// escape quotes so the token cannot break out of the SQL literal
		String token = String.valueOf(Variable.SETTING_USER_TOKEN).replace("'", "''");
		List<UserBean> userbeans = fdb.findAllByWhere(UserBean.class, "access_token='"+token+"'");
		if (userbeans!=null&&userbeans.size()>0) {
			UserBean bean = userbeans.get(0);
			if (bean!=null) {
				showData2View(bean);
			}
		}
		// Called even after a cache hit, so the server copy overwrites what the cache showed.
		getUserInfo();
	}
	
	/**
	 * Re-reads the user on every resume, so a new mobile number or name is shown when returning
	 * from another screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getUserFromDB();
	}
	private void getUserInfo(){
		String url = ConfigureUtils.getModuleDataUrl("userInfo", "m_member", "");	
		// The token is appended to the query string as it is, with no encoding.
		url = url+ "&access_token="+Variable.SETTING_USER_TOKEN;
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t,String url) {
			   try {
				// Uses only the first parsed user; an empty list or a failed cast throws, is
				// caught below, and leaves the cached values on screen.
				UserBean bean = (UserBean) BaseJsonUtil.getSettingList(t).get(0);
				if (bean != null) {
					showData2View(bean);	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// The toast tells an offline device apart from a failed request on a live
				// connection.
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				} else {
					showToast(R.string.error_connection);
				}
			}
		});
	}
	
	/**
	 * The name is always overwritten, but the mobile fields change only for a non-empty number, so
	 * an older number stays visible when the new bean has none.
	 */
	private void showData2View(UserBean userBean){
		mNameTv.setText(userBean.getMember_name());
		if (!TextUtils.isEmpty(userBean.getMobile())) {
			mMobileTv.setText(userBean.getMobile());
			mBindMobileTv.setText(userBean.getMobile());
		}
	}
   
	@Override
	public void onClick(View arg0) {
		// The user-center row is registered as a listener but has no case here, so its clicks do
		// nothing.
		switch (arg0.getId()) {
		case R.id.ucenter_setting:
			//setting
			final Intent ite = new Intent(mContext, SettingForNewActivity.class);
			mContext.startActivity(ite);
			break;
		case R.id.eucenter_bind_mobile_layout:
			//bind mobile
			Intent it = new Intent(mContext, CheckPhoneActivity.class);
			// Flags the phone screen as being opened for binding rather than for another phone
			// check.
			it.putExtra(CheckPhoneActivity.IS_FROM_BIND, true);
			mContext.startActivity(it);
			break;
		case R.id.ucenter_exit:
			//exit 
			logout();
			break;
		}
	}

	 /**
	  * Asks for confirmation first; only the positive button clears data, and cancel just
	  * dismisses.
	  */
	 private void logout(){
	    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    	builder.setTitle(getResources().getString(R.string.setting_out_account))
	    	   .setMessage(getString(R.string.logout))
	    	   .setPositiveButton(getString(R.string.ok_label), new DialogInterface.OnClickListener() {
	    		   
	    		public void onClick(DialogInterface dialog, int which) {
	    			dialog.dismiss();
	    			
	    			// Deletes UserBean rows with no where condition, then blanks each global
	    			// session field; with the token empty, getUserFromDB matches nothing
	    			// afterwards.
	    			fdb.deleteByWhere(UserBean.class, null);
	    			Variable.SETTING_USER_NAME = "";
	    			Variable.SETTING_USER_TOKEN = "";
	    			Variable.SETTING_USER_ID = "";
	    			Variable.SETTING_USER_MOBILE = "";
	    			Variable.SETTING_USER_AVATAR = "";
	    			showToast(R.string.logout_success);
	    			ModuleData date = new ModuleData();
	    			date.setUi("shopUserList");
	    			((MainTabActivity)mContext).getTabFragment().switchModual(modualData);
	    		}
	    		})
	            .setNegativeButton(getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
	    	    public void onClick(DialogInterface dialog, int which) {
	    	    	dialog.dismiss();
	    	    }
	    	    })
	    	    .create()
	    	    .show();
	    }
	
	
	@Override
	public void onMenuClick(int mid, View v) {
		// Only menu id -2 is handled. Under MainTabActivity, a "more" module goes home, and any
		// other module opens the weather screen only when weather is both enabled and available;
		// any other main activity goes home directly.
		switch (mid) {
		case -2:

			if (ConfigureUtils.getMainActivity().equals(
					MainTabActivity.class)) {
				if (ConfigureUtils.isMoreModule(modualData
						.getModule_id())) {
					((HomeEvent) getActivity()).toHome();
				} else {
					if (ConfigureUtils.showWeather
							&& ConfigureUtils.isHasWeather()) {
						getActivity().startActivity(
								new Intent(getActivity(),
										WeatherActivity.class));
					}

				}
			} else {
				((HomeEvent) getActivity()).toHome();
			}
			break;
		}
	}
	
	@Override
	protected void initActionBar() {
		// The action view depends on the template name; a template not listed here gets no action
		// view.
		if ("drawer".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
		} else if ("magazine".equals(ConfigureUtils.temp_name)|| "aihangzhou".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		} else if ("tabbed".equals(ConfigureUtils.temp_name)) {
			if(ConfigureUtils.isMoreModule(modualData.getModule_id())){
				actionBar.setActionView(R.drawable.back_selector);
			}else{
				ImageView img = new ImageView(mActivity);
				// The width is 35dp times navigate_magin_percent; for example, a factor of 2 gives
				// a 70dp logo slot.
				img.setLayoutParams(new RelativeLayout.LayoutParams((Util.toDip(35))*ConfigureUtils.navigate_magin_percent, RelativeLayout.LayoutParams.MATCH_PARENT));
				img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));
				img.setImageResource(R.drawable.daohanglogo);
				actionBar.setActionView(img);
			}
		}else if ("wifisz".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		}
		// The value "1" puts the logo in the title slot; otherwise the title is the first
		// non-empty of the nav-bar title and the module name.
		if (modualData.getShouldShowNavLogo().equals("1")) {
			LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams((Util.toDip(40))*ConfigureUtils.navigate_magin_percent, Util.toDip(40));
			ImageView img = new ImageView(mContext);
			img.setLayoutParams(mlp);
			img.setImageResource(R.drawable.daohanglogo);
			actionBar.setTitleView(img);
		} else {
			actionBar.setTitle(ConvertUtils.outFirstNotEmpty(modualData.getNavBarTitle(), modualData.getName()));
		}
		// An empty per-module background falls back to the app-wide nav-bar color.
		if (TextUtils.isEmpty(modualData.getNavBarBackground())) {
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		}else {
			actionBar.setBackgroundColor(ConfigureUtils.parseColor(modualData.getNavBarBackground()));

		}

		// The alpha is set after the color, so it applies to whichever background was just chosen.
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
	}
	@Override  
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {  
    	// Reads the module before calling the superclass, so the field is set before the base
    	// class builds the view.
    	modualData = (ModuleData) getArguments().getSerializable("module");
        return super.onCreateView(inflater, container, savedInstanceState);  
    }
	 /**
     * 获取个人中心模块
     */
	private void getUcenterModuleFromDB() {
	    // This URL also serves as the cache key, matching the one used when the network response
	    // is saved.
	    String url = ConfigureUtils.getModuleDataUrl("userInfo", "app_user", "");
	    DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, url);
	    // With no cache row the fallback text is empty, so a network failure then leaves the list
	    // blank.
	    String data = bean == null ? "" : bean.getData();
	    getUcenterModuleFromNET(data);
	}
	
	private void getUcenterModuleFromNET(final String dbData) {

	    String url = ConfigureUtils.getModuleDataUrl("userInfo", "app_user", "");
	    fh.get(url, new AjaxCallBack<String>() {

	        @Override
	        public void onSuccess(String t, String url) {
	            // Only data that passes validation is cached and shown; invalid data leaves the
	            // current list and the cache as they were.
	            if (ValidateHelper.isHogeValidData(mContext, t)) {
	                Util.save(fdb, DBDetailBean.class, t, url);
	                showModule(t);
	            }
	        }

	        @Override
	        public void onFailure(Throwable t, String strMsg, String url) {
	            if (Util.isConnected()) {
	                showToast(R.string.error_connection);
	            } else {
	                showToast(R.string.no_connection);
	            }
	            // The cached copy is rendered only on failure, after the toast, and only if one
	            // existed.
	            if (!TextUtils.isEmpty(dbData)) {
	                showModule(dbData);
	            }
	        }
	    });
	}

	private void showModule(String data) {
	    // The container is cleared before rebuilding, so a second render does not append duplicate
	    // entries.
	    if (ucenter_layout.getChildCount() > 0) {
	        ucenter_layout.removeAllViews();
	    }
	    // Each parsed module becomes one inflated row with a title and an icon, in list order; a
	    // null or empty list leaves the container empty.
	    List<ModuleBean> extraBeans = ConfigureUtils.parseModule(data);
	    if (extraBeans != null && extraBeans.size() > 0) {
	        int l = extraBeans.size();
	        for (int i = 0; i < l; i++) {
	            final ModuleBean b = extraBeans.get(i);
	         
	            LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.ucenter_item, null);
	            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.ucenter_item_layout);
	            TextView text = (TextView) view.findViewById(R.id.ucenter_item_text);
	            TextView view1 = (TextView) view.findViewById(R.id.ucenter_item_num_tv);
	            ImageView img = (ImageView) view.findViewById(R.id.ucenter_item_img);
	            text.setText(b.getTitle());
	            // The icon loads asynchronously with the options set in getContentView.
	            loader.displayImage(b.getIcon(), img, options);
	            layout.setOnClickListener(new View.OnClickListener() {
	                
	                @Override
	                public void onClick(View arg0) {
	                    // Only the "order" and "myCoupon" module ids switch tabs, each with its
	                    // own sign and ui; rows with any other id ignore clicks.
	                    if ("order".equals(b.getModule_id())) {
	                        ModuleData date = new ModuleData();
	                        date.setSign("order");
	                        date.setUi("orderList");
	                        ((MainTabActivity) mContext).getTabFragment().switchModual(date);
	                    } else if ("myCoupon".equals(b.getModule_id())) {
	                        ModuleData date = new ModuleData();
	                        date.setSign("myCoupon");
	                        date.setUi("couponList");
	                        ((MainTabActivity) mContext).getTabFragment().switchModual(date);
	                    }

	                }
	            });
	            
	            ucenter_layout.addView(view);
	        }
	    }
	}
}
