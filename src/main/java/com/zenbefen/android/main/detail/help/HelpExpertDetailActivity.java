/*
 * Loads one expert's detail by the "id" intent extra, shows it, and links to asking a question and
 * to reading replies. getData requests the seekhelp_account_detail URL and stores a valid response
 * in fdb under the callback's url. On failure it reads the cached copy from that same key. setData
 * parses the first element of the JSON array into the string fields and fills the views. Three
 * layouts take turns: mRequestLayout while loading, mMainLayout once data is set, and
 * mLoadingFailureLayout as a tap-to-retry view.
 */
package com.zenbefen.android.main.detail.help;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseActivity;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.user.base.ILoginCallBack;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import io.vov.vitamio.LibsChecker;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpExpertDetailActivity extends BaseSimpleActivity{
	
	private ScrollView mScrollView;
	private ImageView mHeader;
	private TextView mName,mCount,mQuestion,mBrief;
	private Button mHelpBtn;
	/**
	 * The same avatar drawable is shown while loading, for an empty URL and on failure. Images are
	 * cached in memory and on disc.
	 */
	private DisplayImageOptions options;
	
	/**
	 * Every field starts as "" so the emptiness checks in setData skip views before any data
	 * arrives. id is the intent extra, while account_id, sort_id and the rest come from the parsed
	 * response.
	 */
	private String id = "";
	private String account_id = "";
	private String name = "";
	private String sort_id = "";
	private String avatar = "";
	private String brief = "";
	private String help_count = "";
	
	private LinearLayout mMainLayout,mRequestLayout,mLoadingFailureLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the check fails, onCreate returns before building any views or starting the request.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.info_user_avatar)
		.showImageForEmptyUri(R.drawable.info_user_avatar)
		.showImageOnFail(R.drawable.info_user_avatar).cacheInMemory(true)
		.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		
		View convertView = getLayoutInflater().inflate(R.layout.help_expert_detail, null);
		setContentView(convertView);
		convertView.setBackgroundColor(ConfigureUtils.globalBackground);
		getViews();
		setListeners();
		actionBar.setTitle("专家详情");
		
		id = getIntent().getStringExtra("id");
		getData();
		
	}
	
	private void getViews(){
		mMainLayout = (LinearLayout) findViewById(R.id.expert_detail_main_layout);
		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
		
		mScrollView = (ScrollView) findViewById(R.id.expert_detail_layout);
		mHeader = (ImageView) findViewById(R.id.expert_detail_header);
		mName = (TextView) findViewById(R.id.expert_detail_name);
		mCount = (TextView) findViewById(R.id.expert_detail_count);
		mQuestion = (TextView) findViewById(R.id.expert_detail_question);
		mBrief = (TextView) findViewById(R.id.expert_detail_brief);
		mHelpBtn = (Button) findViewById(R.id.expert_detail_help_btn);
		
		mHelpBtn.setBackgroundColor(ConfigureUtils.colorScheme_main);
		
		// For example, if Variable.WIDTH is 720 and Util.dip2px gives 20, the scroll view is 700
		// wide and (int)(700*1.2) = 840 high.
		int width = Variable.WIDTH - Util.dip2px(this, 10);
		int height = (int) (width*1.2);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		mScrollView.setLayoutParams(params);
	}
	
	private void setListeners(){
		
		mHelpBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a token the user is sent to LoginActivity. The callback only sets the
				// slide transition and clears itself. It does not open the question screen, so the
				// user taps again after logging in.
				if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
					// Run after login: play the return transition and drop the callback
					Variable.LOGIIN_CALLBACK = new ILoginCallBack() {

						@Override
						public void loginCallBack(Context context) {
							((BaseActivity) context).overridePendingTransition(
									com.dingdone.lib.R.anim.slide_in_left,
									com.dingdone.lib.R.anim.slide_out_right);
							ILoginCallBack.clearLoginCallBack();
						}
					};
					
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
					
				}else {
					Intent intent = new Intent(mContext, HelpQuestionActivity.class);
					// The extras are passed as they stand: "id" carries sort_id, while
					// "account_id" carries this screen's id extra.
					intent.putExtra("name", name);
					intent.putExtra("id", sort_id);
					intent.putExtra("account_id", id);
					startActivity(intent);
				}
				
			}
		});
		
		mQuestion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// account_id is still "" until a response has been parsed.
				Intent intent = new Intent(HelpExpertDetailActivity.this,HelpExpertReplyActivity.class);
				intent.putExtra("id", account_id);
				startActivity(intent);
			}
		});
		
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both content and failure views are hidden and the loading view is shown, so a
				// retry looks like the first load.
				mLoadingFailureLayout.setVisibility(View.GONE);
				mMainLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
				getData();
			}
		});
	}
	
	private void getData(){
		// Only a toast is shown here; the request is still sent, and its failure path can then
		// show the cached copy.
		if(!Util.isConnected()){
			showToast(R.string.no_connection);
		}
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_seekhelp", "seekhelp_account_detail", "") + "&id="+id;
		Log.d("wuxi", "url = "+url);
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				mRequestLayout.setVisibility(View.GONE);
				// When the data is not valid, the tap-to-retry view is shown instead of the content.
				if(Util.isValidData(t)){
					// Saved under the callback's url, which is the key onFailure uses to look the
					// copy up.
					Util.save(fdb, DBListBean.class, t, url);
					setData(t);
				}else {
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				mRequestLayout.setVisibility(View.GONE);
				// The error toast appears only when connected, since the offline toast was already
				// shown in getData.
				if(Util.isConnected()){
					showToast(R.string.error_connection);
				}
				DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
				// The failure view appears only when no cached copy exists; otherwise the cached
				// data is shown silently.
				if(bean == null){
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}else {
					setData(bean.getData());
				}
			}
		});
	}
	
	
	/**
	 * mMainLayout is shown even if parsing failed. Any value left empty keeps the text already in
	 * its view.
	 */
	private void setData(String data){
		parseData(data);
		mMainLayout.setVisibility(View.VISIBLE);
		
		loader.displayImage(avatar, mHeader, options);
		
		if(!Util.isEmpty(name)){
			mName.setText(name);
		}
		if(!Util.isEmpty(help_count)){
			// A help_count of "12" shows as "12人次".
			mCount.setText(help_count + "人次");
		}
		if(!Util.isEmpty(brief)){
			mBrief.setText(brief);
		}
	}
	

	private void parseData(String data){
		try {
			// The data must be a JSON array, and only its first element is read. If it is not an
			// array or is empty, the exception is swallowed and every field keeps its previous
			// value.
			JSONObject obj = new JSONArray(data).getJSONObject(0);
			account_id = JsonUtil.parseJsonBykey(obj, "account_id");
			name = JsonUtil.parseJsonBykey(obj, "name");
			sort_id = JsonUtil.parseJsonBykey(obj, "sort_id");
			brief = JsonUtil.parseJsonBykey(obj, "brief");
			help_count = JsonUtil.parseJsonBykey(obj, "help_count");
			
			// Reading the avatar comes after the text fields, so a missing avatar object leaves
			// those fields set and avatar unchanged. The URL is host, dir, filepath and filename
			// joined together.
			JSONObject imgObj = obj.getJSONObject("avatar");
			avatar = JsonUtil.parseJsonBykey(imgObj, "host") + JsonUtil.parseJsonBykey(imgObj, "dir")
					+ JsonUtil.parseJsonBykey(imgObj, "filepath") + JsonUtil.parseJsonBykey(imgObj, "filename");
		} catch (Exception e) {
		}
	}
}
