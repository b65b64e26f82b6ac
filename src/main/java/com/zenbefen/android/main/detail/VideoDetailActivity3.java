/*
 * Shows one video item's detail page: it fetches the item's JSON by id from the network, or from a
 * local database cache when offline or when the request fails. It fills in the title, time,
 * source, body text and a 4:3 preview image, and plays the video in an inline view when the
 * preview is tapped. The playback controls are a bottom bar with pause, seek bar and elapsed/total
 * time, plus a top bar in landscape. One main-thread Handler drives them: a self-rescheduling
 * PROGRESS_CHANGED message refreshes the bar, and a SHOW_PROGRESS message hides the bars after a
 * timeout. Favourite, share, comment and font actions appear as footer buttons or as action-bar
 * items, depending on the configured detail style, and the actions that need the item first check
 * that the bean has loaded.
 */
package com.zenbefen.android.main.detail;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import com.zenbefen.android.main.component.MyVideoView;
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

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Activity-wide state is shared between lifecycle callbacks, the Handler and the Timer thread; the
 * bean field stays null until adapterData parses a response.
 */
public class VideoDetailActivity3 extends BaseSimpleActivity {
	private View mLayout, vod_layout, content_layout;
	private View mRequestLayout, mFailLoadLayout;
	private MyVideoView mVideoView;

	private Timer mTimer;

	private NewsDetailBean bean;
	private RelativeLayout mTopBar, mBottomBar,
			mLoadingPager;
	private FrameLayout footerLayout01, footerLayout03;

	private TextView mTitleTv, mSourceTv, mTimeTv, mContentTv, mCurTime;
	private DisplayImageOptions options;

	private Animation anim_top_in, anim_top_out, anim_bottom_in, anim_bottom_out;

	/**
	 * Playback position in milliseconds, saved in onStop and sought back to in onRestart.
	 */
	private int position = 0;
	/**
	 * isShow tracks whether the control bars are visible, isFull whether the screen is in
	 * landscape, and isFavor mirrors the favourite database entry for this id.
	 */
	private boolean isShow = false, isFull = false, isMute = false,
			isFavor = false;
	private LinearLayout footerLayout;
	private ImageView footerShareBtn, footerCommentBtn, footerFontBtn,
			footerFavorBtn;

	/**
	 * Video length in milliseconds, read in onPrepared; it is zero until then, so setProgress
	 * leaves the seek bar untouched before preparation.
	 */
	private long mDuration;
	// 菜单项 id
	private final int MENU_FAVER = 2, MENU_SHARE = 3, MENU_COMMENTS = 4;
	private ImageView mPreviewImg, mPlayImg, mVideoBackBtn, favorImageView;
	private Button mPauseBtn, mFullBtn;
	private SeekBar mProgressBar;
	private View popView;
	private RadioGroup fontRadioGroup;
	private PopupWindow fontPopupWindow;
	/**
	 * HIDE_PROGRESS hides the loading pager, and SHOW_PROGRESS, when it fires, hides the control
	 * bars; HIDE_PROGRESS is 0, which is why onPrepared's removeMessages(0) cancels a pending
	 * loader hide.
	 */
	private static final int HIDE_PROGRESS = 0;
	private static final int PROGRESS_CHANGED = 1;
	private static final int SHOW_PROGRESS = 2;
	private static final int VOLUME_CHANGED = 3;
	/**
	 * Milliseconds the control bars stay visible after show() before the delayed SHOW_PROGRESS
	 * message hides them.
	 */
	private static final int sDefaultTimeout = 3000;
	/**
	 * True while the user drags the seek bar; it stops setProgress and the refresh loop from
	 * overwriting the thumb position.
	 */
	private boolean mDragging;
	// 当前模块信息
	private ModuleData moduleData;
	private String sign;

