/*
 * Shows one video item's detail page: it loads the item's JSON from the network, or from a local
 * cache when offline or when the request fails, and fills a title, time, source, HTML body and 4:3
 * preview image from it. Tapping the preview sets the video URI on a Vitamio VideoView, and the
 * prepared callback starts playback. An overlay of control bars is shown and auto-hidden through
 * delayed messages on mHandler, which also drives the seek bar and time label once per second of
 * playback. The share, comment, favourite and font actions sit either in a footer or in the action
 * bar, depending on ConfigureUtils.contentDetailStyle, and all of them read the shared bean, which
 * stays null until data has been parsed.
 */
package com.zenbefen.android.main.detail;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBDetailBean;
import com.zenbefen.android.main.bean.FavorBean;
import com.zenbefen.android.main.bean.NewsDetailBean;
import com.zenbefen.android.main.comment.CommentCountProcessor;
import com.zenbefen.android.main.comment.CommentListActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.favor.FavoriteUtil;
import com.zenbefen.android.main.service.BroadcastService;
import com.zenbefen.android.main.share.AuthUtils;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.widget.VideoView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 显示视频详细信息
 */
public class VideoDetailActivity2 extends BaseSimpleActivity {

	/**
	 * mLayout is the inflated root; content_layout is the video area, sized 4:3 in portrait and to
	 * the whole screen in landscape.
	 */
	private View mLayout, content_layout;
	private VideoView mVideoView;
	private RelativeLayout mTopBar, mBottomBar;
	private RelativeLayout mLoadingPager;
	private TextView mTitleTv, mSourceTv, mTimeTv, mContentTv;
	private ImageView mPreviewImg, mPlayImg;
	private Animation anim_top_in, anim_top_out, anim_bottom_in,
			anim_bottom_out;
	/**
	 * Preview overlay holding the poster and play icon; it is hidden once playback is requested.
	 */
	private View vod_layout;

	private ImageView mVideoBackBtn;
	private Button mFullBtn;

	private Button mPauseBtn;
	private TextView mCurTime;
	private SeekBar mProgressBar;
	/**
	 * Duration in ms, read in onPrepared; while it is still 0, setProgress leaves the seek bar
	 * untouched.
	 */
	private long mDuration;
	/**
	 * True from the start to the end of a seek bar drag; it stops setProgress and the periodic
	 * progress messages from overwriting the thumb.
	 */
	private boolean mDragging;
	private static final int sDefaultTimeout = 3000;
	/**
	 * Message codes handled by mHandler: HIDE_PROGRESS hides the loading pager, PROGRESS_CHANGED
	 * refreshes the progress display, and SHOW_PROGRESS hides the control bars after a timeout.
	 */
	private static final int HIDE_PROGRESS = 0;
	private static final int PROGRESS_CHANGED = 1;
	private static final int SHOW_PROGRESS = 2;
	private static final int VOLUME_CHANGED = 3;
	/**
	 * Null until adapterData parses a response, so share, comment, font and play actions check it
	 * first.
	 */
	private NewsDetailBean bean;
	private View mFailLoadLayout;
	private LinearLayout footerLayout;
	private FrameLayout footerLayout01, footerLayout03;
	private ImageView footerShareBtn, footerCommentBtn, footerFavorBtn,
			footerFontBtn;
	private DisplayImageOptions options;
	private Timer mTimer;
	private View mRequestLayout;

	/**
	 * Playback position in ms, saved in onStop and sought back to in onRestart.
	 */
	private int position = 0;

	private View popView;
	private RadioGroup fontRadioGroup;
	private PopupWindow fontPopupWindow;
	/**
	 * isShow tracks whether the control bars are visible; isFull is set in landscape and is the
	 * only case in which the top bar is shown.
	 */
	private boolean isShow = false;
	private boolean isFull = false;
	private boolean isMute = false;
	private boolean isFavor = false; // 是否已经收藏，默认为没有收藏

	/**
	 * Menu ids handed to actionBar.addMenu and received back in onMenuClick, where -2 is the back
	 * button.
	 */
	private final int MENU_FAVER = 2;
	private final int MENU_SHARE = 3;
	private final int MENU_COMMENTS = 4;

