/*
 * Shows one submitted item with its comments below it, and plays the item's audio through
 * BroadcastService. onCreate reads the module sign, id and title from the intent and builds the
 * header view. After a 200 ms delay it loads the item, first from the local cache and then from
 * the network, while onResume loads the comments the same way. The item fills a header on an
 * XListView whose adapter holds the comments; pull-to-refresh reloads both, and load-more pages
 * the comments by the adapter's current count. Audio commands go to the service as intents through
 * a Handler, the playing flag and play string track its state, and the .progress and .complete
 * broadcasts drive the seek bar and play icon.
 */
package com.zenbefen.android.main.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.CommentBean;
import com.zenbefen.android.main.bean.DBDetailBean;
import com.zenbefen.android.main.bean.SubmitBean;
import com.zenbefen.android.main.comment.CreateCommentActivity;
import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.pub_module.ImageViewerActivity;
import com.zenbefen.android.main.service.BroadcastService;
import com.zenbefen.android.main.share.AuthUtils;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.RoundImageView;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.zenbefen.android.main.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Implements IXListViewListener so that the list's pull-to-refresh gesture calls onRefresh and its
 * load-more gesture calls onLoadMore.
 */
public class SubmitDetailActivity extends BaseSimpleActivity implements IXListViewListener {

	private String headerName = ""; // 标题的名称
	/**
	 * Submission id from the intent. It is appended as &id= for the detail request and as cid for
	 * the comment requests, and it is passed to the comment screen, which is skipped when the id
	 * is empty.
	 */
	private String id = "";

	private XListView mListView;
	private View mListHeadView;

	private FrameLayout mImgLayout;
	private RelativeLayout mVideoLayout;
	private LinearLayout mAudioLayout;
	private ImageView mImg;

	private ImageView mVideoImg;
	private ImageView mHeadImg, mAudioPlayImg;
	private TextView mNameTv, mTimeTv, mReplyContentTv, mImgNum, mContentTv;
	private SeekBar mAudioSeekBar;
	private LinearLayout mReplyLayout;

	private View mContentLayout;

	private DisplayImageOptions options, options1;

	private ModuleData moduleData;
	private LinearLayout mRequestLayout;
	private LinearLayout mLoadingFailureLayout;

	/**
	 * Both URLs come from the bean's getVideoSource field, and is_audio decides which one is
	 * filled. Each stays empty until data arrives, so its click handler does nothing before then.
	 */
	private String videoUrl = "", audioUrl = "";
	/**
	 * Replaced only by a non-empty bean title; sharing runs only while it is non-empty.
	 */
	private String title = "";
	/**
	 * Set only when the item has pictures; it is used as the share image and may stay empty.
	 */
	private String indexPic = "";
	private String sortName = "";

	/**
	 * Null until data with pictures arrives; the picture click opens the viewer only when the list
	 * is non-empty.
	 */
	private ArrayList<String> picList;
	/**
	 * True while this screen has told the service to play. Pause and the completion broadcast
	 * reset it, and in onDestroy it decides whether the service is stopped.
	 */
	private boolean playing = false;

	private MyProgressBroadCastReceiver receiver;
	private CompleteBroadCastReceiver mReceiver;
	/**
	 * Cached detail JSON, shown when the network request fails; when it is empty the failure
	 * layout is shown instead.
	 */
	private String dataFromDB = "";

	private List<CommentBean> commentList = new ArrayList<CommentBean>();

	private View footer_space;

	private CommentAdapter commentAdapter;

	/**
	 * Message codes for handler: STATE_PLAY starts playback with audioUrl, STATE_PLAYING resumes
	 * and STATE_PAUSE pauses.
	 */
	private static final int STATE_PLAY = 0;// 开始播放

	private static final int STATE_PLAYING = 1;// 继续播放

	private static final int STATE_PAUSE = 2;// 暂停

	/**
	 * Last command sent to the service: empty before any playback and after completion, otherwise
	 * "play", "playing" or "pause". The audio click handler combines it with playing to choose the
	 * next message.
	 */
	private String play;

	private String sign;

	/**
	 * Menu ids passed back to onMenuClick by the action bar.
	 */
	private final int MENU_SHARE = 3;
	private final int MENU_COMMENTS = 4;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		options = ImageOption.def_50;
		options1 = ImageOption.create(R.drawable.icon_avatar_2x);
		actionBar.setActionView(R.drawable.back_selector);