	/**
	 * Order matters here: getViews must run before setListeners and the style branch, because both
	 * use the views it finds, and id must be set before loadData builds the request URL with it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLayout = getLayoutInflater()
				.inflate(R.layout.video_detail_layout2, null);
		setContentView(mLayout);

		sign = getIntent().getStringExtra("extra");
		moduleData = ConfigureUtils.getSignData(sign);
		options = ImageOption.def_50;
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ButtonColorUtil
				.getModuleNavBarColor(moduleData));
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);

		log("onCreate");
		getViews();
		initPop();
		setListeners();

		// Style 2 uses the footer toolbar and puts only the comment entry in the action bar; any
		// other style hides the footer and adds favourite, share and comment icons to the action
		// bar, each only when configured.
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
			actionBar.addMenu(MENU_COMMENTS, R.drawable.photo_comment_selector);
		}

		id = getIntent().getStringExtra("id");
		loadData();
	}

	/**
	 * The favourite state is re-read on every resume, so a change made on another screen shows
	 * here when the user returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isFavor();

		// 获取评论数
		new CommentCountProcessor().getCommentCount(mContext, id, new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only result code 2000 with a positive count reveals the badge; a zero count
				// leaves it in its layout state.
				if (msg.what == 2000
						&& msg.arg1 > 0) {
					TextView commentCount = (TextView) findViewById(R.id.comment_list_count);
					commentCount.setVisibility(View.VISIBLE);
					commentCount.setText(String.valueOf(msg.arg1));
				}
			}
		});
	}

	/**
	 * The font popup has fixed sizes of 210 by 47 density-scaled units, anchored below the font
	 * button when shown.
	 */
	private void initPop() {
		popView = getLayoutInflater()
				.inflate(R.layout.font_select_layout, null);
		fontRadioGroup = (RadioGroup) popView
				.findViewById(R.id.font_radiogroup);
		fontPopupWindow = new PopupWindow(popView, (int) (210 * Variable.DESITY),
				(int) (47 * Variable.DESITY));
		fontPopupWindow.setContentView(popView);
		fontPopupWindow.setOutsideTouchable(true);
		// A background drawable together with setOutsideTouchable lets the popup close on a tap
		// outside it.
		fontPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		fontPopupWindow.setFocusable(true);

		fontRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The three radio buttons set the body text to 16, 18 or 22 sp, and any
						// pick closes the popup.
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
		// The flag is always refreshed; the icon only when the action-bar favourite icon exists.
		isFavor = FavoriteUtil.isFavor(fdb, id, "vod");
		if (favorImageView != null) {
			if (isFavor) {
				favorImageView.setImageResource(R.drawable.favor_selector_selected);
				isFavor = true;
			} else {
				favorImageView.setImageResource(R.drawable.favor_selector);
				isFavor = false;
			}
		}
	}

	/**
	 * Connectivity is checked once; an offline start goes straight to the cache, and an online
	 * request that fails falls back to the cache in onFailure.
	 */
	private void loadData() {
		if (Util.isConnected()) {
			getDataFromNet();
		} else {
			getDataFromDB();
		}
	}

	@Override
	protected void onRestart() {
		// Seeks back to the position saved in onStop, delayed by two seconds rather than run at
		// once.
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
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
		// Stops the refresh loop so no queued PROGRESS_CHANGED message touches views after the
		// activity ends.
		mHandler.removeMessages(PROGRESS_CHANGED);
		mHandler.removeMessages(VOLUME_CHANGED);

		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Records where playback stood, in milliseconds, for the seek in onRestart.
		position = mVideoView.getCurrentPosition();
	}

