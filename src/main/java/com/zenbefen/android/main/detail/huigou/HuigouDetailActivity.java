/*
 * Shows the detail page for one discount offer: it reads an offer id and an optional state from
 * the launching intent, fetches either the public product record or the user's own order record as
 * JSON, and fills a scroll view with title, prices, footer buttons and a media area. The media
 * area is either a Vitamio VideoView, for a live or on-demand stream, or a ViewPager of images,
 * picked by the response's show_type. The player controls share the isShow, isFull and mDragging
 * flags and are driven by mHandler messages: PROGRESS_CHANGED refreshes the seek bar about once a
 * second while the controls are shown, SHOW_PROGRESS hides them after a timeout, and HIDE_PROGRESS
 * removes the loading cover once playback has moved. For a live stream a background thread watches
 * live_end_time and, once it passes, stops playback and posts SET_DATA to reload the page.
 * Orientation changes switch between an inline 4:3 player and a full-screen landscape layout.
 */
package com.zenbefen.android.main.detail.huigou;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.adapter.MyPagerAdapter;
import com.zenbefen.android.main.comment.CommentListActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.service.BroadcastService;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.MySeekBar;
import com.zenbefen.android.widget.uikit.MMAlert;

import io.vov.utils.StringUtils;
import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * actionBar, fh, loader, mContext, mCanL2R and showToast are not declared in this class; they come
 * from BaseSimpleActivity.
 */
public class HuigouDetailActivity extends BaseSimpleActivity{
	
	/**
	 * Offer id from the intent extra "id"; it is appended to both request URLs and passed to the
	 * comment list and the submit screen.
	 */
	private String id = "";
	/**
	 * Null or empty selects the public product view; any other value selects the user's own order
	 * view. onCreate, the retry click and SET_DATA all repeat this same test.
	 */
	private String state = "";
	
	private ScrollView mScrollView;
	private LinearLayout mFooter,mGoodsLayout,mInformationLayout,mBriefLayout,mPolicyLayout,mCountDownLayout,mRequsetLayout,mFailedLayout;
	private TextView mFooterLeftBtn,mFooterRightBtn,mFooterLongBtn,mTitle,mTime,mSales,mMarketPrice,mFreight,mPreferentialPrice,mCountDown,mInformationName,
	mInformationTel,mInformationAddress,mBrief,mPolicy;
	private View mFooterCenter,mFooterLine,mFooterLayout;
	private Animation anim_top_in,anim_top_out,anim_bottom_in,anim_bottom_out;
	/**
	 * Created only when an upcoming offer starts within an hour; onDestroy cancels it so onFinish
	 * cannot refetch after the page is gone.
	 */
	private MyCount mCount;
	
	private RelativeLayout mMediaVideo,mMediaPhoto;
	private RelativeLayout mTopBar,mBottomBar,mLoadingPager,mShareLayout,mVolumeLayout;
	private ViewPager mViewPager;
	private VideoView mVideoView;
	private FrameLayout mVideoLayout;
	private LinearLayout mContorllerLayout;
	private ImageView mVideoBackBtn,mVideoCommentBtn,mShareBtn,mVolumeIcon;
	private Button mFullBtn,mPauseBtn;
	private TextView mCurTime, mEndTime,mPagerIndex;
	private MySeekBar mVolumeBar;
	private SeekBar mProgressBar;
	
	/**
	 * A new Timer is made on each onPrepared and polls every 500 ms until the playback position is
	 * above zero.
	 */
	private Timer mTimer;
	/**
	 * In milliseconds. For live streams it is live_time seconds times 1000 from the response. For
	 * on-demand streams setProgress overwrites it with the VideoView duration on every tick. The
	 * seek listener uses it to map the 0..1000 bar to a position.
	 */
	private long mDuration;
	/**
	 * mDragging is true while the user holds the progress thumb, which makes setProgress return 0
	 * without touching the bar. flag lets MyCount.onFinish refetch only once. isRun is the loop
	 * condition of MyVolumeThread and is cleared in onDestroy.
	 */
	private boolean mDragging,flag = true,isRun = true;
	/**
	 * For live streams this is the first nonzero playback position seen, and elapsed time is
	 * measured from it; it stays 0 until playback has moved.
	 */
	private long mStartPosition = 0;
	/**
	 * isShow tells whether the controller bars are visible; isFull is set by
	 * onConfigurationChanged and is true only in landscape.
	 */
	private boolean isShow =false,isFull = false;
	/**
	 * Mirrors the mute icon; the icon click toggles it, and the volume bar sets it when dragged to
	 * 0.
	 */
	private boolean isMute = false;
	private AudioManager mAM;
	/**
	 * Message codes for mHandler. HIDE_PROGRESS drops the loading cover, PROGRESS_CHANGED
	 * refreshes the seek bar, SHOW_PROGRESS hides the controls when the show timeout ends,
	 * VOLUME_CHANGED syncs the volume bar, and SET_DATA reloads the page data.
	 */
	private static final int HIDE_PROGRESS = 0;
	private static final int PROGRESS_CHANGED = 1;
	private static final int SHOW_PROGRESS = 2;
	private static final int VOLUME_CHANGED = 3;
	private static final int SET_DATA = 4;
	private int currentVolume,maxVolume;
	/**
	 * Menu id given to actionBar.addMenu and matched in onMenuClick. It has the same value as
	 * SET_DATA, but the two are read through different channels, menu ids and handler codes, so
	 * they do not meet.
	 */
	private final int MENU_COMMENTS = 4;
	/**
	 * Milliseconds the controls stay visible after show() before SHOW_PROGRESS hides them.
	 */
	private static final int sDefaultTimeout = 3000;
	@SuppressWarnings("unused")
	private boolean isRunning = false;
	/**
	 * Wall-clock millis at which the live watcher stops playback, computed as the parse time plus
	 * mDuration.
	 */
	private long live_end_time;
	