		// The sign is read first because the moduleData it selects supplies the bar colour here
		// and the module prefix of every request URL.
		sign = getIntent().getStringExtra("extra");
		moduleData = ConfigureUtils.getConfigureSignData(sign);
		actionBar.setBackgroundColor(ButtonColorUtil.getModuleNavBarColor(moduleData));
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		actionBar.addMenu(MENU_SHARE, R.drawable.photo_share_selector);
		actionBar.addMenu(MENU_COMMENTS, R.drawable.photo_comment_selector);

		View view = getLayoutInflater().inflate(R.layout.submit_detail_list, null);
		setContentView(view);
		view.setBackgroundColor(ConfigureUtils.globalBackground);

		Intent it = getIntent();
		if (it == null) {
			this.finish();
			return;
		} else {
			// A blank title falls back to the detail_submit string, and that same string is the
			// fallback later when a video is opened.
			id = getIntent().getStringExtra("id");
			headerName = getIntent().getStringExtra("title");
			if (TextUtils.isEmpty(headerName)) {
				headerName = getString(R.string.detail_submit);
			}
			actionBar.setTitle(headerName);
		}

		mListHeadView = LayoutInflater.from(mContext).inflate(R.layout.submit_detail_header, null);

		// Stops any running BroadcastService before this screen can start its own playback. The
		// completion receiver is registered here and unregistered in onDestroy.
		stopService(new Intent(this, BroadcastService.class));
		mReceiver = new CompleteBroadCastReceiver();
		IntentFilter filter = new IntentFilter(getPackageName() + ".complete");
		registerReceiver(mReceiver, filter);

		initListView();

		setListener();