	public void getViews() {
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
		content_layout = mLayout
				.findViewById(R.id.content_layout);
		mVideoView = (MyVideoView) mLayout
				.findViewById(R.id.live_detail_video_view);
		mTopBar = (RelativeLayout) mLayout.findViewById(R.id.live_detail_top_bar);
		mBottomBar = (RelativeLayout) mLayout
				.findViewById(R.id.live_detail_bottom_bar);
		mLoadingPager = (RelativeLayout) mLayout
				.findViewById(R.id.live_detail_loading_pager);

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

		mVideoBackBtn = (ImageView) mLayout.findViewById(R.id.live_detail_video_back_btn);
		mFullBtn = (Button) mLayout.findViewById(R.id.live_detail_full_screen);
		mPauseBtn = (Button) mLayout.findViewById(R.id.live_detail_pause_btn);
		mCurTime = (TextView) mLayout.findViewById(R.id.live_detail_cur_time);
		mProgressBar = (SeekBar) mLayout.findViewById(R.id.live_detail_seek_bar);
		// A range of 1000 makes the seek bar a per-mille scale of the video length, which
		// setProgress and onProgressChanged convert from and to milliseconds.
		mProgressBar.setMax(1000);

		// The portrait video box is 4:3: for a width of 1080 the height is (int)(1080 * 0.75) =
		// 810; onConfigurationChanged restores the same size when returning to portrait.
		content_layout.setLayoutParams(new RelativeLayout.LayoutParams(
				Variable.WIDTH, (int) (Variable.WIDTH * 0.75)));
		mVideoView.setDimensions(Variable.WIDTH, (int) (Variable.WIDTH * 0.75));
		mVideoView.getHolder().setFixedSize(Variable.WIDTH,
				(int) (Variable.WIDTH * 0.75));
		mPreviewImg.setImageResource(R.drawable.default_logo_50);
	}