	//这几个参数都是需要请求网络请求回来的接口参数
	private String title = "",start_time = "",end_time = "",sales = "",market_price = "",freight = "",preferential_price = "",start_time2 = "";
	private String brief = "",policy = "",cheap_state = "";
	/**
	 * "1" means live stream, "2" on-demand video, "3" several images; any other value means one
	 * image.
	 */
	private String show_type = "";
	/**
	 * setProgress treats a non-empty video_url as the on-demand case; otherwise it uses the live
	 * elapsed-time logic.
	 */
	private String video_url = "",live_url = "";
	private String need_address = "",need_email = "";
	private String prod_url = "",amount = "",id_limit = "";
	//优惠券信息
	private String name = "",tel = "",address = "";
	/**
	 * From contract_way. If that array is missing this stays as before (null at first), and the
	 * call button then does nothing.
	 */
	private String[] tels;
	/**
	 * Null until one of the photo branches runs; the page-change listener reads its size, and only
	 * setPhotos gives the pager pages.
	 */
	private ArrayList<String> imgs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Nothing below runs unless the Vitamio library check passes, so without it the page has
		// no content view.
		if (LibsChecker.checkVitamioLibs(this)) {
			// Must be set before getViews, which reads the maximum stream volume from it.
			mAM = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			actionBar.setActionView(R.drawable.back_selector);
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
			actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
			actionBar.addMenu(MENU_COMMENTS,R.drawable.comment_selector);
			actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
			View convertView = getLayoutInflater().inflate(
					R.layout.huigou_detail, null);
			setContentView(convertView);
			convertView.setBackgroundColor(ConfigureUtils.globalBackground);
			// Views must be looked up before setListeners attaches to them, and both must finish
			// before a request is sent because the callbacks write into these views.
			getViews();
			setListeners();
			stopService(new Intent(this, BroadcastService.class));


			//获取传过来的文章id
			Intent intent = getIntent();
			id = intent.getStringExtra("id");
			state = intent.getStringExtra("state");
			// The public view hides the buyer info panel. The order view shows the panel, fixes
			// the title and requests the order record with the user token.
			if(TextUtils.isEmpty(state)){
				mInformationLayout.setVisibility(View.GONE);
				//请求接口获取数据
				getProductData();
			}else{
				mInformationLayout.setVisibility(View.VISIBLE);
				actionBar.setTitle("我的优惠");
				getMyCheapsData();
			}
		}
	}

	/**
	 * Empty body, so calls to this from the base activity do nothing on this page.
	 */
	@Override
	public void left2Right() {
		
	}

	@Override
	public void onMenuClick(int mid, View v) {
		// -2 closes the page. MENU_COMMENTS opens the comment list for this offer with the same
		// extras as the in-video comment button.
		switch (mid) {
		case -2:
			finish();
			break;
		case MENU_COMMENTS:
			Intent intent = new Intent(HuigouDetailActivity.this,CommentListActivity.class);
			intent.putExtra("cid",id);
			intent.putExtra("content_title", title);
			//评论所属module的唯一标识
			intent.putExtra("mod_uniqueid","cheapbuy");
			intent.putExtra("app_uniqueid","cheapbuy");
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Binds every view once. Player parts are looked up inside mMediaVideo and pager parts inside
	 * mMediaPhoto, so ids shared with other layouts resolve to this page's copies.
	 */
	private void getViews() {
		mScrollView = (ScrollView) findViewById(R.id.huigou_detail_layout);
		mFooter = (LinearLayout) findViewById(R.id.huigou_detail_footer);
		mGoodsLayout = (LinearLayout) findViewById(R.id.huigou_detail_goods_layout);
		mInformationLayout = (LinearLayout) findViewById(R.id.huigou_detail_information_layout);
		mBriefLayout = (LinearLayout) findViewById(R.id.huigou_detail_brief_layout);
		mPolicyLayout = (LinearLayout) findViewById(R.id.huigou_detail_policy_layout);
		mCountDownLayout = (LinearLayout) findViewById(R.id.huigou_detail_count_down_layout);
		mRequsetLayout = (LinearLayout) findViewById(R.id.request_layout);
		mFailedLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
		mFooterLeftBtn = (TextView) findViewById(R.id.huigou_detail_footer_left_btn);
		mFooterRightBtn = (TextView) findViewById(R.id.huigou_detail_footer_right_btn);
		mFooterLongBtn = (TextView) findViewById(R.id.huigou_detail_footer_long_btn);
		mTitle = (TextView) findViewById(R.id.huigou_detail_title);
		mTime = (TextView) findViewById(R.id.huigou_detail_time);
		mSales = (TextView) findViewById(R.id.huigou_detail_sales);
		mMarketPrice = (TextView) findViewById(R.id.huigou_detail_market_price);
		mFreight = (TextView) findViewById(R.id.huigou_detail_freight);
		mPreferentialPrice = (TextView) findViewById(R.id.huigou_detail_preferential_price);
		mCountDown = (TextView) findViewById(R.id.huigou_detail_count_down);
		mInformationName = (TextView) findViewById(R.id.huigou_detail_information_name);
		mInformationTel = (TextView) findViewById(R.id.huigou_detail_information_tel);
		mInformationAddress = (TextView) findViewById(R.id.huigou_detail_information_address);
		mBrief = (TextView) findViewById(R.id.huigou_detail_brief);
		mPolicy = (TextView) findViewById(R.id.huigou_detail_policy);
		mFooterCenter = findViewById(R.id.huigou_detail_footer_center);
		mFooterLine = findViewById(R.id.huigou_detail_footer_line);
		mFooterLayout = findViewById(R.id.huigou_detail_footer_layout);
		anim_top_in = AnimationUtils.loadAnimation(this, R.anim.anim_top_in);
		anim_top_out = AnimationUtils.loadAnimation(this, R.anim.anim_top_out);
		anim_bottom_in = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_in);
		anim_bottom_out = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_out);
		
		mMediaVideo = (RelativeLayout) findViewById(R.id.huigou_detail_video_layout);
		mVideoView = (VideoView) mMediaVideo.findViewById(R.id.live_detail_video_view);
		mTopBar = (RelativeLayout) mMediaVideo.findViewById(R.id.live_detail_top_bar);
		mBottomBar = (RelativeLayout) mMediaVideo.findViewById(R.id.live_detail_bottom_bar);
		mLoadingPager = (RelativeLayout) mMediaVideo.findViewById(R.id.live_detail_loading_pager);
		mShareLayout = (RelativeLayout) mMediaVideo.findViewById(R.id.live_detail_share_layout);
		mVolumeLayout = (RelativeLayout) mMediaVideo.findViewById(R.id.volume_layout);
		mVideoLayout = (FrameLayout) mMediaVideo.findViewById(R.id.live_detail_video_layout);
		mContorllerLayout = (LinearLayout) mMediaVideo.findViewById(R.id.live_detail_controller_layout);
		mVideoBackBtn = (ImageView) mMediaVideo.findViewById(R.id.live_detail_video_back_btn);
		mVideoCommentBtn = (ImageView) mMediaVideo.findViewById(R.id.live_detail_comment_btn);
		mShareBtn = (ImageView) mMediaVideo.findViewById(R.id.live_detail_share_btn);
		mVolumeIcon = (ImageView) mMediaVideo.findViewById(R.id.volume_icon);
		mFullBtn = (Button) mMediaVideo.findViewById(R.id.live_detail_full_screen);
		mPauseBtn = (Button) mMediaVideo.findViewById(R.id.live_detail_pause_btn);
		mCurTime = (TextView) mMediaVideo.findViewById(R.id.live_detail_cur_time);
		mEndTime = (TextView) mMediaVideo.findViewById(R.id.live_detail_end_time);
		mVolumeBar = (MySeekBar) mMediaVideo.findViewById(R.id.vertical_seek_bar);
		mProgressBar = (SeekBar) mMediaVideo.findViewById(R.id.live_detail_seek_bar);
		// The volume bar runs from 0 to the music stream's maximum and starts at half of it. That
		// is only a starting position, since setVolume later copies the real level.
		maxVolume = mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mVolumeBar.setMax(maxVolume);
		mVolumeBar.setProgress(maxVolume / 2);
		// The bar works in thousandths of the duration: progress 250 with mDuration 120000 ms
		// seeks to 30000 ms.
		mProgressBar.setMax(1000);
		
		// The player, controller and loading cover are sized 4:3 at screen width: a WIDTH of 1080
		// gives 810 high. The photo area below uses the same 0.75 ratio.
		mVideoLayout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * 3 / 4));
		mContorllerLayout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * 3 / 4));
		mLoadingPager.setLayoutParams(new FrameLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * 3 / 4));
		
		//照片布局
		mMediaPhoto = (RelativeLayout) findViewById(R.id.huigou_detail_photo_layout);
		mViewPager = (ViewPager) mMediaPhoto.findViewById(R.id.huigou_detail_photo_pager);
		mMediaPhoto.setLayoutParams(new LinearLayout.LayoutParams(Variable.WIDTH, (int) (Variable.WIDTH * 0.75)));
		mPagerIndex = (TextView) mMediaPhoto.findViewById(R.id.huigou_detail_photo_pager_index);
	}
	
	/**
	 * Ending the countdown and clearing both loop flags lets the timer and the worker loops stop;
	 * each loop notices within one 100 ms sleep.
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(mCount != null){
			mCount.cancel();
		}
		isRun = false;
		isRunning = false;
	}
	
	private void setListeners(){
		
		//点击重新加载按钮时重新请求数据
		mFailedLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFailedLayout.setVisibility(View.GONE);
				mRequsetLayout.setVisibility(View.VISIBLE);
				if(TextUtils.isEmpty(state)){
					getProductData();
				}else{
					getMyCheapsData();
				}
			}
		});
		
		//点击提交优惠券详情按钮，跳转到提交优惠券详情界面
		mFooterLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转到提交优惠券详情
				Intent intent = new Intent(HuigouDetailActivity.this,HuigouSubmitActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("need_address", need_address);
				intent.putExtra("need_email", need_email);
				intent.putExtra("prod_url",prod_url);
				intent.putExtra("title", title);
				intent.putExtra("start_time", start_time);
				intent.putExtra("end_time", end_time);
				intent.putExtra("sales", sales);
				intent.putExtra("amount", amount);
				intent.putExtra("freight", freight);
				intent.putExtra("market_price", market_price);
				intent.putExtra("preferential_price", preferential_price);
				intent.putExtra("id_limit", id_limit);
				startActivity(intent);
			}
		});
		
		//点击拨打电话按钮，弹出可供拨打的电话列表
		mFooterRightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does nothing when no numbers were parsed. A choice index at or past the end of
				// tels is ignored, and a valid one dials through ACTION_CALL.
				if(tels != null && tels.length >= 1){
					MMAlert.showAlert(mContext,"选择电话", tels, null, new MMAlert.OnAlertSelectId()
					{
						public void onClick(int whichButton)
						{
							if(whichButton < tels.length){
								Intent intent = new Intent(Intent.ACTION_CALL,Uri
										.parse("tel:" + tels[whichButton]));
								startActivity(intent);
							}
						}
					});
				}
			}
		});
		
		//点击评论按钮
		mVideoCommentBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HuigouDetailActivity.this,CommentListActivity.class);
				intent.putExtra("cid",id);
				intent.putExtra("content_title", title);
				//评论所属module的唯一标识
				intent.putExtra("mod_uniqueid","cheapbuy");
				intent.putExtra("app_uniqueid","cheapbuy");
				startActivity(intent);
			}
		});
		
		// Only requests landscape. The layout switch itself happens in onConfigurationChanged when
		// the new orientation is reported.
		mFullBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
			}
		});
		
		mVideoBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
			}
		});
		
		//滑动停止时触发事件
		mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
				show(sDefaultTimeout);
				mHandler.removeMessages(PROGRESS_CHANGED);
				mDragging = false;
				mHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);
			}

			public void onStartTrackingTouch(SeekBar bar) {
				mDragging = true;
				show(3600000);
				mHandler.removeMessages(PROGRESS_CHANGED);
			}

			public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
				// mCanL2R is cleared on every change, including the programmatic ones from
				// setProgress, because this runs before the fromuser check.
				mCanL2R = false;
				if (!fromuser) {
					return;
				}
				// Seeks on every user move rather than only on release: at progress 500 of a
				// 600000 ms video it seeks to 300000 and labels it 00:05:00.
				long newposition = (mDuration * progress) / 1000;
				String time = generateTime(newposition);
				mVideoView.seekTo((int) newposition);
				if (mCurTime != null) {
					mCurTime.setText(time);
				}
			}
		});

		// While the volume is dragged the controls are held on screen as with the progress bar.
		// The stream volume is set to the bar value in every case; 0 switches the icon to mute,
		// and any other value unmutes the stream.
		mVolumeBar.setOnSeekBarChangeListener(new MySeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(MySeekBar seekBar) {
				show(sDefaultTimeout);
			}

			@Override
			public void onStartTrackingTouch(MySeekBar seekBar) {
				show(3600000);
			}

			@Override
			public void onProgressChanged(MySeekBar seekBar, int progress,
					boolean fromUser) {
				if (progress == 0) {
					mVolumeIcon.setImageResource(R.drawable.video_mute_btn_select_bg);
					isMute = true;
				} else {
					mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
					mVolumeIcon.setImageResource(R.drawable.video_volume_btn_select_bg);
					isMute = false;
				}
				mAM.setStreamVolume(AudioManager.STREAM_MUSIC, progress,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
		});
		
		//点击静音按钮
		mVolumeIcon.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				if (isMute) {
					mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
					mVolumeIcon.setImageResource(R.drawable.video_volume_btn_select_bg);
					isMute = false;
				} else {
					mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
					mVolumeIcon.setImageResource(R.drawable.video_mute_btn_select_bg);
					isMute = true;
				}
			}
		});
		
		mPauseBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				doPauseResume();
			}
		});
		
		// Playback starts once the stream is prepared. The Timer then checks every 500 ms until
		// the position passes zero, and only then is the loading cover removed.
		mVideoView.setOnPreparedListener(new io.vov.vitamio.MediaPlayer.OnPreparedListener(){

			@Override
			public void onPrepared(MediaPlayer mp) {
				mVideoView.start();
				mHandler.removeMessages(HIDE_PROGRESS);
				mTimer = new Timer();
				mTimer.schedule(new MyTime(), 500,500);
			}
			
		});
		
		//点击隐藏或者显示音量条，进度条
		mVideoLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isShow)
					hide();
				else
					show();
			}
		});
		
		// Returns false so the touch still reaches the video view; it only clears mCanL2R.
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mCanL2R = false;
				return false;
			}
		});
		
		// Rebuilds one "● " per image, with the selected page in #3B9AC6 and the rest in #cccccc;
		// with 3 images at position 1 the dots are grey, blue, grey.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@SuppressLint("SimpleDateFormat") @Override
			public void onPageSelected(int position) {
				StringBuilder sb = new StringBuilder();
				int size = imgs.size();
				for(int i = 0; i < size; i++){
					sb.append("<font color='"+(position == i ? "#3B9AC6" : "#cccccc")+"'+>● </font>");
				}
				mPagerIndex.setText(Html.fromHtml(sb.toString()));
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	/**
	 * The URL is the "product_detail" endpoint of module "moduleapi_huigou" plus &id. With no
	 * connection a toast is shown, but the request is still sent, and its failure path shows the
	 * retry view.
	 */
	@SuppressLint("SimpleDateFormat") private void getProductData() {
		StringBuilder sb = new StringBuilder(String.valueOf(ConfigureUtils.getModuleDataUrl("moduleapi_huigou", "product_detail", "")));
		sb.append("&id=").append(id);
		String url = sb.toString();
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				mRequsetLayout.setVisibility(View.GONE);
				mScrollView.setVisibility(View.VISIBLE);
				// An empty body still hides the loading view and shows the scroll view, but leaves
				// every field unfilled.
				if (!TextUtils.isEmpty(t)) {
					try {
						// The response is a JSON array and only its first element is read. Any
						// exception in this outer block is logged and skips the rest of the
						// filling, while fields already assigned keep their new values.
						JSONArray array = new JSONArray(t);
						JSONObject obj = array.getJSONObject(0);
						title = JsonUtil.parseJsonBykey(obj, "title");
						brief = JsonUtil.parseJsonBykey(obj, "brief");
						start_time = JsonUtil.parseJsonBykey(obj, "start_time");
						end_time = JsonUtil.parseJsonBykey(obj, "end_time");
						start_time2 = JsonUtil.parseJsonBykey(obj, "start_time2");
						sales = JsonUtil.parseJsonBykey(obj, "sale_num");
						market_price = JsonUtil.parseJsonBykey(obj, "list_price");
						preferential_price = JsonUtil.parseJsonBykey(obj, "youhui_price");
						freight = JsonUtil.parseJsonBykey(obj, "fare");
						policy = JsonUtil.parseJsonBykey(obj, "cheap_policy");
						cheap_state = JsonUtil.parseJsonBykey(obj, "cheap_state");
						show_type = JsonUtil.parseJsonBykey(obj, "show_type");
						need_address = JsonUtil.parseJsonBykey(obj, "need_address");
						need_email = JsonUtil.parseJsonBykey(obj, "need_email");
						prod_url = JsonUtil.parseJsonBykey(obj, "prod_url");
						amount = JsonUtil.parseJsonBykey(obj, "amount");
						id_limit = JsonUtil.parseJsonBykey(obj, "id_limit");
						Log.d("huigou","show_type = " + show_type);
						//电话列表
						try {
							// If contract_way is missing, getJSONArray throws before tels is
							// reassigned, so the old array stays.
							JSONArray arr = obj.getJSONArray("contract_way");
							tels = new String[arr.length()];
							int len = arr.length();
							for(int i = 0; i < len; i++){
								tels[i] = arr.getString(i);
							}
						} catch (Exception e) {
						}
						//0 图文卡片 1 视频直播 2 视频点播 3 多图展示
						if(TextUtils.equals(show_type, "1")){//视频直播
							mMediaPhoto.setVisibility(View.GONE);
							mMediaVideo.setVisibility(View.VISIBLE);
							try {
								JSONObject videoObj = obj.getJSONObject("live_info");
								live_url = JsonUtil.parseJsonBykey(videoObj, "live_m3u8");
								// Removes ":1935" from the URL whenever "1935" appears anywhere in
								// it.
								if(live_url.contains("1935")){
									live_url =live_url.replace(":1935","");
								}
								// live_time seconds become milliseconds: 3600 gives 3600000, so
								// live_end_time is one hour from now. The watcher starts only when
								// live_time is positive. A parse failure skips the watcher, but
								// loadVideoHandler still runs with whatever live_url holds.
								mDuration = Long.parseLong(JsonUtil.parseJsonBykey(videoObj, "live_time")) * 1000;
								live_end_time = System.currentTimeMillis() + mDuration;
								if(live_end_time > System.currentTimeMillis()){
									isRunning = true;
									// A new watcher thread is started each time live data is
									// parsed, including on the reload posted by SET_DATA.
									new Thread(run).start();
								}
							} catch (Exception e) {
							}
							loadVideoHandler(live_url);
						}
						//判断视频直播,点播
						else if(TextUtils.equals(show_type, "2")){
							mMediaPhoto.setVisibility(View.GONE);
							mMediaVideo.setVisibility(View.VISIBLE);
							try {
								JSONObject videoObj = obj.getJSONObject("video_info");
								video_url = JsonUtil.parseJsonBykey(videoObj, "video_url_m3u8");
							} catch (Exception e) {
							}
							loadVideoHandler(video_url);
						}
						//判断是否是多图片
						else if(TextUtils.equals(show_type, "3")){
							mMediaVideo.setVisibility(View.GONE);
							mMediaPhoto.setVisibility(View.VISIBLE);
							try {
								JSONArray array2 = obj.getJSONArray("pic_info");
								imgs = new ArrayList<String>();
								int len = array2.length();
								for(int i = 0; i < len; i++){
									JSONObject imgObj = array2.getJSONObject(i);
									String img_url = JsonUtil.parseJsonBykey(imgObj, "host") + JsonUtil.parseJsonBykey(imgObj, "dir") 
											+ JsonUtil.parseJsonBykey(imgObj, "filepath") + JsonUtil.parseJsonBykey(imgObj, "filename");
									imgs.add(img_url);
								}
							} catch (Exception e) {
							}
							setPhotos();
						}
						//如果是普通图片
						else{
							mMediaVideo.setVisibility(View.GONE);
							mMediaPhoto.setVisibility(View.VISIBLE);
							// The list is created before the parse, so a missing img_info leaves
							// it empty, and setPhotos then hides the photo area.
							imgs = new ArrayList<String>();
							try {
								JSONObject imgObj = obj.getJSONObject("img_info");
								String img_url = JsonUtil.parseJsonBykey(imgObj, "host") + JsonUtil.parseJsonBykey(imgObj, "dir") 
										+ JsonUtil.parseJsonBykey(imgObj, "filepath") + JsonUtil.parseJsonBykey(imgObj, "filename");
								imgs.add(img_url);
							} catch (Exception e) {
							}
							setPhotos();
						}
						//优惠状态，1进行中，2已过期，其他为未开始
						if(TextUtils.equals(cheap_state, "1")){
							actionBar.setTitle("当前优惠");
							mFooterLongBtn.setVisibility(View.GONE);
							mFooterCenter.setVisibility(View.VISIBLE);
							mFooterLeftBtn.setVisibility(View.VISIBLE);
							mFooterRightBtn.setVisibility(View.VISIBLE);
							mFooterLeftBtn.setClickable(true);
							mFooterLeftBtn.setBackgroundResource(R.drawable.huigou_btn_2_select_bg);
							mFooterLeftBtn.setText("立即下单");
							mFooterLeftBtn.setTextColor(Color.parseColor("#ffffff"));
							mSales.setVisibility(View.VISIBLE);
							mMarketPrice.setVisibility(View.VISIBLE);
					        mFreight.setVisibility(View.VISIBLE);
					        mPreferentialPrice.setVisibility(View.VISIBLE);
					        mMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					        mCountDownLayout.setVisibility(View.GONE);
							mSales.setText("销量：" + sales);
							mMarketPrice.setText("市场价：" + market_price);
							mFreight.setText("运费：" + freight);
							mPreferentialPrice.setText("优惠价：" + preferential_price);
						}else if(TextUtils.equals(cheap_state, "2")){
							actionBar.setTitle("优惠过期");
							mFooterLongBtn.setVisibility(View.GONE);
							mFooterCenter.setVisibility(View.VISIBLE);
							mFooterLeftBtn.setVisibility(View.VISIBLE);
							mFooterRightBtn.setVisibility(View.VISIBLE);
							mFooterLeftBtn.setClickable(false);
							mFooterLeftBtn.setBackgroundResource(R.drawable.huigou_button_3_2x);
							mFooterLeftBtn.setText("已过期");
							mFooterLeftBtn.setTextColor(Color.parseColor("#999999"));
							mSales.setVisibility(View.VISIBLE);
							mMarketPrice.setVisibility(View.VISIBLE);
					        mFreight.setVisibility(View.VISIBLE);
					        mPreferentialPrice.setVisibility(View.VISIBLE);
					        mMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					        mCountDownLayout.setVisibility(View.GONE);
							mSales.setText("销量：" + sales);
							mMarketPrice.setText("市场价：" + market_price);
							mFreight.setText("运费：" + freight);
							mPreferentialPrice.setText("优惠价：" + preferential_price);
						}else{
							actionBar.setTitle("优惠预告");
							mFooterCenter.setVisibility(View.GONE);
							mFooterLeftBtn.setVisibility(View.GONE);
							mFooterRightBtn.setVisibility(View.GONE);
							mFooterLongBtn.setClickable(false);
							mFooterLongBtn.setVisibility(View.VISIBLE);
							// start_time2 seconds are formatted as "MM月dd日  HH:mm" followed by "
							// 开始". A non-numeric value throws here, and the outer catch then skips
							// the title, brief and time text below.
							mFooterLongBtn.setText(new SimpleDateFormat("MM月dd日  HH:mm").format(new Date(Long.parseLong(start_time2)*1000)) + " 开始");
							mSales.setVisibility(View.GONE);
							mMarketPrice.setVisibility(View.GONE);
					        mFreight.setVisibility(View.GONE);
					        mPreferentialPrice.setVisibility(View.GONE);
					        mMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					        mCountDownLayout.setVisibility(View.VISIBLE);
					        // Milliseconds until the start. Under one hour (3600000) it shows a
					        // live grey countdown ticking each second; otherwise it shows static
					        // text from getTime. A start already past also takes the first branch,
					        // and the CountDownTimer then finishes at once and refetches.
					        long time = Long.parseLong(start_time2) * 1000 - System.currentTimeMillis();
							if(time < 1 * 60 * 60 * 1000){
								mCountDown.setTextColor(Color.parseColor("#ffffff"));
								mCountDown.setBackgroundColor(Color.parseColor("#666666"));
								mCountDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
								mCount = new MyCount(time, 1000);
								mCount.start();
							}else{
								mCountDown.setTextColor(Color.parseColor("#FF5728"));
								mCountDown.setBackgroundColor(Color.parseColor("#00000000"));
								mCountDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
								mCountDown.setText("还有" + getTime(Long.parseLong(start_time2)*1000));
							}
						}
						
						//判断简介字段是否为空
						if(TextUtils.isEmpty(brief)){
							mBriefLayout.setVisibility(View.GONE);
						}else{
							mBriefLayout.setVisibility(View.VISIBLE);
						}
						//判断优惠政策字段是否为空
						if(TextUtils.isEmpty(policy)){
							mPolicyLayout.setVisibility(View.GONE);
						}else{
							mPolicyLayout.setVisibility(View.VISIBLE);
						}
						
						mTitle.setText(title);
						mBrief.setText(brief);
						mPolicy.setText(policy);
						// Builds the time line as a grey label followed by the blue "start~end"
						// range, rendered through Html.fromHtml.
						StringBuilder sb = new StringBuilder();
						sb.append("<font color='#999999'>").append("优惠时间：").append("</font>");
						sb.append("<font color='#3b9ac6'>").append(start_time + "~" + end_time).append("</font>");
						mTime.setText(Html.fromHtml(sb.toString()));
					} catch (Exception e) {
						Log.d("huigou", "e = "+e);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// The connection toast is shown only when connected, since the no-connection toast
				// was already shown before the request; the failure view can be tapped to retry.
				mRequsetLayout.setVisibility(View.GONE);
				if (Util.isConnected()){
					showToast(R.string.error_connection);
				}
				mFailedLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Same flow as getProductData, but it calls "my_cheap_detail" with the user's access token. It
	 * also reads order_info, always shows the ordered footer, and fills the buyer info panel
	 * instead of branching on cheap_state.
	 */
	private void getMyCheapsData() {
		StringBuilder sb = new StringBuilder(String.valueOf(ConfigureUtils.getModuleDataUrl("moduleapi_huigou", "my_cheap_detail", "")));
		sb.append("&id=").append(id).append("&access_token=").append(Variable.SETTING_USER_TOKEN);
		String url = sb.toString();
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		fh.get(url, new AjaxCallBack<String>() {

			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(String t) {
				mRequsetLayout.setVisibility(View.GONE);
				mScrollView.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(t)) {
					// Only JSONException is caught by this outer block, unlike getProductData,
					// which catches Exception.
					try {
						JSONArray array = new JSONArray(t);
						JSONObject obj = array.getJSONObject(0);
						title = JsonUtil.parseJsonBykey(obj, "title");
						brief = JsonUtil.parseJsonBykey(obj, "brief");
						start_time = JsonUtil.parseJsonBykey(obj, "start_time");
						end_time = JsonUtil.parseJsonBykey(obj, "end_time");
						start_time2 = JsonUtil.parseJsonBykey(obj, "start_time2");
						sales = JsonUtil.parseJsonBykey(obj, "sale_num");
						market_price = JsonUtil.parseJsonBykey(obj, "list_price");
						preferential_price = JsonUtil.parseJsonBykey(obj, "youhui_price");
						freight = JsonUtil.parseJsonBykey(obj, "fare");
						policy = JsonUtil.parseJsonBykey(obj, "cheap_policy");
						cheap_state = JsonUtil.parseJsonBykey(obj, "cheap_state");
						show_type = JsonUtil.parseJsonBykey(obj, "show_type");
						need_address = JsonUtil.parseJsonBykey(obj, "need_address");
						need_email = JsonUtil.parseJsonBykey(obj, "need_email");
						prod_url = JsonUtil.parseJsonBykey(obj, "prod_url");
						amount = JsonUtil.parseJsonBykey(obj, "amount");
						id_limit = JsonUtil.parseJsonBykey(obj, "id_limit");
						Log.d("huigou","show_type = " + show_type);
						//优惠券信息
						try {
							// A missing order_info leaves name, tel and address at their previous
							// values, which are empty strings at first.
							JSONObject userObj = obj.getJSONObject("order_info");
							name = JsonUtil.parseJsonBykey(userObj, "custom_name");
							tel = JsonUtil.parseJsonBykey(userObj, "phone");
							address = JsonUtil.parseJsonBykey(userObj, "address");
						} catch (Exception e) {
						}
						//电话列表
						try {
							JSONArray arr = obj.getJSONArray("contract_way");
							tels = new String[arr.length()];
							int len = arr.length();
							for(int i = 0; i < len; i++){
								tels[i] = arr.getString(i);
							}
						} catch (Exception e) {
						}
						
						//0 图文卡片 1 视频直播 2 视频点播 3 多图展示
						if(TextUtils.equals(show_type, "1")){//视频直播
							mMediaPhoto.setVisibility(View.GONE);
							mMediaVideo.setVisibility(View.VISIBLE);
							try {
								JSONObject videoObj = obj.getJSONObject("live_info");
								live_url = JsonUtil.parseJsonBykey(videoObj, "live_m3u8");
								if(live_url.contains("1935")){
									live_url =live_url.replace(":1935","");
								}
								mDuration = Long.parseLong(JsonUtil.parseJsonBykey(videoObj, "live_time")) * 1000;
								live_end_time = System.currentTimeMillis() + mDuration;
								if(live_end_time > System.currentTimeMillis()){
									isRunning = true;
									new Thread(run).start();
								}
							} catch (Exception e) {
							}
							loadVideoHandler(live_url);
						}
						//判断视频直播,点播
						else if(TextUtils.equals(show_type, "2")){
							mMediaPhoto.setVisibility(View.GONE);
							mMediaVideo.setVisibility(View.VISIBLE);
							try {
								JSONObject videoObj = obj.getJSONObject("video_info");
								video_url = JsonUtil.parseJsonBykey(videoObj, "video_url_m3u8");
							} catch (Exception e) {
							}
							loadVideoHandler(video_url);
						}
						//判断是否是多图片
						else if(TextUtils.equals(show_type, "3")){
							mMediaVideo.setVisibility(View.GONE);
							mMediaPhoto.setVisibility(View.VISIBLE);
							try {
								JSONArray array2 = obj.getJSONArray("pic_info");
								imgs = new ArrayList<String>();
								int len = array2.length();
								for(int i = 0; i < len; i++){
									JSONObject imgObj = array2.getJSONObject(i);
									String img_url = JsonUtil.parseJsonBykey(imgObj, "host") + JsonUtil.parseJsonBykey(imgObj, "dir") 
											+ JsonUtil.parseJsonBykey(imgObj, "filepath") + JsonUtil.parseJsonBykey(imgObj, "filename");
									imgs.add(img_url);
								}
							} catch (Exception e) {
							}
							setPhotos();
						}
						//如果是普通图片
						else{
							mMediaVideo.setVisibility(View.GONE);
							mMediaPhoto.setVisibility(View.VISIBLE);
							imgs = new ArrayList<String>();
							try {
								JSONObject imgObj = obj.getJSONObject("img_info");
								String img_url = JsonUtil.parseJsonBykey(imgObj, "host") + JsonUtil.parseJsonBykey(imgObj, "dir") 
										+ JsonUtil.parseJsonBykey(imgObj, "filepath") + JsonUtil.parseJsonBykey(imgObj, "filename");
								imgs.add(img_url);
							} catch (Exception e) {
							}
							setPhotos();
						}
						
						// The footer always shows the ordered state: two buttons, with the left
						// one grey, labelled "已下单" and not clickable.
						mFooterLongBtn.setVisibility(View.GONE);
						mFooterCenter.setVisibility(View.VISIBLE);
						mFooterLeftBtn.setVisibility(View.VISIBLE);
						mFooterRightBtn.setVisibility(View.VISIBLE);
						mFooterLeftBtn.setClickable(false);
						mFooterLeftBtn.setBackgroundResource(R.drawable.huigou_button_3_2x);
						mFooterLeftBtn.setText("已下单");
						mFooterLeftBtn.setTextColor(Color.parseColor("#999999"));
						mSales.setVisibility(View.VISIBLE);
						mMarketPrice.setVisibility(View.VISIBLE);
				        mFreight.setVisibility(View.VISIBLE);
				        mPreferentialPrice.setVisibility(View.VISIBLE);
				        mMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				        mCountDownLayout.setVisibility(View.GONE);
						mSales.setText("销量：" + sales);
						mMarketPrice.setText("市场价：" + market_price);
						mFreight.setText("运费：" + freight);
						mPreferentialPrice.setText("优惠价：" + preferential_price);
						//判断简介字段是否为空
						if(TextUtils.isEmpty(brief)){
							mBriefLayout.setVisibility(View.GONE);
						}else{
							mBriefLayout.setVisibility(View.VISIBLE);
						}
						//判断优惠政策字段是否为空
						if(TextUtils.isEmpty(policy)){
							mPolicyLayout.setVisibility(View.GONE);
						}else{
							mPolicyLayout.setVisibility(View.VISIBLE);
						}
						
						mTitle.setText(title);
						mBrief.setText(brief);
						mPolicy.setText(policy);
						StringBuilder sb = new StringBuilder();
						sb.append("<font color='#999999'>").append("优惠时间：").append("</font>");
						sb.append("<font color='#3b9ac6'>").append(start_time + "~" + end_time).append("</font>");
						mTime.setText(Html.fromHtml(sb.toString()));
						
						//下面设定优惠券个人信息显示
						if(!TextUtils.isEmpty(name)){
							StringBuilder sb1 = new StringBuilder();
							sb1.append("<font color='#999999'>").append("姓名：").append("</font>");
							sb1.append("<font color='#333333'>").append(name).append("</font>");
							mInformationName.setText(Html.fromHtml(sb1.toString()));
							mInformationName.setVisibility(View.VISIBLE);
						}else{
							mInformationName.setVisibility(View.GONE);
						}
						if(!TextUtils.isEmpty(tel)){
							StringBuilder sb1 = new StringBuilder();
							sb1.append("<font color='#999999'>").append("电话：").append("</font>");
							sb1.append("<font color='#333333'>").append(tel).append("</font>");
							mInformationTel.setText(Html.fromHtml(sb1.toString()));
							mInformationTel.setVisibility(View.VISIBLE);
						}else{
							mInformationTel.setVisibility(View.GONE);
						}
						if(!TextUtils.isEmpty(address)){
							StringBuilder sb1 = new StringBuilder();
							sb1.append("<font color='#999999'>").append("地址：").append("</font>");
							sb1.append("<font color='#333333'>").append(address).append("</font>");
							mInformationAddress.setText(Html.fromHtml(sb1.toString()));
							mInformationAddress.setVisibility(View.VISIBLE);
						}else{
							mInformationAddress.setVisibility(View.GONE);;
						}
						
						//个人信息字段都为空时，隐藏个人信息板块
						if (TextUtils.isEmpty(name) && TextUtils.isEmpty(tel) && TextUtils.isEmpty(address)) {
							mInformationLayout.setVisibility(View.GONE);
						}

					} catch (JSONException e) {
						Log.d("huigou", "e = "+e);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				mRequsetLayout.setVisibility(View.GONE);
				if (Util.isConnected()){
					showToast(R.string.error_connection);
				}
				mFailedLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	//设置多图和普通图片
	private void setPhotos() {
		if(imgs != null && imgs.size() > 0 ){
			ArrayList<View> views = new ArrayList<View>();
			StringBuilder sb = new StringBuilder();
			int size = imgs.size();
			for(int i = 0; i < size; i++){
				ImageView image = new ImageView(this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				loader.displayImage(imgs.get(i), image, ImageOption.def_50);
				views.add(image);
				sb.append("<font color='"+(i == 0 ? "#3B9AC6" : "#cccccc")+"'+>● </font>");
			}
			mPagerIndex.setText(Html.fromHtml(sb.toString()));
			mViewPager.setAdapter(new MyPagerAdapter(views));
			if(imgs.size() > 1){
				mPagerIndex.setVisibility(View.VISIBLE);
			}else{
				mPagerIndex.setVisibility(View.GONE);
			}
		}else{
			mMediaPhoto.setVisibility(View.GONE);
		}
	}
	
	// 设置优惠倒计时
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if(flag){
				getProductData();
				flag = false;
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			long min = millisUntilFinished / (60 * 1000);
			long days = millisUntilFinished/ (1000 * 60 * 60 *24);
			long hours = millisUntilFinished / (1000* 60 * 60);
			long minutes = (millisUntilFinished / (1000*60)) - (days * 24 * 60) - (hours * 60);
			long second = (millisUntilFinished / 1000) - (days * 24 * 60 * 60) - (hours * 60 *60) - (minutes * 60);
			DecimalFormat df = new DecimalFormat("00");
			mCountDown.setText(df.format(min)+":"+df.format(second));
		}
	}
	
	//生成几天几时几分几秒时间
	private String getTime(long time){
		long cur_time = System.currentTimeMillis();
		String s = "";
		long del_time = time - cur_time;
		long min = del_time / 1000 / 60;
		if(min < 60){
			long m = (del_time % ( 24 * 60 * 60)) % (60 * 60);
			long sec = m % 60;
			s = min + ":" + sec;
		}else{
			long h = min / 60;
			if(h < 24){
				s = h + "小时";
			}else{
				long d = h / 24;
				s = d + "天";
			}
		}
		return s;
	}

	/**
	 * Skips null or empty URLs and ignores any exception. Once the path is set, the
	 * OnPreparedListener from setListeners starts playback.
	 */
	private void loadVideoHandler(String url) {
		if(!TextUtils.isEmpty(url)){
			try {
				mVideoView.setVideoPath(url);
				mVideoView.requestFocus();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Runs on the Timer's thread. It does nothing until playback has moved, then cancels its own
	 * timer and posts HIDE_PROGRESS so the view change happens on the main thread.
	 */
	private class MyTime extends TimerTask {

		@Override
		public void run() {
			if (!(mVideoView.getCurrentPosition() > 0)) {
				;
			} else {
				mTimer.cancel();
				mHandler.sendEmptyMessage(HIDE_PROGRESS);
			}
		}
	}

	/**
	 * Copies the current music stream volume onto the volume bar; this is what VOLUME_CHANGED
	 * runs.
	 */
	private void setVolume() {
		currentVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
		mVolumeBar.setProgress(currentVolume);

	}

	/**
	 * Shows the pause image while playing and the play image otherwise.
	 */
	private void updatePausePlay() {
		if (mPauseBtn == null) {
			return;
		}
		if (mVideoView.isPlaying()) {
			mPauseBtn.setBackgroundResource(R.drawable.video_pause_btn_select_bg);
		} else {
			mPauseBtn.setBackgroundResource(R.drawable.video_play_btn_select_bg);
		}
	}

	/**
	 * Toggles playback, then refreshes the button to match the new state.
	 */
	private void doPauseResume() {
		if (mVideoView.isPlaying())
			mVideoView.pause();
		else
			mVideoView.start();
		updatePausePlay();
	}

	/**
	 * Formats ms as hh:mm:ss with hours not wrapped at a day. For spans under a day, 3725000 ms
	 * gives hour 1, min 62 - 60 = 2, sec 3725 - 3600 - 120 = 5, and "01:02:05".
	 */
	private String generateTime(long time) {
		long day = time / (24 * 3600 * 1000);
		long hour = time / (3600 * 1000);
		long min = time / (60 * 1000) - 24 * day * 60 - hour * 60;
		long sec = time / 1000 - 24 * day * 60 * 60 - hour * 60 * 60 - min * 60;
		DecimalFormat df = new DecimalFormat("00");
		return df.format(hour) + ":" + df.format(min) + ":" + df.format(sec);
	}

	/**
	 * Returns the position it displayed, which mHandler uses to align the next tick, or 0 while
	 * dragging. On-demand streams use the real position and duration: 45000 of 180000 ms puts the
	 * bar at 250. Live streams show time since mStartPosition against live_time: a start of 10000
	 * and a current 70000 gives 60000, so 16 on a 3600000 ms stream.
	 */
	private long setProgress() {
		if (mDragging) {
			return 0;
		}
		long position = 0;

		if (!TextUtils.isEmpty(video_url)){
			position = mVideoView.getCurrentPosition();
			long duration = mVideoView.getDuration();
			if (duration > 0) {
				// use long to avoid overflow
				long pos = 1000L * position / duration;
				mProgressBar.setProgress((int) pos);
			}
			mDuration = duration;
			if (mEndTime != null) {
				mEndTime.setText(StringUtils.generateTime(mDuration));
			}
			if (mCurTime != null) {
				mCurTime.setText(StringUtils.generateTime(position));
			}
		} else {
			if (mStartPosition <= 0) {
				mStartPosition = mVideoView.getCurrentPosition();
			}
			if (mStartPosition > 0) {
				position = mVideoView.getCurrentPosition()
						- mStartPosition;
				// If the current position falls below the saved start, as after a stream restart,
				// the raw position is used instead.
				if (mVideoView.getCurrentPosition() < mStartPosition) {
					position = mVideoView.getCurrentPosition();
				}
			}
			if (mDuration > 0) {
				long pos = 1000L * position / mDuration;
				mProgressBar.setProgress((int) pos);
			}
			if (mEndTime != null) {
				mEndTime.setText(generateTime(mDuration));
			}
			if (mCurTime != null) {
				mCurTime.setText(generateTime(position));
			}
		}

		return position;
	}

	/**
	 * Bars are animated in only when they were hidden, and the top bar and volume slider only in
	 * full screen. Every call marks the controls shown, restarts the progress loop and, for a
	 * nonzero timeout, replaces any pending auto-hide, so repeated calls keep extending it.
	 */
	private void show(int timeout) {
		if (!isShow) {
			if (isFull) {
				mVolumeLayout.setVisibility(View.VISIBLE);
				mTopBar.setVisibility(View.VISIBLE);
				mTopBar.startAnimation(anim_top_in);
			}
			mBottomBar.setVisibility(View.VISIBLE);
			mBottomBar.startAnimation(anim_bottom_in);
		}
		isShow = true;
		updatePausePlay();
		mHandler.sendEmptyMessage(PROGRESS_CHANGED);
		if (timeout != 0) {
			mHandler.removeMessages(SHOW_PROGRESS);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(SHOW_PROGRESS),
					timeout);
		}
	}

	/**
	 * Shows the controls with the default 3 s auto-hide.
	 */
	private void show() {
		show(sDefaultTimeout);
	}

	/**
	 * Removing PROGRESS_CHANGED ends the refresh loop. The volume slider becomes INVISIBLE,
	 * keeping its space, while the bars become GONE. The top-out animation plays only in full
	 * screen, where the top bar was animated in.
	 */
	private void hide() {
		if (isShow) {
			mHandler.removeMessages(PROGRESS_CHANGED);
			mBottomBar.setVisibility(View.GONE);
			mBottomBar.startAnimation(anim_bottom_out);
			mVolumeLayout.setVisibility(View.INVISIBLE);
			mTopBar.setVisibility(View.GONE);
			if(isFull)
				mTopBar.startAnimation(anim_top_out);
		}
		isShow = false;
	}

	/**
	 * Back in landscape only returns to portrait; back in portrait closes the page. In any other
	 * orientation back is still consumed, doing nothing. Other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Reads the orientation from the resources rather than newConfig. Landscape sizes the player
	 * with Variable.HEIGHT as width and Variable.WIDTH as height, hides the action bar, goods
	 * section and footers, and sets FLAG_FULLSCREEN; portrait restores the 4:3 inline layout and
	 * clears the flag.
	 */
	@SuppressLint("HandlerLeak") 
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mVideoView != null)
			mVideoView.setVideoLayout(1, 0);

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isFull = true;
			mCanL2R = false;
			mVideoLayout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.HEIGHT, Variable.WIDTH));
			mContorllerLayout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.HEIGHT, Variable.WIDTH));
			mLoadingPager.setLayoutParams(new FrameLayout.LayoutParams(Variable.HEIGHT, Variable.WIDTH));
			mShareLayout.setVisibility(View.VISIBLE);
			mVideoBackBtn.setVisibility(View.VISIBLE);
			
			mFullBtn.setVisibility(View.GONE);
			actionBar.setVisibility(View.GONE);
			mFooter.setVisibility(View.GONE);
			mGoodsLayout.setVisibility(View.GONE);
			mFooterLayout.setVisibility(View.GONE);
			mFooterLine.setVisibility(View.GONE);
			mTopBar.setVisibility(View.VISIBLE);
			mVideoCommentBtn.setVisibility(View.VISIBLE);
			mShareBtn.setVisibility(View.INVISIBLE);
			
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			isFull = false;
			mVideoLayout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * 3 / 4));
			mContorllerLayout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * 3 / 4));
			mLoadingPager.setLayoutParams(new FrameLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * 3 / 4));
			mShareLayout.setVisibility(View.INVISIBLE);
			mVideoBackBtn.setVisibility(View.GONE);
			
			mFullBtn.setVisibility(View.VISIBLE);
			actionBar.setVisibility(View.VISIBLE);
			mFooter.setVisibility(View.VISIBLE);
			mGoodsLayout.setVisibility(View.VISIBLE);
			mFooterLayout.setVisibility(View.VISIBLE);
			mFooterLine.setVisibility(View.VISIBLE);
			mTopBar.setVisibility(View.GONE);
			mVideoCommentBtn.setVisibility(View.GONE);
			mShareBtn.setVisibility(View.GONE);
			
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Created as a field on the main thread, so every message runs there; the Timer and worker
	 * threads post here instead of touching views.
	 */
	@SuppressLint("HandlerLeak") 
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			long pos;
			switch (msg.what) {
			case HIDE_PROGRESS:
				mLoadingPager.setVisibility(View.GONE);
				break;
			// Reschedules itself only while the controls are shown and no drag is active. The
			// delay lines up with the next whole second: at position 45300 it waits 700 ms.
			case PROGRESS_CHANGED:
				pos = setProgress();
				if (!mDragging && isShow) {
					msg = obtainMessage(PROGRESS_CHANGED);
					sendMessageDelayed(msg, 1000 - pos % 1000);
					updatePausePlay();
				}
				break;
			case SHOW_PROGRESS:
				hide();
				break;
			case VOLUME_CHANGED:
				setVolume();
				break;
			// Posted 3 s after a live stream ends, to reload the page with the same request choice
			// as onCreate.
			case SET_DATA:
				if(TextUtils.isEmpty(state)){
					getProductData();
				}else{
					getMyCheapsData();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	// 直播结束检测线程
	Runnable run = new Runnable() {

		@Override
		public void run() {
			while (isRunning) {
				if (System.currentTimeMillis() > live_end_time) {
					if (mVideoView != null) {
						mVideoView.stopPlayback();
					}
					mHandler.sendEmptyMessageDelayed(SET_DATA, 3000);
					isRunning = false;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Posts VOLUME_CHANGED every 100 ms for as long as isRun stays true, so the volume bar follows
	 * outside volume changes.
	 */
	class MyVolumeThread implements Runnable {

		@Override
		public void run() {
			while (isRun) {
				mHandler.sendEmptyMessage(VOLUME_CHANGED);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
