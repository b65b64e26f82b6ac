/*
 * Shows one live radio channel. It fetches the channel's details, builds a row of day tabs over a
 * ViewPager with one program list per day, and drives a BroadcastService for playback. Each day
 * page is keyed by a zone number: 0 is today, 1 is tomorrow and negative values are earlier days.
 * The same zone goes into the program request URL, into url_idMap, and into the maps of lists,
 * adapters and loading layouts, so an asynchronous response finds its page. Play state is read
 * from and written to shared preferences, and handler turns play, resume and pause requests into
 * service intents.
 */
package com.zenbefen.android.main.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.LiveProgramBean;
import com.zenbefen.android.main.comment.CommentListActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.service.BroadcastService;
import com.zenbefen.android.main.share.AuthUtils;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.xlistview.MyPagerAdapter;
import com.zenbefen.android.main.xlistview.XListView;

import io.vov.vitamio.LibsChecker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveFMDetailActivity extends BaseSimpleActivity {
	
	private RadioGroup mRadioGroup;
	private ImageView mCursorBtn;
	private ViewPager mPager;
	
	/**
	 * oldIndex is the tab the cursor was last animated to. nowPosition is the playing row within
	 * zone day. live_position is the row flagged zhi_play "1" in the most recently parsed list,
	 * and stays -1 until such a row is seen.
	 */
	private int oldIndex = 0, nowPosition = 0, live_position = -1;
	private ArrayList<RadioButton> childs;
	/**
	 * Message codes for handler: start a new URL, resume, pause.
	 */
	private static final int STATE_PLAY = 0, STATE_PLAYING = 1, STATE_PAUSE = 2;
	/**
	 * Mirrors playback as "play", "playing" or "pause"; any other value means nothing has been
	 * chosen yet.
	 */
	private String play;
	private String id;
	/**
	 * Number of day tabs, at least 2; their zones run from 2-num up to 1.
	 */
	private int num;
	/**
	 * Set when this channel was not the last one played, so the next non-empty program list marks
	 * its live row as playing.
	 */
	private boolean isFirst = false;

	private ImageView mPlayBtn;
	private TextView mProgramText;
	private MyProgressBroadCastReceiver receiver;
	private SeekBar mSeekBar;
	
	private TelephoneBroadcastReceiver telReceiver;

	/**
	 * Indexed by Calendar.DAY_OF_WEEK - 1, so Sunday is 0.
	 */
	private static final String[] week = {"周日", "周一", "周二", 
		"周三", "周四", "周五", "周六"};

	/**
	 * Zone of the day whose list holds the playing row.
	 */
	private int day = 0;
	/**
	 * Radio button id of the first tab; a tab's pager position equals its button id minus begin.
	 */
	private int begin;

	private String channel_name;
	private String live_url;
	private String save_time;
	private int dayOfWeek;
	
	private ModuleData mModuleData;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Returns before any view or field is set up when the library check fails.
		if(!LibsChecker.checkVitamioLibs(this))return;
		mModuleData = (ModuleData) getIntent().getSerializableExtra(Variable.MODULE_DATE);
		actionBar.setBackgroundColor(ButtonColorUtil.getModuleNavBarColor(mModuleData));
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		View convertView = getLayoutInflater().inflate(R.layout.live_fm_detail, null);
		this.setContentView(convertView);
		convertView.setBackgroundColor(ConfigureUtils.globalBackground);
		Intent it = getIntent();
		// Leaves before views are initialised when there is no intent or id, so later code can
		// assume id is non-empty.
		if(it == null){
			finish();
			return;
		}
		id = it.getStringExtra("id");
		if(TextUtils.isEmpty(id)){
			finish();
			return;
		}
		initViews();
		setListeners();
		// The channel request is queued 200 ms after setup instead of running inside onCreate.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadData();
			}
		}, 200);
		
		// Registered once per creation and unregistered in onDestroy.
		telReceiver = new TelephoneBroadcastReceiver();
		IntentFilter filter = new IntentFilter(getPackageName() + ".telephone");
		registerReceiver(telReceiver, filter);
	}

	private final int MENU_SHARE = 3, MENU_COMMENTS = 4;

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2:
			this.finish();
			break;
		case MENU_SHARE:
			// Built from the current program label; channel_name stays null until loadData
			// succeeds.
			String content = "我正通过" + ConfigureUtils.app_name + "收听" + channel_name + "的《" + mProgramText.getText().toString() + "》";
			AuthUtils authUtils = new AuthUtils();
			authUtils.share(this, content, content, "", "", "");
			break;
		case MENU_COMMENTS:
			Intent intent = new Intent(mContext, CommentListActivity.class);
			intent.putExtra("cid", id);
			intent.putExtra("content_title", channel_name);
			intent.putExtra("mod_uniqueid", "live");
			intent.putExtra("app_uniqueid", "live");
			startActivity(intent);
			break;
		}
	}


	@Override
	protected void left2Right() {

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume. A missing position gives -1, which highlights no row until a
		// list sets one.
		play = mSharedPreferenceService.get("broadcast_play", "");
		day = mSharedPreferenceService.get("live_play_zone", 0);
		nowPosition = mSharedPreferenceService.get("live_play_position", -1);
		if("play".equals(play) || "playing".equals(play)){
			mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_pause_2x);
		}else if("pause".equals(play)){
			mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
		}else{
			mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		receiver = new MyProgressBroadCastReceiver();
		IntentFilter filter = new IntentFilter(getPackageName() + ".progress");
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		// The result code 0 is set before teardown.
		this.setResult(0);
		if(receiver != null){
			unregisterReceiver(receiver);
		}
		if(telReceiver != null){
			unregisterReceiver(telReceiver);
		}
		// Warns when the service still reports playback as the screen closes.
		if(BroadcastService.playing){
			showToast("后台播放中，请注意流量!");
		}
		super.onDestroy();
	}

	/**
	 * The most recently parsed list, shared by all zones.
	 */
	private ArrayList<LiveProgramBean> items = null;
	private Map<Integer, XListView> mListMap = new HashMap<Integer, XListView>();
	private Map<Integer, ProgramAdapter> mAdapterMap = new HashMap<Integer, ProgramAdapter>();
	/**
	 * Maps each request URL to its zone, so callbacks that only carry the URL can find the
	 * matching page in the zone-keyed maps.
	 */
	private Map<String, Integer> url_idMap = new HashMap<String, Integer>();
	private Map<Integer, LinearLayout> mRequestLayoutMap = new HashMap<Integer, LinearLayout>();


	private void initViews(){
		mRadioGroup = (RadioGroup) findViewById(R.id.live_detail_tag_group);
		mCursorBtn = (ImageView) findViewById(R.id.live_detail_cursor);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPlayBtn = (ImageView) findViewById(R.id.footer_left_btn);
		mSeekBar = (SeekBar) findViewById(R.id.footer_seekbar);
		mProgramText = (TextView) findViewById(R.id.live_bc_program_name);
	}
	
	private void setListeners(){
		mPlayBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if("play".equals(play) || "playing".equals(play)){
					handler.sendEmptyMessage(STATE_PAUSE);
				}else if("pause".equals(play)){
					handler.sendEmptyMessage(STATE_PLAYING);
				}else{
					showToast("请选择要播放的节目");
				}
			}
		});
		
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Button ids start at begin, so the difference is the page index; for example,
				// begin 2 and checked id 4 show page 2.
				mPager.setCurrentItem(checkedId - begin);
			}
		});
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int arg0) {
				scrollLine(arg0);
				// Checking the tab fires the radio listener, which sets this same page again.
				childs.get(arg0).setChecked(true);
				// Page p shows zone p + 2 - num; with num 3, page 0 is zone -1. Only pages without
				// an adapter are fetched, after 500 ms, so a page whose list came back empty is
				// requested again on each visit.
				if(mAdapterMap.get(2-num + arg0) == null){
					mLoadDataHandler.sendEmptyMessageDelayed(2-num + arg0, 500);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	private void loadData(){
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
			return;
		}
		if(TextUtils.isEmpty(id))return;
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_live", "channel_detail", "")
				+ "&channel_id=" + id;
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				try{
					JSONArray array = new JSONArray(t);
					// Only the first element of the response array is used.
					JSONObject obj = array.getJSONObject(0);
					save_time = JsonUtil.parseJsonBykey(obj, "save_time");
					live_url = JsonUtil.parseJsonBykey(obj, "m3u8");
					channel_name = JsonUtil.parseJsonBykey(obj, "name");
					// When another channel (or none) is stored as playing, this channel's live
					// stream starts at once and day resets to today's zone 0.
					if(!id.equals(mSharedPreferenceService.get("live_play_id", ""))){
						//初次进来直直播
						isFirst = true;
						//当没在播放该节目时候直接播放该直播节目
						loadVideoHandler(live_url);
						day = 0;
					}
					setTagData(save_time);
					actionBar.setTitle(channel_name);
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
	}
	
	/**
	 * An empty URL is ignored. Otherwise STATE_PLAY is queued with the URL in obj.
	 */
	private void loadVideoHandler(String url){
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
			return;
		}
		if(!TextUtils.isEmpty(url)){
			Message msg = new Message();
			msg.what = STATE_PLAY;
			msg.obj = url;
			handler.sendMessage(msg);
		}
	}
	
	private void setTagData(String time){
		// save_time is divided by 24: "72" gives 3 tabs, while an empty value or anything under 48
		// gives 2, which are today and tomorrow.
		if(TextUtils.isEmpty(time)){
			num = 2;
		}else{
			num = Integer.parseInt(time) / 24;
			if(num < 2){
				num = 2;
			}
		}
		Calendar  calendar = Calendar.getInstance();   
		Date now = new Date();      
		calendar.setTime(now);   
		dayOfWeek=calendar.get(Calendar.DAY_OF_WEEK) - 1;
		// Id of the earliest tab. For example, on Wednesday (3) with num 3, begin is 2 and ids 2,
		// 3 and 4 are yesterday, today and tomorrow. On Saturday (6) with num 4, begin is 4 and
		// ids 4 to 7 are Thursday, yesterday, today and tomorrow.
		begin = (dayOfWeek + 7 - num + 2) % 7;

		mRadioGroup.removeAllViews();
		// Each tab gets an equal share of the screen width, and the cursor gets the same width at
		// 3 dip high.
		int width = Variable.WIDTH / num;
		childs = new ArrayList<RadioButton>();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, Util.toDip(3));
		
		List<View> views = new ArrayList<View>();
		
		mCursorBtn.setLayoutParams(lp);
		mCursorBtn.setBackgroundColor(ConfigureUtils.getUnderLineColor(mModuleData));
		
		RadioButton rb;
		for (int i = begin; i < begin + num; i ++) {
			rb = (RadioButton) getLayoutInflater().inflate(R.layout.tag_item, null);
			rb.setTextColor(ButtonColorUtil.getTextViewColor(mModuleData));
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width, -1);
			rb.setLayoutParams(params);
			mRadioGroup.addView(rb);
			childs.add(rb);
			rb.setId(i);
			// Only the last three tabs get relative names. Ids can pass 6 near the week's end, so
			// the weekday name uses i % 7.
			if(i == begin + num -3){
				rb.setText("昨天");
			}else if(i == begin + num -2){
				rb.setText("今天");
			}else if(i == begin + num -1){
				rb.setText("明天");
			}else{
				rb.setText(week[i % 7]);
			}
			View view = getLayoutInflater().inflate(R.layout.live_detail_pager, null);
			XListView mListView = (XListView) view.findViewById(R.id.list_view);
			mListView.init(Util.dip2px(this, 33), 0);
			LinearLayout requestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
			views.add(view);
			// Converts the button id to its zone: the last tab is 1, the one before it is 0, and
			// earlier tabs count down.
			mListMap.put(i-begin-num+2, mListView);
			mRequestLayoutMap.put(i-begin-num+2, requestLayout);
		}
		
		int index;
		// Opens on the playing zone's tab when this channel is playing, for example day -1 with
		// num 3 gives tab 0; otherwise it opens on today's tab num-2.
		if(id.equals(mSharedPreferenceService.get("live_play_id", ""))){
			index = day+num-2;
		}else{
			index = num-2;
		}
		final int i2 = index;
		// scrollLine reads getLeft() of the buttons, which only holds real positions after layout,
		// so the first check and cursor move wait a second.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				childs.get(i2).setChecked(true);
				scrollLine(i2);
			}
		}, 1000);
		mPager.setAdapter(new MyPagerAdapter(views));
		
		// The first list requested is the playing zone, or today's zone when this channel is not
		// the one stored.
		if(id.equals(mSharedPreferenceService.get("live_play_id", ""))){
			mLoadDataHandler.sendEmptyMessageDelayed(day, 500);
		}else{
			mLoadDataHandler.sendEmptyMessageDelayed(0, 500);
		}
	}
	
	/**
	 * The message's what field carries the zone, which may be negative.
	 */
	private Handler mLoadDataHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			getProgramDataFromDB(msg.what);
		}
	};
	
	private void getProgramDataFromDB(int zone) {
		final String url = ConfigureUtils.getModuleDataUrl("moduleapi_live", "program", "")
				+ "&channel_id=" + id + "&zone=" + zone;
		url_idMap.put(url, zone);
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		LinearLayout requestLayout = mRequestLayoutMap.get(url_idMap.get(url));
		// A cached copy is shown immediately; the network request below always follows and
		// replaces it when it succeeds.
		if (bean != null) {
			requestLayout.setVisibility(View.GONE);
			setProgramData(url, bean.getData(), zone);
		}
		getProgramData(zone);
	}
	
	private void getProgramData(final int zone) {
		// Only shows a toast when offline; the request is still issued.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_live", "program", "")
				+ "&channel_id=" + id + "&zone=" + zone;
		url_idMap.put(url, zone);
		final LinearLayout requestLayout = mRequestLayoutMap.get(url_idMap.get(url));
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				requestLayout.setVisibility(View.GONE);
				Util.save(fdb, DBListBean.class, t, url);
				setProgramData(url, t, zone);
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				requestLayout.setVisibility(View.GONE);
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
	}
	
	private void setProgramData(String url, String data, final int zone){
		XListView mListView = mListMap.get(url_idMap.get(url));
		try {
			items = parseJsonData(data);
		} catch (Exception e1) {
		}
		// If parsing throws, items keeps its previous value.
		if(items != null && items.size() > 0){
			ProgramAdapter adapter = new ProgramAdapter(items);
			mListView.setAdapter(adapter);
			mListView.setPullLoadEnable(false);
			mListView.setPullRefreshEnable(false);
			mAdapterMap.put(zone, adapter);
			// Consumed by the first non-empty list to arrive, whatever its zone. It takes
			// live_position as the playing row and stores the zone set in loadData.
			if(isFirst){
				nowPosition = live_position;
				isFirst = false;
				mSharedPreferenceService.put("live_play_position", nowPosition);
				mSharedPreferenceService.put("live_play_zone", day);
			}
			// Highlighting only applies on the zone that holds the playing row, and only while
			// this channel is the stored one.
			if(zone == day && id.equals(mSharedPreferenceService.get("live_play_id", ""))){
				adapter.setSelectedItem(nowPosition);
				adapter.notifyDataSetInvalidated();
				//当刷新数据完之后自动定位到正在播放的位置
				mListView.setSelection(nowPosition);
				// The label is only updated when the position lies inside this list; -1 or a stale
				// index is skipped.
				if(nowPosition >= 0 && nowPosition < items.size()){
					mProgramText.setText("正在播放：" + items.get(nowPosition).getTheme());
					mSharedPreferenceService.put("play_program", mProgramText.getText().toString());
				}
			}
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Positions 0 and 1 are not program rows, so position 2 is item 0.
				int i = arg2 - 2;
				if(i >= 0){
					LiveProgramBean bean = (LiveProgramBean) mAdapterMap.get(zone).getItem(i);
					// Rows with display "0" cannot be played.
					if(!"0".equals(bean.getDisplay())){
						String url = bean.getM3u8();
						Log.d("wuxi", "zhi play = " + bean.getZhi_play());
						// A row flagged zhi_play "1" plays the channel's live stream instead of
						// its own m3u8.
						if("1".equals(bean.getZhi_play())){
							url = live_url;
						}
						
						mProgramText.setText("正在播放：" + bean.getTheme());
						mSharedPreferenceService.put("play_program", mProgramText.getText().toString());
						
						loadVideoHandler(url);
						mAdapterMap.get(zone).setSelectedItem(i);
						mAdapterMap.get(zone).notifyDataSetInvalidated();
						// Zone and row are stored so the highlight can be restored after a reload
						// or resume.
						day = zone;
						nowPosition = i;
						mSharedPreferenceService.put("live_play_position", nowPosition);
						mSharedPreferenceService.put("live_play_zone", day);
					}
				}
			}
		});
	}
	
	private ArrayList<LiveProgramBean> parseJsonData(String data) throws Exception{
		ArrayList<LiveProgramBean> list = new ArrayList<LiveProgramBean>();
		JSONArray array = new JSONArray(data);
		int l = array.length();
		for (int i = 0; i < l; i++) {
			JSONObject obj = array.getJSONObject(i);
			// Keeps the last flagged row; a list with no flagged row leaves the previous value.
			if(JsonUtil.parseJsonBykey(obj, "zhi_play").equals("1")){
				live_position = i;
			}
			LiveProgramBean bean = new LiveProgramBean();
			bean.setId(JsonUtil.parseJsonBykey(obj, "id"));
			bean.setTheme(JsonUtil.parseJsonBykey(obj, "theme"));
			bean.setDisplay(JsonUtil.parseJsonBykey(obj, "display"));
			bean.setZhi_play(JsonUtil.parseJsonBykey(obj, "zhi_play"));
			bean.setM3u8(JsonUtil.parseJsonBykey(obj, "m3u8"));
			bean.setStart_time(JsonUtil.parseJsonBykey(obj, "start"));
			bean.setEnd_time(JsonUtil.parseJsonBykey(obj, "end"));
			bean.setDates(JsonUtil.parseJsonBykey(obj, "dates"));
			bean.setStime(JsonUtil.parseJsonBykey(obj, "start_time"));
			bean.setDuration(JsonUtil.parseJsonBykey(obj, "toff"));
			list.add(bean);
		}
		return list;
	}
	
	private class ProgramAdapter extends BaseAdapter{
		
		/**
		 * -1 highlights no row.
		 */
		private int selectedItem = -1;
		
		private ArrayList<LiveProgramBean> list;
		
		public ProgramAdapter(ArrayList<LiveProgramBean> list) {
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		public void setSelectedItem(int position){
			selectedItem = position;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			// A new row is inflated on every call; the recycled view is ignored.
			View view = getLayoutInflater().inflate(R.layout.live_detail_list_item, null);
			ImageView mImg = (ImageView) view.findViewById(R.id.list_item_icon);
			TextView mName = (TextView) view.findViewById(R.id.list_item_name);
			TextView mTime = (TextView) view.findViewById(R.id.list_item_time);
			View mLine = view.findViewById(R.id.list_item_line);
			
			LiveProgramBean bean = list.get(position);
			mName.setText(bean.getTheme());
			mTime.setText(bean.getStart_time());
			
			// The selected row uses the main color scheme. Otherwise display "1" is black with a
			// play icon, "0" is grey with no icon, and any other value keeps the layout's
			// defaults.
			if(selectedItem == position){
				mImg.setVisibility(View.VISIBLE);
				mImg.setImageResource(R.drawable.live_item_play_now_2x);
				mName.setTextColor(ConfigureUtils.colorScheme_main);
				mTime.setTextColor(ConfigureUtils.colorScheme_main);
				mLine.setBackgroundColor(ConfigureUtils.colorScheme_main);
			}else{
				mLine.setBackgroundColor(0xffe1e1e1);
				if("1".equals(bean.getDisplay())){
					mName.setTextColor(0xff000000);
					mTime.setTextColor(0xff000000);
					mImg.setVisibility(View.VISIBLE);
					mImg.setImageResource(R.drawable.live_item_play_2x);
				}else if("0".equals(bean.getDisplay())){
					mImg.setVisibility(View.INVISIBLE);
					mName.setTextColor(0xffaaaaaa);
					mTime.setTextColor(0xffaaaaaa);
				}
			}
			
			return view;
		}
		
	}
	
	private void scrollLine(int index){
		RadioButton view = childs.get(index);
		RadioButton oldView = childs.get(oldIndex);
		// Moves the cursor from the old button's left edge to the new one. Fill-after keeps it
		// there, and oldIndex records where the next move starts.
		Animation showAction = new TranslateAnimation(oldView.getLeft(), view.getLeft(), 0, 0);
		oldIndex = index;
		showAction.setFillAfter(true);
		showAction.setFillEnabled(true);
		showAction.setDuration(500);
		mCursorBtn.startAnimation(showAction);
	}
	
	public class MyProgressBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// For example, position 30000 and total 120000 give 25. The product is formed in long
			// before the cast, and a total of 0 leaves the bar unchanged.
			long position= intent.getLongExtra("position", 0);
			 long total= intent.getLongExtra("total", 0);
			 if(total>0){
				 int progress=(int)(100 * position / total);
				 mSeekBar.setProgress(progress);
				 mSeekBar.invalidate();
			 }
		}
	}
	
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATE_PLAY:
				// The channel is recorded as playing before the service starts; setTagData and
				// setProgramData compare against live_play_id.
				mSharedPreferenceService.put("live_play_id", id);
				mSharedPreferenceService.put("vod_play_id", "");
				mSharedPreferenceService.put("play_module", "live");
				Intent intent = new Intent(LiveFMDetailActivity.this, BroadcastService.class);
				intent.putExtra("play", "play");
				intent.putExtra("url", msg.obj + "");
				startService(intent);
				mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_pause_2x);
				play = "play";
				break;
			// Resume sends no URL, so the service continues whatever it had.
			case STATE_PLAYING:
				Intent intent2 = new Intent(LiveFMDetailActivity.this, BroadcastService.class);
				intent2.putExtra("play", "playing");
				startService(intent2);
				mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_pause_2x);
				play = "playing";
				break;
			// Pause also sends no URL.
			case STATE_PAUSE:
				Intent intent3 = new Intent(LiveFMDetailActivity.this, BroadcastService.class);
				intent3.putExtra("play", "pause");
				startService(intent3);
				mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
				play = "pause";
				break;
			default:
				break;
			}
			// Messages outside the three codes fall through to the default handling only.
			super.handleMessage(msg);
		}

	};


	private class TelephoneBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the button and play state change; no intent reaches the service here. The next
			// tap sends STATE_PLAYING.
			mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
			play = "pause";
		}
		
	}
	
	@Override
	public void showToast(String msg) {
		CustomToast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showToast(int resId) {
		CustomToast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}
}