	public void setListeners() {

		// Shared by the play icon and the preview image: once the item has loaded it stops
		// BroadcastService, swaps the preview panel for the video view with its loading pager, and
		// starts loading the URL.
		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bean != null) {
					stopService(new Intent(VideoDetailActivity3.this,BroadcastService.class));
					mVideoView.setVisibility(View.VISIBLE);
					mLoadingPager.setVisibility(View.VISIBLE);
					vod_layout.setVisibility(View.GONE);
					loadVideoHandler(bean.getVideo_url());
				}
			}
		};

		footerFavorBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				faver();
			}
		});

		footerShareBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Share text is the title plus the client name, and the picture is the first
				// material URL, or null when there is none.
				if (bean != null && !TextUtils.isEmpty(bean.getTitle())) {
					String[] imgUrls = bean.getMaterial();
					String content = bean.getTitle()
							+ ConfigureUtils.getShareClientName();
					String url = null;
					if (imgUrls != null && imgUrls.length > 0) {
						url = imgUrls[0];
					}
					new AuthUtils().share(VideoDetailActivity3.this,
							bean.getTitle(), content, bean.getContent_url(),
							url, "");
				}
			}
		});

		footerCommentBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bean != null) {
					Intent it = new Intent(mContext, CommentListActivity.class);
					it.putExtra("cmid", id);
					it.putExtra(Variable.MODULE_DATE, moduleData);
					startActivity(it);
				}
			}
		});

		footerFontBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bean != null && !TextUtils.isEmpty(bean.getTitle())) {
					if (fontPopupWindow.isShowing()) {
						fontPopupWindow.dismiss();
					} else {
						fontPopupWindow.showAsDropDown(footerFontBtn, -10, 5);
					}
				}
			}
		});

		mPlayImg.setOnClickListener(clickListener);
		mPreviewImg.setOnClickListener(clickListener);

		mFullBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		});

		mVideoBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		});

		// Dragging raises the auto-hide timeout to 3,600,000 ms (one hour) and pauses the refresh
		// loop; releasing restores the 3000 ms timeout and restarts refreshing one second later.
		mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						show(sDefaultTimeout);
						mHandler.removeMessages(PROGRESS_CHANGED);
						mDragging = false;
						mHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						mDragging = true;
						show(3600000);
						mHandler.removeMessages(PROGRESS_CHANGED);
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromuser) {
						// Ignores changes made by setProgress, so only user drags seek the video.
						if (!fromuser) {
							return;
						}
						// 是用户拖时才会进
						long newposition = (mDuration * progress) / 1000;
						mVideoView.seekTo((int) newposition);
						if (mCurTime != null) {
							mCurTime.setText(generateTime(newposition) + "/"
									+ generateTime(mDuration));
						}
					}
				});

		mPauseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doPauseResume();
			}
		});
		// Starts playback as soon as the URI set in loadVideoHandler is prepared, then polls every
		// 500 ms with MyTime until the position advances, which hides the loading pager.
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mVideoView.start();
				mLoadingPager.setVisibility(View.GONE);
				mHandler.removeMessages(0);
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
				// Returning false leaves the touch unconsumed, so it is not handled here.
				return false;
			}
		});

	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		// -2 is the id this handler treats as the action bar's back item; it closes the page.
		case -2:// 返回
			finish();
			break;
		case MENU_FAVER:// 收藏/取消
			faver();
			break;
		case MENU_SHARE:
			if (bean != null && !TextUtils.isEmpty(bean.getTitle())) {
				String[] imgUrls = bean.getMaterial();
				String content = bean.getTitle()
						+ ConfigureUtils.getShareClientName();
				String url = null;
				if (imgUrls != null && imgUrls.length > 0) {
					url = imgUrls[0];
				}
				new AuthUtils().share(VideoDetailActivity3.this, bean.getTitle(),
						content, bean.getContent_url(), url, "");
			}
			break;
		// Unlike the footer comment button, this path passes only cmid to the comment list.
		case MENU_COMMENTS:// 评论
			if (bean != null) {
				Intent it = new Intent(mContext, CommentListActivity.class);
				it.putExtra("cmid", id);
				startActivity(it);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Toggles the favourite stored under the id and module key "vod", the same key isFavor looks
	 * up. Adding needs a loaded bean with a non-empty title and index picture; otherwise a failure
	 * toast appears and isFavor stays false. The icon updated is the footer button in style 2 and
	 * the action-bar icon otherwise.
	 */
	private void faver() {
		if (isFavor) {
			FavoriteUtil.removeFavor(fdb, id, "vod");
			if (ConfigureUtils.contentDetailStyle == 2) {
				footerFavorBtn
						.setImageResource(R.drawable.footer_collection_bt_selected_bg);
			} else {
				favorImageView.setImageResource(R.drawable.favor_selector);
			}
			isFavor = false;
			CustomToast.showToast(mActivity,
					R.string.remove_favor_success);
		} else {
			if (bean != null && !TextUtils.isEmpty(bean.getTitle())
					&& !TextUtils.isEmpty(bean.getIndexpic())) {
				FavorBean favorBean = new FavorBean();
				// Save time is the current epoch milliseconds stored as a string.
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
				CustomToast.showToast(mActivity,
						R.string.add_favor_success);
			} else {
				CustomToast.showToast(mActivity,
						R.string.add_favor_fail);
			}
		}
	}

	/**
	 * An empty or null URL does nothing; playback itself starts in the OnPreparedListener once the
	 * view has prepared the URI.
	 */
	private void loadVideoHandler(String url) {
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

	/**
	 * The button shows the pause image while playing and the play image otherwise.
	 */
	private void updatePausePlay() {
		if (mPauseBtn != null) {
			if (mVideoView.isPlaying()) {
				mPauseBtn
						.setBackgroundResource(R.drawable.video_pause_btn_select_bg);
			} else {
				mPauseBtn
						.setBackgroundResource(R.drawable.video_play_btn_select_bg);
			}
		}

	}

	private void doPauseResume() {
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		} else {
			mVideoView.start();
		}
		updatePausePlay();
	}

	/**
	 * Splits milliseconds into zero-padded hours, minutes and seconds; for lengths under a day,
	 * 3725000 ms gives hour 1, min 62 - 60 = 2, sec 3725 - 3600 - 120 = 5, so the result is
	 * "01:02:05".
	 */
	private String generateTime(long time) {
		long day = time / (1000 * 60 * 60 * 24);
		long hour = time / (1000 * 60 * 60);
		long min = (time / (1000 * 60)) - (24 * day * 60) - (60 * hour);
		long sec = time / 1000 - (24 * day * 60 * 60) - (60 * hour * 60)
				- (60 * min);
		DecimalFormat df = new DecimalFormat("00");
		return df.format(hour) + ":" + df.format(min) + ":" + df.format(sec);
	}

	/**
	 * Returns the current position in milliseconds, or 0 while dragging. Example: position 30000
	 * with mDuration 120000 sets the thumb to 1000 * 30000 / 120000 = 250; with mDuration 0 the
	 * thumb is left alone.
	 */
	private long setProgress() {
		if (mDragging) {
			return 0;
		} else {
			long position = mVideoView.getCurrentPosition();
			if (mDuration > 0) {
				long pos = 1000L * position / mDuration;
				mProgressBar.setProgress((int) pos);
			}
			if (mCurTime != null) {
				mCurTime.setText(generateTime(position) + "/"
						+ generateTime(mDuration));
			}

			return position;
		}
	}

	/**
	 * Runs on the main thread, so MyTime's background timer posts HIDE_PROGRESS here rather than
	 * touching views itself.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			long pos;
			switch (msg.what) {
			case PROGRESS_CHANGED:
				pos = setProgress();
				// Reschedules itself only while the bars are visible and not being dragged; the
				// delay lines up with the next whole second, for example position 30400 gives 1000
				// - 400 = 600 ms.
				if (!mDragging && isShow) {
					msg = obtainMessage(PROGRESS_CHANGED);
					sendMessageDelayed(msg, 1000 - (pos % 1000));
					updatePausePlay();
				}
				break;
			case SHOW_PROGRESS:
				hide();
				break;
			case HIDE_PROGRESS:
				mLoadingPager.setVisibility(View.GONE);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Shows the bottom bar, and the top bar only in full screen, then starts the refresh loop and
	 * schedules SHOW_PROGRESS to hide the bars after the timeout; a timeout of 0 leaves them shown
	 * with no auto-hide.
	 */
	private void show(int timeout) {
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

	/**
	 * Removing PROGRESS_CHANGED ends the refresh loop; the top bar is animated out only if it is
	 * currently on screen.
	 */
	private void hide() {
		if (isShow) {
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
	 * Runs on the Timer's own thread every 500 ms after onPrepared. The first tick with a position
	 * above zero cancels the timer and asks the Handler to hide the loading pager, so the loader
	 * stays up until playback actually moves.
	 */
	private class MyTime extends TimerTask {
		public void run() {
			int time = mVideoView.getCurrentPosition();
			if (time > 0) {
				mTimer.cancel();
				mHandler.sendEmptyMessage(HIDE_PROGRESS);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean processKey = true;

		// Back in landscape only rotates to portrait, and in portrait it closes the page; in any
		// other orientation the key is consumed with no action.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				finish();
			}
		} else {
			processKey = super.onKeyDown(keyCode, event);
		}
		return processKey;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape hides the footer and action bar, sets the window to full screen and sizes the
		// video with Variable.HEIGHT as width and Variable.WIDTH as height; portrait reverses each
		// of these and returns to the 4:3 box.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			isFull = true;
			mVideoBackBtn.setVisibility(View.VISIBLE);
			mFullBtn.setVisibility(View.GONE);
			footerLayout.setVisibility(View.GONE);
			enabledActionBar(false);
			content_layout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.HEIGHT,
					Variable.WIDTH));

			mVideoView.setDimensions(Variable.HEIGHT, Variable.WIDTH);
			mVideoView.getHolder().setFixedSize(Variable.HEIGHT, Variable.WIDTH);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏

			isFull = false;
			content_layout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.WIDTH,
					(int) (Variable.WIDTH * 0.75)));

			mVideoView.setDimensions(Variable.WIDTH,
					(int) (Variable.WIDTH * 0.75));
			mVideoView.getHolder().setFixedSize(Variable.WIDTH,
					(int) (Variable.WIDTH * 0.75));
			footerLayout.setVisibility(View.VISIBLE);
			mVideoBackBtn.setVisibility(View.GONE);
			mFullBtn.setVisibility(View.VISIBLE);
			enabledActionBar(true);
			// The top bar exists only in full screen, so it is hidden when returning to portrait.
			mTopBar.setVisibility(View.GONE);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Takes raw JSON from either the network or the cache; if it does not parse to a bean, the
	 * failure layout replaces the request layout, and other exceptions are printed and leave the
	 * page as it was.
	 */
	private void adapterData(String data) {
		try {
			bean = JsonUtil.getNewsDetailContent(data);
			if (bean == null) {
				mRequestLayout.setVisibility(View.GONE);
				mFailLoadLayout.setVisibility(View.VISIBLE);
			} else {
				content_layout.setVisibility(View.VISIBLE);
				int w = Variable.WIDTH;
				title = bean.getTitle();
				mTitleTv.setText(title);
				// A missing or non-numeric publish time leaves the time label blank instead of
				// stopping the rest of the page from filling in.
				try {
					mTimeTv.setText(getTime(bean.getPublish_time()));
				} catch (Exception e) {
				}
				// The source is hidden when it is empty or is one of the placeholder values
				// "null", "-1" or "0".
				if (TextUtils.isEmpty(bean.getSource())
						|| TextUtils.equals("null", bean.getSource())
						|| TextUtils.equals("-1", bean.getSource())
						|| TextUtils.equals("0", bean.getSource())) {
					mSourceTv.setText("");
				} else {
					mSourceTv.setText(bean.getSource());
				}
				// Shows the HTML body, falling back to the brief when the content is empty.
				mContentTv.setText(Html.fromHtml(TextUtils.isEmpty(bean
						.getContent())?bean.getBrief():bean.getContent()));
				// Requests the preview at the portrait box's 4:3 size, for example 720 by 540 when
				// the width is 720.
				loader.displayImage(Util.getImageUrlByWidthHeight(
						bean.getIndexpic(), w, (int) (w * 0.75)), mPreviewImg,
						options, new AnimateFirstDisplayListener());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes epoch seconds as a decimal string; a non-numeric value throws NumberFormatException to
	 * the caller.
	 */
	public String getTime(String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date(Long.parseLong(time) * 1000);
		return format.format(date);
	}

	/**
	 * id comes from the "id" intent extra and keys the request URL, the cache, favourites and
	 * comment lookups; title is set from the loaded bean.
	 */
	String id = "", title = "";

	private void getDataFromNet() {
		// This URL is also the cache key: the success handler stores the response under it, and
		// getDataFromDB rebuilds the same string to find it.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_vod",
				"detail_url", "") + "&id=" + id;
		log(url);
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				mRequestLayout.setVisibility(View.VISIBLE);
				mFailLoadLayout.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String t, String url) {
				// A response that fails validation closes the page; a valid one is cached before
				// it is rendered.
				if (!ValidateHelper.isValidData(mActivity, t)) {
					finish();
				} else {
					mRequestLayout.setVisibility(View.GONE);
					mFailLoadLayout.setVisibility(View.GONE);
					Util.save(fdb, DBDetailBean.class, t, url);
					adapterData(t);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				// Skips the cache fallback when the page is already closing.
				if (!isFinishing()) {
					getDataFromDB();
				}
			}
		});
	}

	private void getDataFromDB() {
		// The no-connection toast shows on every call, including the fallback after a failed
		// network request.
		CustomToast.showToast(mActivity,  R.string.no_connection);
		mRequestLayout.setVisibility(View.VISIBLE);
		mFailLoadLayout.setVisibility(View.GONE);

		String url = ConfigureUtils.getModuleDataUrl("moduleapi_vod",
				"detail_url", "") + "&id=" + id;
		DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class,
				url);
		// A missing row or empty stored data shows the failure layout; otherwise the cached JSON
		// goes through the same adapterData path as a network response.
		if (bean == null || TextUtils.isEmpty(bean.getData())) {
			mRequestLayout.setVisibility(View.GONE);
			mFailLoadLayout.setVisibility(View.VISIBLE);
		} else {
			mRequestLayout.setVisibility(View.GONE);
			mFailLoadLayout.setVisibility(View.GONE);
			adapterData(bean.getData());
		}
	}

	/**
	 * Overridden with an empty body, so this screen takes no action for it.
	 */
	@Override
	protected void left2Right() {

	}

}