		// Loading is posted 200 ms later instead of being run inline, so it starts after onCreate
		// has returned and the layout is in place.
		new Handler() {
			public void handleMessage(Message msg) {
				getDataFromDB();
			}
		}.sendEmptyMessageDelayed(0, 200);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Listens for playback progress from the service on the action formed by the package name
		// plus ".progress".
		receiver = new MyProgressBroadCastReceiver();
		IntentFilter filter = new IntentFilter(getPackageName() + ".progress");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		// Only when this screen left audio playing does it clear the broadcast_play preference and
		// stop the service.
		if (playing) {
			mSharedPreferenceService.put("broadcast_play", "");
			stopService(new Intent(this, BroadcastService.class));
		}
		super.onDestroy();
	}

	private void initListView() {
		mListView = (XListView) findViewById(R.id.listView);
		mListView.init(0, 0);
		mListView.setXListViewListener(this);
		mListView.setDividerHeight(0);
		// The header is added here, before any adapter exists; getCommentDataFromNet sets the
		// adapter later.
		mListView.addHeaderView(mListHeadView);

		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) findViewById(R.id.load_fail_layout);
		// Starts with only the loading layout visible; showData2View or the failure path switches
		// the layouts.
		mRequestLayout.setVisibility(View.VISIBLE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);

		initHeadView();
	}

	private void initHeadView() {
		mContentLayout = mListHeadView.findViewById(R.id.submit_head_content_layout);

		mHeadImg = (ImageView) mListHeadView.findViewById(R.id.submit_detail_head_img);
		mNameTv = (TextView) mListHeadView.findViewById(R.id.submit_detail_name_tv);
		mTimeTv = (TextView) mListHeadView.findViewById(R.id.submit_detail_time_tv);
		mReplyLayout = (LinearLayout) mListHeadView.findViewById(R.id.submit_detail_reply_layout);
		mReplyContentTv = (TextView) mListHeadView.findViewById(R.id.submit_detail_reply_content_tv);
		mVideoLayout = (RelativeLayout) mListHeadView.findViewById(R.id.submit_detail_video_layout);
		mVideoImg = (ImageView) mListHeadView.findViewById(R.id.submit_detail_video_img);
		mImgLayout = (FrameLayout) mListHeadView.findViewById(R.id.submit_detail_img_layout);
		mImg = (ImageView) mListHeadView.findViewById(R.id.submit_detail_img);
		mImgNum = (TextView) mListHeadView.findViewById(R.id.submit_detail_num_tv);
		mAudioPlayImg = (ImageView) mListHeadView.findViewById(R.id.submit_detail_audio_left_img);
		mAudioLayout = (LinearLayout) mListHeadView.findViewById(R.id.submit_detail_audio_layout);
		mAudioSeekBar = (SeekBar) mListHeadView.findViewById(R.id.submit_detail_audio_seekbar);
		mContentTv = (TextView) mListHeadView.findViewById(R.id.submit_detail_content_tv);
		footer_space = findViewById(R.id.submit_detail_foot_line);
		// Video cover and picture share a 58:33 frame at full screen width, e.g. a WIDTH of 580
		// gives 580 * 33 / 58 = 330 px in height. The same size is requested from the image URLs
		// in showData2View.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * 33 / 58);
		mVideoImg.setLayoutParams(params);
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * 33 / 58);
		mImg.setLayoutParams(params1);

	}

	// 时间的转换
	private Long converTime(String time) {
		// Parses "yyyy-MM-dd HH:mm:ss" text into epoch milliseconds and returns null when the text
		// does not parse.
		SimpleDateFormat format;
		java.util.Date date = null;
		long time1 = 0;
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		try {
			date = format.parse(time);
			time1 = date.getTime(); // change to millisecond time
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		return time1;
	}

	@Override
	public void onMenuClick(int mid, View v) {
		// Id -2 finishes the activity; the share and comment ids go to their handlers, and any
		// other id is ignored.
		switch (mid) {
		case -2:
			finish();
			break;
		case MENU_SHARE:
			clickOnShare();
			break;
		case MENU_COMMENTS:
			clickonComment();
			break;
		default:
			break;
		}
	}

	private void clickOnShare() {

		// The share text is the title followed by the client name, and indexPic may be empty when
		// the item has no pictures.
		if (!TextUtils.isEmpty(title)) {
			String content = title + ConfigureUtils.getShareClientName();
			AuthUtils server = new AuthUtils();
			server.share(SubmitDetailActivity.this, title, content, "", indexPic, "");
		}
	}

	private void clickonComment() {
		// Opens comment creation with "contribute" as both module and app unique ids, the same
		// values the comment requests below use.
		if (!TextUtils.isEmpty(id)) {
			Intent it = new Intent(mContext, CreateCommentActivity.class);
			it.putExtra("contentid", id);
			it.putExtra("content_title", title);
			it.putExtra("app_uniqueid", "contribute");
			it.putExtra("mod_uniqueid", "contribute");
			startActivity(it);
		}
	}

	private void setListener() {

		mImgLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (picList != null && picList.size() > 0) {
					Intent intent = new Intent(mContext, ImageViewerActivity.class);
					// The viewer receives every picture URL as a String array under "urls".
					String[] urls = new String[picList.size()];
					picList.toArray(urls);
					intent.putExtra("urls", urls);
					startActivity(intent);
				}
			}
		});

		mVideoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(videoUrl)) {
					// Audio is stopped before the video opens so the two do not play together. SDK
					// versions above 10 use VideoPlayerActivity2.
					stopService(new Intent(mContext, BroadcastService.class));
					Intent it;
					if (Build.VERSION.SDK_INT > 10) {
						it = new Intent(mContext, VideoPlayerActivity2.class);
					} else {
						it = new Intent(mContext, VideoPlayerActivity.class);
					}
					it.putExtra("url", videoUrl);
					it.putExtra("title", TextUtils.isEmpty(headerName) ? getString(R.string.detail_submit) : headerName);
					startActivity(it);
				}
			}
		});

		mAudioPlayImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only with an audio URL and a live connection. While playing, a click
				// pauses.
				if (!TextUtils.isEmpty(audioUrl) && Util.isConnected()) {
					Log.d("SubmitDetail", "play = " + play);
					Log.d("SubmitDetail", "playing = " + playing);
					if (playing) {
						handler.sendEmptyMessage(STATE_PAUSE);
					} else {
						// With no earlier command the click sends STATE_PLAY with the URL, and
						// after a pause it resumes with STATE_PLAYING. Any other value of play
						// with playing false sends nothing.
						if (TextUtils.isEmpty(play)) {
							handler.sendEmptyMessage(STATE_PLAY);
						} else if (play.equals("pause")) {
							handler.sendEmptyMessage(STATE_PLAYING);
						}
					}
				}
			}
		});
		mAudioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mAudioSeekBar.setProgress(seekBar.getProgress());
				// The progress value, which the progress receiver keeps as a 0–100 percentage, is
				// broadcast as seekBarPosition on the package name plus ".seekBar".
				Intent intent = new Intent(getPackageName() + ".seekBar");
				intent.putExtra("seekBarPosition", seekBar.getProgress());
				sendBroadcast(intent);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}
		});
	}

	private void getDataFromDB() {
		// The cache key is the same URL the network request uses, so Util.save in getDataFromNet
		// stores under this key.
		String url = ConfigureUtils
				.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "contribute_detail", "") + "&id=" + id;
		DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, url);
		if (bean != null) {
			// A cached row with empty data ends here and makes no network request. No row at all
			// still goes on to the network.
			if (TextUtils.isEmpty(bean.getData())) {
				return;
			}
			dataFromDB = bean.getData();
		}
		getDataFromNet();
	}

	private void getDataFromNet() {
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "contribute_detail", "") + "&id=" + id;
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				// An empty body, or one containing both ErrorCode and ErrorText, is dropped
				// without saving, and the loading layout stays as it was.
				if (TextUtils.isEmpty(t) || (t.contains("ErrorCode") && t.contains("ErrorText"))) {
					return;
				}
				// Saved under the request URL before display, so the next cache lookup finds this
				// body.
				Util.save(fdb, DBDetailBean.class, t, url);
				showData2View(t);
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				if (!Util.isConnected()) {
					showToast(getResources().getString(R.string.no_connection));
				} else {
					showToast(getResources().getString(R.string.error_connection));
				}
				// Falls back to the cached body when there is one. Otherwise the failure layout
				// appears, and tapping it shows the spinner again and retries.
				if (!TextUtils.isEmpty(dataFromDB)) {
					showData2View(dataFromDB);
				} else {
					mListView.setVisibility(View.GONE);
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
					mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mRequestLayout.setVisibility(View.VISIBLE);
							mLoadingFailureLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.GONE);
							getDataFromNet();
						}
					});
				}
			}
		});
	}

	private String getTelText(String tel) {
		// Keeps the first three and last four characters, e.g. "12345678901" becomes
		// "123****8901". Text too short for the substrings throws, and the method then returns "".
		if (Util.isEmpty(tel)) {
			return "";
		}
		String text = "";
		try {
			text = tel.substring(0, 3) + "****" + tel.substring(tel.length() - 4, tel.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}

	private String getNameText(String client) {
		// Maps the two literal client labels to the Android and iOS user strings; any other value,
		// null included, gets user_other.
		return "Android客户端".equals(client) ? getString(R.string.user_android) : "ios客户端".equals(client) ? getString(R.string.user_ios) : getString(R.string.user_other);
	}

	private void showData2View(String data) {
		// Shows the list before parsing. Only the first bean is used, and any exception, such as
		// an empty list or bad JSON, is printed and leaves the header partly filled.
		mListView.setVisibility(View.VISIBLE);
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		try {
			SubmitBean bean = (SubmitBean) JsonUtil.getSubmitList(data).get(0);
			LinearLayout.LayoutParams head = new LinearLayout.LayoutParams(Util.toDip(30), Util.toDip(30));
			mHeadImg.setLayoutParams(head);
			ImageData imageData = bean.getAvatarUrl();
			if (imageData != null) {
				String url = Util.getImageUrlByWidthHeight(imageData.url, Util.toDip(30), Util.toDip(30));
				loader.displayImage(url, mHeadImg, options, null);
			} else {
				mHeadImg.setImageResource(R.drawable.baoliao_default_user_2x);
			}
			// A real user name is shown as is. A blank name or a client label is replaced by the
			// masked phone number, or by the client name when there is no phone.
			if (Util.isEmpty(bean.getUserName())
					|| "Android客户端".equals(bean.getUserName())
					|| "ios客户端".equals(bean.getUserName())) {
				if (!Util.isEmpty(bean.getTel())) {
					mNameTv.setText(getTelText(bean.getTel()));
				} else {
					mNameTv.setText(getNameText(bean.getClient()));
				}
			} else {
				mNameTv.setText(bean.getUserName());
			}
			if (!TextUtils.isEmpty(bean.getTitle())) {
				title = bean.getTitle();
			}
			if (!TextUtils.isEmpty(bean.getCreate_time())) {
				// Both times are formatted as "MM月dd日 HH:mm", and only the month-day parts are
				// compared. When they match, the text is "今天" plus the time, e.g. "今天14:30";
				// otherwise the full formatted time is shown.
				String createime = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(new Date(converTime(bean.getCreate_time())));
				String nowTime = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(new Date(System.currentTimeMillis()));
				if (!TextUtils.isEmpty(createime) && !TextUtils.isEmpty(nowTime)) {
					String ctime = createime.split(" ")[0];
					String btime = nowTime.split(" ")[0];
					if (!TextUtils.isEmpty(ctime) && !TextUtils.isEmpty(btime) && ctime.equals(btime)) {
						mTimeTv.setText("今天" + createime.split(" ")[1]);
					} else if (!TextUtils.isEmpty(createime)) {
						mTimeTv.setText(createime);
					}
				}
			} else {
				mTimeTv.setVisibility(View.INVISIBLE);
			}
			if (!TextUtils.isEmpty(bean.getOpinion())) {
				mReplyLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.submit_detail_reply_line).setVisibility(View.VISIBLE);
				mReplyContentTv.setText(bean.getOpinion());
			} else {
				mReplyLayout.setVisibility(View.GONE);
				findViewById(R.id.submit_detail_reply_line).setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(bean.getText())) {
				mContentTv.setText(bean.getText());
			}
			else {
				mContentTv.setVisibility(View.INVISIBLE);
			}
			// is_audio "0" shows the video block and "1" the audio block; any other value leaves
			// both as the layout defines them.
			if (!TextUtils.isEmpty(bean.getIs_audio()) && "0".equals(bean.getIs_audio())) {
				if (!TextUtils.isEmpty(bean.getVideoSource())) {
					mVideoLayout.setVisibility(View.VISIBLE);
					// The cover is getVideoUrl when present, otherwise indexPic, otherwise a
					// bundled placeholder; the playable source is always getVideoSource.
					if (TextUtils.isEmpty(bean.getVideoUrl())) {
						if (!TextUtils.isEmpty(bean.getIndexPic())) {
							loader.displayImage(Util.getImageUrlByWidthHeight(bean.getIndexPic(), Variable.WIDTH, (Variable.WIDTH * 33 / 58)), mVideoImg, options);
						} else {
							mVideoImg.setImageResource(R.drawable.default_logo_loading_400);
						}
					} else {
						loader.displayImage(Util.getImageUrlByWidthHeight(bean.getVideoUrl(), Variable.WIDTH, (Variable.WIDTH * 33 / 58)), mVideoImg, options);
					}
					videoUrl = bean.getVideoSource();
				} else {
					mVideoLayout.setVisibility(View.GONE);
				}
			} else if (!TextUtils.isEmpty(bean.getIs_audio()) && "1".equals(bean.getIs_audio())) {
				if (!TextUtils.isEmpty(bean.getVideoSource())) {
					mAudioLayout.setVisibility(View.VISIBLE);
					audioUrl = bean.getVideoSource();
				} else {
					mAudioLayout.setVisibility(View.GONE);
				}
			}
			// Pictures need both an index picture and a non-empty list. The count label reads e.g.
			// "3张" for three pictures and is hidden for one.
			if (!TextUtils.isEmpty(bean.getIndexPic()) && bean.getPicList() != null && bean.getPicList().size() > 0) {
				indexPic = bean.getIndexPic();
				mImgLayout.setVisibility(View.VISIBLE);
				picList = bean.getPicList();
				loader.displayImage(Util.getImageUrlByWidthHeight(bean.getIndexPic(), Variable.WIDTH, (Variable.WIDTH * 33 / 58)), mImg, options);
				if (bean.getPicList().size() <= 1) {
					mImgNum.setVisibility(View.GONE);
				} else {
					mImgNum.setText(bean.getPicList().size() + "张");
				}
			} else {
				mImgLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class MyProgressBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Converts the position to a percentage, e.g. position 30000 of total 120000 gives
			// 30000 * 100 / 120000 = 25. A total of 0 resets the bar instead of dividing.
			long position = intent.getLongExtra("position", 0);
			long total = intent.getLongExtra("total", 0);
			if (total != 0) {
				int progress = (int) ((position * 100) / total);
				mAudioSeekBar.setProgress(progress);
			} else {
				mAudioSeekBar.setProgress(0);
			}
			mAudioSeekBar.invalidate(); // 重绘
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Comments reload on every resume, so returning from the comment screen shows any new
		// comment.
		getCommentDataFromDB();
	}

	// 获取评论数据
	private void getCommentDataFromDB() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", id);
		map.put("mod_uniqueid", "contribute");
		map.put("app_uniqueid", "contribute");
		// Cache key for the first comment page. The network request saves its body under this URL.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "comment", "") + "&cid=" + id
				+ "&mod_uniqueid=contribute&app_uniqueid=contribute";
		DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, url);
		if (bean != null) {
			// The cached list is only kept in commentList here; it reaches the screen when the
			// network request ends, on success or failure.
			commentList = JsonUtil.getCommentBeanList(bean.getData());
			mListView.setRefreshTime(bean.getSave_time());
		}
		getCommentDataFromNet();
	}

	private void getCommentDataFromNet() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", id);
		map.put("mod_uniqueid", "contribute");
		map.put("app_uniqueid", "contribute");
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "comment", "") + "&cid=" + id
				+ "&mod_uniqueid=contribute&app_uniqueid=contribute";
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				delayStopRefreshAndLoadMore();
				// The refresh time is stored as a millisecond string, the same kind of value the
				// cache lookup passes from getSave_time.
				mListView.setRefreshTime(System.currentTimeMillis() + "");
				if (!TextUtils.isEmpty(t)) {
					Util.save(fdb, DBDetailBean.class, t, url);
					commentList = JsonUtil.getCommentBeanList(t);
				}

				// A null or empty result becomes an empty list so the adapter and the size check
				// below never see null, and the footer line is hidden.
				if (commentList != null && commentList.size() > 0) {
					footer_space.setVisibility(View.VISIBLE);
				} else {
					commentList = new ArrayList<CommentBean>();
					footer_space.setVisibility(View.GONE);
				}
				// A new adapter replaces the old one on each load, which also resets paging to the
				// first page.
				commentAdapter = new CommentAdapter(commentList);
				mListView.setAdapter(commentAdapter);

				// A page of fewer than 20 comments is taken as the last, so load-more is turned
				// off.
				if (commentList.size() < 20) {
					mListView.setPullLoadEnable(false);
				} else {
					mListView.setPullLoadEnable(true);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				delayStopRefreshAndLoadMore();
				// On failure the cached list, if any, is shown, and load-more stays off.
				if (commentList != null && commentList.size() > 0) {
					footer_space.setVisibility(View.VISIBLE);
				} else {
					commentList = new ArrayList<CommentBean>();
					footer_space.setVisibility(View.GONE);
				}
				commentAdapter = new CommentAdapter(commentList);
				mListView.setAdapter(commentAdapter);

				mListView.setPullLoadEnable(false);
			}
		});
	}

	private void getMoreCommentData() {
		// The offset is the number of comments already shown, e.g. 20 after the first full page.
		// This needs commentAdapter to exist, so it depends on getCommentDataFromNet having
		// finished first.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "comment", "") + "&cid=" + id
				+ "&mod_uniqueid=contribute&app_uniqueid=contribute&" + "offset=" + commentAdapter.getCount();

		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				delayStopRefreshAndLoadMore();
				List<CommentBean> moreList = JsonUtil.getCommentBeanList(t);
				if (moreList != null && moreList.size() > 0) {
					commentAdapter.addList(moreList);
				}
				// Paging stops on a null result or on a page of fewer than 20 comments.
				if (moreList == null || moreList.size() < 20) {
					mListView.setPullLoadEnable(false);
				} else {
					mListView.setPullLoadEnable(true);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				delayStopRefreshAndLoadMore();
				if (!Util.isConnected()) {
					showToast(getResources().getString(R.string.no_connection));
				} else {
					showToast(getResources().getString(R.string.error_connection));
				}
			}
		});

	}

	/**
	 * Shows the list it is given as is. addList appends to that same list object, so commentList
	 * grows with each page.
	 */
	class CommentAdapter extends BaseAdapter {
		private List<CommentBean> list;

		public CommentAdapter(List<CommentBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		private void addList(List<CommentBean> moreList) {
			list.addAll(moreList);
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.submit_comment_list_item, null);

				holder.mNameTv = (TextView) convertView.findViewById(R.id.submit_comment_name_tv);
				holder.mTimeTv = (TextView) convertView.findViewById(R.id.submit_comment_time_tv);
				holder.mContentTv = (TextView) convertView.findViewById(R.id.submit_comment_content_tv);
				holder.mAvatar = (RoundImageView) convertView.findViewById(R.id.submit_comment_avatar);
				holder.submit_comment_list_layout = (LinearLayout) convertView.findViewById(R.id.submit_comment_list_layout);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CommentBean bean = list.get(position);

			// The two client labels are shown as the app name followed by an Android or iOS user
			// suffix.
			if ("Android客户端".equals(bean.getUserName())) {
				holder.mNameTv.setText(getString(com.caldroid.R.string.app_name) + "Android用户");
			} else if ("ios客户端".equals(bean.getUserName())) {
				holder.mNameTv.setText(getString(com.caldroid.R.string.app_name) + "iOS用户");
			} else {
				holder.mNameTv.setText(bean.getUserName());
			}

			// 卡片间距和背景色
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
			// Margins and card colour are applied only when a horizontal or vertical card space is
			// set; the sizes pass through Util.parseSize320.
			if (moduleData.getCard_horizontal_space() > 0 || moduleData.getCard_vertical_space() > 0) {
				lp.leftMargin = Util.parseSize320(moduleData.getCard_horizontal_space());
				lp.rightMargin = Util.parseSize320(moduleData.getCard_horizontal_space());
				lp.topMargin = Util.parseSize320(moduleData.getCard_vertical_space());
				holder.submit_comment_list_layout.setLayoutParams(lp);
				holder.submit_comment_list_layout.setBackgroundColor(moduleData.getCard_color());
			}

			// The last row hides its separator line.
			if (position == getCount() - 1) {
				convertView.findViewById(R.id.submit_comment_line).setVisibility(View.GONE);
			}
			String time = (String) Util.converTime(bean.getPubTime(), "yyyy-MM-dd HH:mm");
			time = time.trim();
			// A converted time that starts with "0" is shown as "刚刚".
			if (time.startsWith("0")) {
				time = "刚刚";
			}
			holder.mTimeTv.setText(time);
			holder.mContentTv.setText(bean.getContent());
			if (!Util.isEmpty(bean.getAvatar())) {
				loader.displayImage(Util.getImageUrlByWidthHeight(bean.getAvatar(), Util.toDip(35), Util.toDip(35)), holder.mAvatar);
			}
			return convertView;
		}

		class ViewHolder {
			TextView mNameTv, mTimeTv, mContentTv;
			RoundImageView mAvatar;
			LinearLayout submit_comment_list_layout;
		}
	}

	@Override
	public void onRefresh() {
		// Reloads the detail and the first comment page. Only the comment callbacks stop the
		// refresh header.
		getDataFromNet();
		getCommentDataFromNet();
	}

	@Override
	public void onLoadMore() {
		getMoreCommentData();
	}

	private void delayStopRefreshAndLoadMore() {
		// Waits 200 ms before closing the refresh and load-more indicators.
		new Handler() {
			public void handleMessage(Message msg) {
				stopRefreshAndLoadMore();
			}
		}.sendEmptyMessageDelayed(0, 200);
	}

	private void stopRefreshAndLoadMore() {
		mListView.stopLoadMore();
		mListView.stopRefresh();
	}

	private class CompleteBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Returns to the idle state, so the next click sends STATE_PLAY and the track starts
			// again from its URL.
			play = "";
			playing = false;
			mAudioPlayImg.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
			mAudioSeekBar.setProgress(0);
		}
	}

	/**
	 * Created as a field on the main thread, so it runs its messages there. Each case sends one
	 * command intent to BroadcastService and updates playing, play and the play icon together.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case STATE_PLAYING:
				Intent intent = new Intent(SubmitDetailActivity.this, BroadcastService.class);
				intent.putExtra("play", "playing");
				startService(intent);
				playing = true;
				mAudioPlayImg.setImageResource(R.drawable.live_simpleplayer_icon_pause_2x);
				play = "playing";
				break;

			case STATE_PAUSE:
				Intent intent1 = new Intent(SubmitDetailActivity.this, BroadcastService.class);
				intent1.putExtra("play", "pause");
				startService(intent1);
				playing = false;
				mAudioPlayImg.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
				play = "pause";
				break;

			case STATE_PLAY:
				// Only the first play sends the URL; resume and pause send just the command.
				Intent intent2 = new Intent(SubmitDetailActivity.this, BroadcastService.class);
				intent2.putExtra("play", "play");
				intent2.putExtra("url", audioUrl);
				startService(intent2);
				mAudioPlayImg.setImageResource(R.drawable.live_simpleplayer_icon_pause_2x);
				playing = true;
				play = "play";
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