	/**
	 * Set only in the action bar layout when favouriting is allowed; isFavor() does nothing while
	 * it is null.
	 */
	private ImageView favorImageView;

	/**
	 * The "extra" intent value selects the module configuration that supplies the nav bar colour
	 * and is passed on to the comment list.
	 */
	private String sign;
	private ModuleData moduleData;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// When the Vitamio check returns false, onCreate stops here, so no layout, views or
		// listeners are set up.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		mLayout = getLayoutInflater()
				.inflate(R.layout.vod_detail_layout, null);
		setContentView(mLayout);
		options = ImageOption.def_50;
		sign = getIntent().getStringExtra("extra");
		moduleData = ConfigureUtils.getSignData(sign);
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ButtonColorUtil
				.getModuleNavBarColor(moduleData));
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		log("onCreate");
		// getViews must come first, because initPop and setListeners use the views it looks up.
		getViews();
		initPop();
		setListeners();
		// Style 2 places share, comment, favourite and font buttons in the footer; any other style
		// adds favourite, share and comment icons to the action bar instead.
		if (ConfigureUtils.contentDetailStyle == 2) {
			footerLayout.setVisibility(View.VISIBLE);
			if (ConfigureUtils.isCanFaver()) {
				footerLayout03.setVisibility(View.VISIBLE);
			} else {
				footerLayout03.setVisibility(View.GONE);
			}
			if (ConfigureUtils.share_plat != null
					&& ConfigureUtils.share_plat.size() > 0) {
				footerLayout01.setVisibility(View.VISIBLE);
			} else {
				footerLayout01.setVisibility(View.GONE);
			}
			View view = getLayoutInflater().inflate(
					R.layout.header_comment_layout, null);
			actionBar.addMenu(MENU_COMMENTS, view);
		} else {
			footerLayout.setVisibility(View.GONE);
			if (ConfigureUtils.isCanFaver()) {
				favorImageView = (ImageView) actionBar.addMenu(MENU_FAVER,
						R.drawable.nav_favor_2x);
			}
			if (ConfigureUtils.share_plat != null
					&& ConfigureUtils.share_plat.size() > 0) {
				actionBar.addMenu(MENU_SHARE, R.drawable.photo_share_selector);
			}
			actionBar.addMenu(MENU_COMMENTS,
					R.drawable.photo_comment_selector);
		}

		// The item id is used in the detail URL, as the favourite key and for the comment count,
		// so it is read before loadData.
		id = getIntent().getStringExtra("id");
		loadData();
	}

	/**
	 * Both default to empty strings; title is replaced when adapterData parses a bean.
	 */
	String id = "", title = "";

	@Override
	protected void onResume() {
		super.onResume();
		// Favourite state and comment count are re-read on every resume, so changes made on other
		// screens show up when the user returns.
		isFavor();
		new CommentCountProcessor().getCommentCount(mContext, id,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// The badge is shown only for result code 2000 with a positive count; any
						// other result leaves it as it was.
						if (msg.what == 2000 && msg.arg1 > 0) {
							TextView commentCount = (TextView) findViewById(R.id.comment_list_count);
							commentCount.setVisibility(View.VISIBLE);
							commentCount.setText(String.valueOf(msg.arg1));
						}
					}
				});
	}

	private void initPop() {
		popView = getLayoutInflater().inflate(R.layout.font_select_layout,
				null);
		fontRadioGroup = (RadioGroup) popView
				.findViewById(R.id.font_radiogroup);
		// The popup is 210 × 47 dp, converted to pixels with the stored screen density.
		fontPopupWindow = new PopupWindow(popView,
				(int) (210 * Variable.DESITY), (int) (47 * Variable.DESITY));
		fontPopupWindow.setContentView(popView);
		fontPopupWindow.setOutsideTouchable(true);
		// A background drawable is set because PopupWindow needs one for outside touches to
		// dismiss it.
		fontPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00));
		fontPopupWindow.setFocusable(true);
		fontRadioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Small, normal and big map to 16, 18 and 22 sp for the body text; the
						// popup closes after any choice.
						switch (checkedId) {
						case R.id.font_small_rb:
							mContentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
									16);
							break;
						case R.id.font_normal_rb:
							mContentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
									18);
							break;
						case R.id.font_big_rb:
							mContentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
									22);
							break;
						}
						if (fontPopupWindow != null) {
							fontPopupWindow.dismiss();
						}
					}
				});
	}

	private void isFavor() {
		if (favorImageView != null) {
			// Favourites are keyed by the item id together with the module name "vod".
			if (FavoriteUtil.isFavor(fdb, id, "vod")) {
				favorImageView.setImageResource(R.drawable.favor_selector_selected);
				isFavor = true;
			} else {
				favorImageView.setImageResource(R.drawable.favor_selector);
				isFavor = false;
			}
		}
	}

	private void loadData() {
		// With no connection the cached copy is read from the database; network failures also fall
		// back to it in getDataFromNet.
		if (Util.isConnected()) {
			getDataFromNet();
		} else {
			getDataFromDB();
		}
	}

	@Override
	protected void onRestart() {
		// Seeks to the position saved in onStop; the seek is posted 2000 ms later, so it runs
		// after the restart has finished rather than inside onRestart.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mVideoView.seekTo(position);
			}
		}, 2000);
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Playback is stopped and pending progress messages are dropped, so the handler does not
		// update views of a destroyed activity.
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
		mHandler.removeMessages(PROGRESS_CHANGED);
		mHandler.removeMessages(VOLUME_CHANGED);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mVideoView != null) {
			// The position in ms is narrowed to int, which matches the int argument seekTo takes
			// in onRestart.
			position = (int) mVideoView.getCurrentPosition();
		}
	}

	/**
	 * 实例化控件
	 */
	public void getViews() {
		//加载相关的Layout
		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mFailLoadLayout = findViewById(R.id.loading_failure_layout);

		footerLayout = (LinearLayout) findViewById(R.id.detail_footer_layout);
		footerLayout01 = (FrameLayout) findViewById(R.id.detail_footer_layout_01);
		footerLayout03 = (FrameLayout) findViewById(R.id.detail_footer_layout_03);
		footerShareBtn = (ImageView) findViewById(R.id.detail_footer_btn_01);
		footerCommentBtn = (ImageView) findViewById(R.id.detail_footer_btn_02);
		footerFavorBtn = (ImageView) findViewById(R.id.detail_footer_btn_03);
		footerFontBtn = (ImageView) findViewById(R.id.detail_footer_btn_04);

		vod_layout = findViewById(R.id.vod_layout);
		content_layout = mLayout.findViewById(R.id.content_layout);
		mVideoView = (VideoView) mLayout.findViewById(R.id.live_detail_video_view);
		mTopBar = (RelativeLayout) mLayout.findViewById(R.id.live_detail_top_bar);
		mBottomBar = (RelativeLayout) mLayout.findViewById(R.id.live_detail_bottom_bar);
		mLoadingPager = (RelativeLayout) mLayout.findViewById(R.id.live_detail_loading_pager);
		mTitleTv = (TextView) findViewById(R.id.content_title_tv);
		mSourceTv = (TextView) findViewById(R.id.content_source_tv);
		mTimeTv = (TextView) findViewById(R.id.content_time_tv);
		mPreviewImg = (ImageView) findViewById(R.id.content_vod_preview);
		mPlayImg = (ImageView) findViewById(R.id.content_vod_play);
		mContentTv = (TextView) findViewById(R.id.content_tv);
		anim_top_in = AnimationUtils.loadAnimation(this, R.anim.anim_top_in);
		anim_top_out = AnimationUtils.loadAnimation(this, R.anim.anim_top_out);
		anim_bottom_in = AnimationUtils.loadAnimation(this,
				R.anim.anim_bottom_in);
		anim_bottom_out = AnimationUtils.loadAnimation(this,
				R.anim.anim_bottom_out);
		mVideoBackBtn = (ImageView) mLayout
				.findViewById(R.id.live_detail_video_back_btn);
		mFullBtn = (Button) mLayout.findViewById(R.id.live_detail_full_screen);
		mPauseBtn = (Button) mLayout.findViewById(R.id.live_detail_pause_btn);
		mCurTime = (TextView) mLayout.findViewById(R.id.live_detail_cur_time);
		mProgressBar = (SeekBar) mLayout
				.findViewById(R.id.live_detail_seek_bar);
		// Seek bar units are thousandths of the duration; setProgress and onProgressChanged
		// convert between these units and ms.
		mProgressBar.setMax(1000);

		// The video area is 4:3: a 720 px screen width gives a height of 540 px.
		content_layout.setLayoutParams(new RelativeLayout.LayoutParams(
				Variable.WIDTH, (int) (Variable.WIDTH * 0.75)));
		mPreviewImg.setImageResource(R.drawable.default_logo_50);
	}

	/**
	 * 给控件添加事件
	 */
	public void setListeners() {
		// Shared by the play icon and the preview image; it does nothing until bean is loaded,
		// stops BroadcastService before playing, swaps the preview overlay for the video view and
		// loading pager, and sets the URI, after which onPrepared starts playback.
		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bean != null) {
					stopService(new Intent(VideoDetailActivity2.this,
							BroadcastService.class));
					mVideoView.setVisibility(View.VISIBLE);
					mLoadingPager.setVisibility(View.VISIBLE);
					vod_layout.setVisibility(View.GONE);
					System.out.println(bean.getVideo_url());
					loadVideoHandler(bean.getVideo_url());
				}
			}
		};

		footerFavorBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				faver();
			}
		});
		
		footerShareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing needs a non-empty title; the text is the title followed by the client
				// name, and the image is the first material URL, or null if there is none.
				if (bean != null && !TextUtils.isEmpty(bean.getTitle())) {
					String[] imgUrls = bean.getMaterial();
					String content = null;
					String imageUrl = null;
					content = bean.getTitle() + ConfigureUtils.getShareClientName();
					if(imgUrls != null && imgUrls.length > 0){
						imageUrl = imgUrls[0];
					}
					AuthUtils authUtils = new AuthUtils();
					authUtils.share(VideoDetailActivity2.this,bean.getTitle(), content, bean.getContent_url(), imageUrl , "");
				}
			}
		});
		
		// The comment list receives the item id as "cmid" together with the module data.
		footerCommentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(bean != null){
					Intent it = new Intent(mContext, CommentListActivity.class);
					it.putExtra("cmid", id);
					it.putExtra(Variable.MODULE_DATE, moduleData);
					startActivity(it);
				}
			}
		});
		
		footerFontBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The font popup opens only after content has loaded; each tap toggles it.
				if (bean == null || TextUtils.isEmpty(bean.getTitle())) {
					return;
				}
				if(fontPopupWindow.isShowing()){
					fontPopupWindow.dismiss();
				}else{
					fontPopupWindow.showAsDropDown(footerFontBtn,-10,5);
				}
			}
		});

		mPlayImg.setOnClickListener(clickListener);
		mPreviewImg.setOnClickListener(clickListener);

		mFullBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Requests landscape (0); the landscape branch of onConfigurationChanged sets up
				// the full-screen layout.
				setRequestedOrientation(0);
			}
		});

		mVideoBackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setRequestedOrientation(1);
			}
		});

		mProgressBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				show(sDefaultTimeout);
				mHandler.removeMessages(PROGRESS_CHANGED);
				mDragging = false;
				mHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// While dragging, the bars are kept up for an hour and periodic updates stop, so
				// the thumb is not moved under the finger.
				mDragging = true;
				show(3600000);
				mHandler.removeMessages(PROGRESS_CHANGED);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromuser) {
				// Only user drags seek; the calls to setProgress made by setProgress() itself
				// arrive with fromuser false. Example: progress 250 of a 200000 ms video seeks to
				// 50000 ms.
				if (!fromuser) {
					return;
				}
				long newposition = (mDuration * progress) / 1000;
				mVideoView.seekTo((int) newposition);
				if (mCurTime != null)
					mCurTime.setText(generateTime(newposition) + "/"
							+ generateTime(mDuration));
			}
		});

		mPauseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doPauseResume();
			}
		});

		mVideoView.setOnPreparedListener(new OnPreparedListener() {

			// On prepare, playback starts, the loading pager hides, and a timer begins polling
			// every 500 ms to detect the first real frame position.
			@Override
			public void onPrepared(MediaPlayer arg0) {
				mVideoView.start();
				mLoadingPager.setVisibility(View.GONE);
				mHandler.removeMessages(HIDE_PROGRESS);
				mTimer = new Timer();
				mDuration = mVideoView.getDuration();
				mTimer.schedule(new MyTime(), 500, 500);
			}
		});

		// Tapping the video area toggles the control bars.
		content_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShow) {
					hide();
				} else {
					show();
				}
			}
		});

		mVideoView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves touches on the video view unconsumed.
				return false;
			}
		});
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2:
			//返回按钮
			finish();
			break;
		case MENU_FAVER:
			//收藏按钮
			faver();
			break;
		case MENU_SHARE:
			//分享按钮
			if (bean != null && !TextUtils.isEmpty(bean.getTitle())) {
				String[] imgUrls = bean.getMaterial();
				String content = null;
				String imageUrl = null;
				content = bean.getTitle() + ConfigureUtils.getShareClientName();
				if (imgUrls != null && imgUrls.length > 0) {
					imageUrl = imgUrls[0];
				}
				AuthUtils authUtils = new AuthUtils();
				authUtils.share(this, bean.getTitle(), content,
						bean.getContent_url(), imageUrl, "");
			}
			break;
		case MENU_COMMENTS:
			//评论列表
			if(bean != null){
				Intent it = new Intent(mContext, CommentListActivity.class);
				it.putExtra("cmid", id);
				startActivity(it);
			}
			break;
		}
	}

	private void faver() {
		// Removing a favourite always succeeds; adding one needs a loaded bean with both a title
		// and an index picture, otherwise a failure toast is shown.
		if (isFavor) {
			FavoriteUtil.removeFavor(fdb, id, "vod");
			if (ConfigureUtils.contentDetailStyle == 2) {
				// The footer (style 2) and the action bar icon use different drawables for the
				// same state.
				footerFavorBtn.setImageResource(R.drawable.footer_collection_bt_selected_bg);
			} else {
				favorImageView.setImageResource(R.drawable.favor_selector);
			}
			isFavor = false;
			CustomToast.showToast(mActivity, R.string.remove_favor_success);
		} else {
			if (bean != null && !TextUtils.isEmpty(bean.getTitle()) && !TextUtils.isEmpty(bean.getIndexpic())) {
				FavorBean favorBean = new FavorBean();
				// The save time is stored as a millisecond timestamp string.
				favorBean.setSave_time(System.currentTimeMillis() + "");
				favorBean.setTitle(bean.getTitle());
				favorBean.setPic1(bean.getIndexpic());
				favorBean.setModule_id("vod");
				favorBean.setData_id(id);
				FavoriteUtil.addFavor(fdb, favorBean);
				if (ConfigureUtils.contentDetailStyle == 2) {
					footerFavorBtn
							.setImageResource(R.drawable.tabbar_icon_favor_selected_2x);
				} else {
					favorImageView
							.setImageResource(R.drawable.favor_selector_selected);
				}
				isFavor = true;
				CustomToast.showToast(mActivity, R.string.add_favor_success);
			}else{
				CustomToast.showToast(mActivity, R.string.add_favor_fail);
			}
		}
	}

	private void loadVideoHandler(String url) {
		// Empty URLs are ignored; the loading pager stays visible until onPrepared hides it.
		if (!TextUtils.isEmpty(url)) {
			try {
				log(url);
				mLoadingPager.setVisibility(View.VISIBLE);
				mVideoView.setVideoURI(Uri.parse(url));
				mVideoView.requestFocus();
			} catch (Exception e) {
			}
		}
	}

	private long setProgress() {
		// While dragging, it returns 0 without touching the bar; the handler does not reschedule
		// in that state.
		if (mDragging) {
			return 0;
		}
		long position = mVideoView.getCurrentPosition();
		if (mDuration > 0) {
			// Example: position 50000 ms of a 200000 ms duration gives 1000 × 50000 / 200000 = 250
			// on the 0–1000 bar.
			long pos = 1000 * position / mDuration;
			mProgressBar.setProgress((int) pos);
		}
		if (mCurTime != null)
			mCurTime.setText(generateTime(position) + "/"
					+ generateTime(mDuration));
		return position;
	}

	private void updatePausePlay() {
		if (mPauseBtn == null) {
			return;
		}
		// The button shows the pause image while playing and the play image otherwise.
		if (mVideoView.isPlaying()) {
			mPauseBtn.setBackgroundResource(R.drawable.video_pause_btn_select_bg);
		} else {
			mPauseBtn.setBackgroundResource(R.drawable.video_play_btn_select_bg);
		}
	}

	private void doPauseResume() {
		// Toggles playback, then refreshes the button image to match the new state.
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		} else {
			mVideoView.start();
		}
		updatePausePlay();
	}

	private String generateTime(long time) {
		// Example: 3725000 ms becomes 3725 s, giving hour 1, min 62 − 60 = 2 and sec 3725 − 3600 −
		// 120 = 5, which formats as "01:02:05".
		time /= 1000;
		long day = time / (24 * 60 * 60);
		long hour = time / (60 * 60);
		long min = time / 60 - 24 * day * 60 - hour * 60;
		long sec = time - 24 * day * 60 * 60 - hour * 60 * 60 - min * 60;
		DecimalFormat df = new DecimalFormat("00");
		return df.format(hour) + ":" + df.format(min) + ":" + df.format(sec);
	}

	private void show(int timeout) {
		// Bars animate in only if they were hidden; the top bar appears only in full screen. Each
		// call starts a progress refresh and re-arms the SHOW_PROGRESS hide timer, unless timeout
		// is 0.
		if (!isShow) {
			if (isFull) {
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

	private void show() {
		show(sDefaultTimeout);
	}

	private void hide() {
		if (isShow) {
			// Stops progress refreshes; the top bar is hidden only if it is currently on screen,
			// since it is never shown in portrait.
			mHandler.removeMessages(PROGRESS_CHANGED);
			mBottomBar.setVisibility(View.GONE);
			mBottomBar.startAnimation(anim_bottom_out);
			if (mTopBar.isShown()) {
				mTopBar.setVisibility(View.GONE);
				mTopBar.startAnimation(anim_top_out);
			}
		}
		isShow = false;
	}

	/**
	 * Runs on the Timer's thread and reports to the UI through mHandler, which hides the loading
	 * pager on the main thread.
	 */
	private class MyTime extends TimerTask {

		@Override
		public void run() {
			// The first positive position means playback has begun; the timer is cancelled so the
			// hide message is sent once.
			if (mVideoView.getCurrentPosition() > 0) {
				mTimer.cancel();
				mHandler.sendEmptyMessage(HIDE_PROGRESS);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		// In landscape, Back returns to portrait instead of leaving; in portrait it finishes. ret
		// stays true, so the key is consumed in either case.
		case KeyEvent.KEYCODE_BACK:
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(1);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				finish();
			}
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	protected void left2Right() {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Checks the current resource configuration; landscape hides the footer and action bar,
		// makes the video area full size and sets the window full screen.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isFull = true;
			mVideoBackBtn.setVisibility(View.VISIBLE);
			mFullBtn.setVisibility(View.GONE);
			footerLayout.setVisibility(View.GONE);
			enabledActionBar(false);
			content_layout.setLayoutParams(new RelativeLayout.LayoutParams(
					Variable.HEIGHT, Variable.WIDTH));
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait restores the 4:3 area, the footer (style 2 only), the action bar and the
			// full-screen button, and hides the top bar.
			isFull = false;
			content_layout.setLayoutParams(new RelativeLayout.LayoutParams(
					Variable.WIDTH, (int) (Variable.WIDTH * 0.75)));
			footerLayout.setVisibility(ConfigureUtils.contentDetailStyle == 2 ? View.VISIBLE : View.GONE);
			mVideoBackBtn.setVisibility(View.GONE);
			mFullBtn.setVisibility(View.VISIBLE);
			enabledActionBar(true);
			mTopBar.setVisibility(View.GONE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Video layout is recomputed after the container size changes.
		mVideoView.setVideoLayout(1, 0);
		super.onConfigurationChanged(newConfig);
	}

	private void adapterData(String data) {
		try {
			// A response that parses to null shows the failure layout instead of content.
			bean = JsonUtil.getNewsDetailContent(data);
			if (bean == null) {
				mRequestLayout.setVisibility(View.GONE);
				mFailLoadLayout.setVisibility(View.VISIBLE);
			} else {
				content_layout.setVisibility(View.VISIBLE);
				int w = Variable.WIDTH;
				title = bean.getTitle();
				mTitleTv.setText(title);
				try {
					// A publish time that cannot be parsed as a number leaves the time label
					// unchanged.
					mTimeTv.setText(getTime(bean.getPublish_time()));
				} catch (Exception e) {
				}

				// Empty, "null", "-1" and "0" are all treated as having no source.
				if (TextUtils.isEmpty(bean.getSource()) || TextUtils.equals("null", bean.getSource())
						|| TextUtils.equals("-1", bean.getSource()) || TextUtils.equals("0", bean.getSource())) {
					mSourceTv.setText("");
				} else {
					mSourceTv.setText(bean.getSource());
				}
				// The body is rendered as HTML, falling back to the brief when the content is
				// empty.
				mContentTv
						.setText(Html
								.fromHtml(TextUtils.isEmpty(bean.getContent()) ? bean
										.getBrief() : bean.getContent()));
				// The preview is requested at the screen width and 0.75 of it, matching the 4:3
				// video area.
				loader.displayImage(
						Util.getImageUrlByWidthHeight(bean.getIndexpic(), w,
								(int) (w * 0.75)), mPreviewImg, options,
						new AnimateFirstDisplayListener());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getTime(String time) {
		// publish_time is in seconds and is multiplied by 1000 for Date; non-numeric input throws
		// NumberFormatException to the caller.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long
				.parseLong(time) * 1000));
	}

	/** 从网络获取内容 */
	private void getDataFromNet() {
		// The same URL string is the cache key in getDataFromDB, so both places must build it
		// identically.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_vod", "detail_url", "") + "&id=" + id;
		log(url);
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				mRequestLayout.setVisibility(View.VISIBLE);
				mFailLoadLayout.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String t, String url) {
				// A payload that fails validation closes the activity.
				if(!ValidateHelper.isValidData(mActivity, t)){
					finish();
					return;
				}
				mRequestLayout.setVisibility(View.GONE);
				mFailLoadLayout.setVisibility(View.GONE);
				// The raw response is cached under its URL before parsing, so offline visits can
				// reuse it.
				Util.save(fdb, DBDetailBean.class, t, url);
				adapterData(t);
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				// The fallback is skipped when the activity is already finishing.
				if (!isFinishing()) {
					getDataFromDB();
				}
			}
		});
	}

	/** 从数据库中获取内容 */
	private void getDataFromDB() {
		// The no-connection toast is shown on every call, including the fallback after a failed
		// request.
		CustomToast.showToast(mActivity, R.string.no_connection);
		mRequestLayout.setVisibility(View.VISIBLE);
		mFailLoadLayout.setVisibility(View.GONE);
		
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_vod", "detail_url", "") + "&id=" + id;
		// A cache miss or empty cached data shows the failure layout.
		DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class,
				url);
		if (bean != null && !TextUtils.isEmpty(bean.getData())) {
			mRequestLayout.setVisibility(View.GONE);
			mFailLoadLayout.setVisibility(View.GONE);
			adapterData(bean.getData());
		} else {
			mRequestLayout.setVisibility(View.GONE);
			mFailLoadLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Created in a field initializer, so it is bound to the thread that constructs the activity;
	 * the TimerTask posts to it from its own thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			long pos;
			switch (msg.what) {
			case HIDE_PROGRESS:
				mLoadingPager.setVisibility(View.GONE);
				break;
			case PROGRESS_CHANGED:
				pos = setProgress();
				if (!mDragging && isShow) {
					msg = obtainMessage(PROGRESS_CHANGED);
					// Reschedules to the next whole second of playback while the bars are visible:
					// at 50300 ms the next refresh comes after 700 ms.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
					updatePausePlay();
				}
				break;
			case SHOW_PROGRESS:
				hide();
				break;
			}
			super.handleMessage(msg);
		}
	};

}
