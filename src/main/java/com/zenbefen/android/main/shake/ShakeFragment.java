/*
 * Runs a slot-machine style shake game. A shake reported by ShakeListener (or, when
 * Variable.IS_DEBUG is set, a tap on the logo) starts three WheelViews spinning and plays a
 * looping-sound effect. It then requests a result for the user token and the selected channel id.
 * Two seconds after the reply, showData stops the wheels on the digits of the returned score and
 * opens a result dialog. At creation, getChannelData fills two channel lists in a panel that
 * slides in and out, and a pick there sets currentId for later requests. The running flag blocks
 * new shakes until the dialog's button is pressed or a request fails, and isActive, set in
 * onResume and cleared in onStop, gates shakes and the dialog.
 */
package com.zenbefen.android.main.shake;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseActivity;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.setting.AboutActivity;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.user.base.ILoginCallBack;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.wheel.WheelView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class ShakeFragment extends BaseSimpleFragment {

	/**
	 * view is the channel-picker panel (shake_channel_layout). Its VISIBLE or GONE state decides
	 * whether a tap on the current-channel bar opens or closes it, and a shake closes it first.
	 */
	private View view, line;
	private TextView mTvName, mBCName;
	private ListView mTvList, mBCList;

	@InjectByName
	private WheelView wheel_1, wheel_2, wheel_3;
	private ShakeListener mShakeListener = null;
	private SoundPool soundPool;
	private int soundId_1, soundId_2, soundId_3;

	private AnimationDrawable animation;
	/**
	 * The two frames alternate every 500 ms in the looping AnimationDrawable that initMainBody
	 * puts on shake_light.
	 */
	private int[] res = { R.drawable.shake_light_deep, R.drawable.shake_light_higher };

	@InjectByName
	private ImageView shake_light, shake_logo, shake_hand;
	@InjectByName
	private RelativeLayout shake_layout_top;
	@InjectByName
	private RelativeLayout main_layout;
	@InjectByName
	private LinearLayout current_channel_layout;
	@InjectByName
	private ImageView channel_img;
	@InjectByName
	private TextView current_channel_text;
	@InjectByName
	private TextView shake_tip;

	/**
	 * currentId is sent as sort_id with each result request. It stays null until setListData or a
	 * list tap sets it.
	 */
	private String currentChannel, currentId;

	private Animation topInAnimation, bottomOutAnimation;

	// Result Dialog
	private TextView mShakeTip, mBrief1, mScores, mScoresType, mOkBtn;
	private ImageView mIcon;
	private Dialog mResultDialog;

	private final int MENU_INFO = 1;
	/**
	 * running is cleared when a shake starts a spin. onShake ignores later shakes until it is true
	 * again.
	 */
	private boolean running = true;
	/**
	 * Index of the highlighted row in the second list, or -1 for none. A pick in either list sets
	 * the other list's index to -1, so at most one row is highlighted across both lists.
	 */
	private int bccurrentPosition = 0;

	private int tvcurrentPosition = 0;

	private ModuleData moduleData;

	private DisplayImageOptions options;

	WeatherView weather;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// options is used when loading the sense or un-start icon into the result dialog.
		options = ImageOption.def_50;
		topInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_top_in);
		bottomOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_top_out);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// moduleData is read by initActionBar, onMenuClick and every request URL. The "module"
		// argument must be present, because a missing arguments bundle throws here.
		moduleData = (ModuleData) getArguments().getSerializable("module");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public ShakeFragment(String fragmentTag) {

	}

	public ShakeFragment() {
		super();
	}

	@Override
	protected void initActionBar() {
		TextView textView = new TextView(mContext);
		textView.setTextColor(Color.WHITE);
		textView.setText("游戏规则   ");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextColor(ConfigureUtils.moduleNavTitleColor);
		// Inside CommonModuleActivity only the back icon and colours are set. The title and the
		// rules menu are left out.
		if (getActivity() instanceof CommonModuleActivity) {
			actionBar.setActionView(R.drawable.back_selector);
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
			actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
			actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		} else {

			// The template name picks the left action view. Only "drawer", "wifisz" and a
			// non-"more" module under "tabbed" add the rules text menu under MENU_INFO.
			if ("drawer".equals(ConfigureUtils.temp_name)) {
				actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
				actionBar.addTextMenu(MENU_INFO, textView);
			} else if ("magazine".equals(ConfigureUtils.temp_name) || "aihangzhou".equals(ConfigureUtils.temp_name)) {
				actionBar.setActionView(R.drawable.back_selector);
			} else if ("tabbed".equals(ConfigureUtils.temp_name)) {
				if (ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
					actionBar.setActionView(R.drawable.back_selector);
				} else {
					actionBar.addTextMenu(MENU_INFO, textView);
					ImageView img = new ImageView(mActivity);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Util.toDip(35) * ConfigureUtils.navigate_magin_percent, RelativeLayout.LayoutParams.MATCH_PARENT);
					img.setLayoutParams(lp);
					img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));
					img.setImageResource(R.drawable.daohanglogo);
					actionBar.setActionView(img);
				}
			} else if ("wifisz".equals(ConfigureUtils.temp_name)) {
				actionBar.setActionView(R.drawable.back_selector);
				actionBar.addTextMenu(MENU_INFO, textView);
			}
			actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(), moduleData.getName()));
			// An empty module nav-bar colour falls back to the global navBarBackground.
			if (TextUtils.isEmpty(moduleData.getNavBarBackground())) {
				actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
			} else {
				actionBar.setBackgroundColor(ConfigureUtils.parseColor(moduleData.getNavBarBackground()));
			}
			actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
			actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		}
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case MENU_INFO:
			// Opens AboutActivity with ABOUT_TYPE 3 and the module's game_rule URL.
			Intent intent = new Intent(mContext, AboutActivity.class);
			intent.putExtra("ABOUT_TYPE", 3);
			intent.putExtra("url", ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "game_rule", ""));
			startActivity(intent);
			break;

		case -2:
			// Outside CommonModuleActivity the action depends on the main activity. Under
			// MainTabActivity, a "more" module goes home, and any other module opens
			// WeatherActivity only when weather is enabled, present and already loaded. Under any
			// other main activity it goes home. The HomeEvent cast throws if the activity does not
			// implement it.
			if (getActivity() instanceof CommonModuleActivity) {
				getActivity().finish();
			} else {
				if (ConfigureUtils.getMainActivity().equals(MainTabActivity.class)) {
					if (ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
						((HomeEvent) getActivity()).toHome();
					} else {
						if (ConfigureUtils.showWeather && ConfigureUtils.isHasWeather() && weather != null && weather.isLoaded()) {
							getActivity().startActivity(new Intent(getActivity(), WeatherActivity.class));
						}
					}
				} else {
					((HomeEvent) getActivity()).toHome();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		// Order matters here. Injection must run before initMainBody touches the injected views.
		// mShakeListener must exist before setListener registers on it. view must be found before
		// initMainBody sizes it. initSound must run before any play.
		LinearLayout mContentView = (LinearLayout) inflater.inflate(R.layout.shake_main, null);
		mContentView.setBackgroundColor(ConfigureUtils.globalBackground);
		Injection.init(this, mContentView);
		mShakeListener = new ShakeListener(getActivity());

		view = mContentView.findViewById(R.id.shake_channel_layout);

		initActionBar();

		initMainBody();

		// The wheels start at items 10, 11, 10, the same positions showData uses when there is no
		// usable score.
		initWheel(wheel_1, 10);
		initWheel(wheel_2, 11);
		initWheel(wheel_3, 10);

		setListener();

		initSound();

		getChannelData();

		return mContentView;
	}

	@Override
	protected boolean isBelowActionBar() {
		return true;
	}

	private void initMainBody() {
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.shake_anim);
		shake_hand.startAnimation(anim);

		// top_layout top Margin
		int top_wid = (int) (Variable.WIDTH * 240 * 0.9 / 640);
		// top_wid is 0.9 × 240/640 of the screen width. For example, a width of 1080 gives 1080 ×
		// 240 × 0.9 / 640 = 364.5, truncated to 364.
		RelativeLayout.LayoutParams top_pm = new RelativeLayout.LayoutParams(top_wid, top_wid);
		top_pm.addRule(RelativeLayout.CENTER_HORIZONTAL);
		shake_layout_top.setLayoutParams(top_pm);

		int width = (int) (Variable.WIDTH * 0.8);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// rate blends 0.18 and 0.17 by density. DESITY 3 gives 0.54, and 2 gives 0.36 + 0.17 =
		// 0.53. With top_wid 364 and rate 0.54, the margin is 364 × 0.54 / 0.9 = 218.
		float rate = (float) (0.18 * Variable.DESITY + 0.17 * (3 - Variable.DESITY));
		params.topMargin = (int) (top_wid * rate / 0.9);
		main_layout.setLayoutParams(params);

		animation = new AnimationDrawable();
		for (int i = 0; i < res.length; i++) {
			animation.addFrame(getResources().getDrawable(res[i]), 500);
		}
		animation.setOneShot(false);
		shake_light.setImageDrawable(animation);
		animation.start();

		// Panel height for a screen height of 1920 is (1920 − 180) / 2.2 + 30 ≈ 820.9, truncated
		// to 820. The divider on the next lines uses the same height.
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(Variable.WIDTH, (int) ((Variable.HEIGHT - 180) / 2.2 + 30));
		view.setLayoutParams(p);

		mTvName = (TextView) view.findViewById(R.id.tv_name);
		mTvList = (ListView) view.findViewById(R.id.tv_list);
		mBCList = (ListView) view.findViewById(R.id.bc_list);
		mBCName = (TextView) view.findViewById(R.id.bc_name);
		line = view.findViewById(R.id.vertical_line);
		line.setLayoutParams(new LinearLayout.LayoutParams(1, (int) ((Variable.HEIGHT - 180) / 2.2 + 30)));
	}

	private void setListener() {
		shake_logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The logo tap acts only when Variable.IS_DEBUG is true. It skips the running and
				// isActive checks that onShake applies.
				if (Variable.IS_DEBUG) {
					// 点击“选台”弹出频道选择框时，同时晃动手机，将会关闭频道选择框，然后依旧会开始晃动，在此处添加类似在页面时的判断。
					if (view.getVisibility() == View.VISIBLE)
						viewAnimOut();
					// Without a token, a login callback is stored in Variable.LOGIIN_CALLBACK, and
					// LoginActivity is started 2000 ms after the toast. The callback clears login
					// activities, sets a slide transition and then clears itself.
					if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
						showToast("请登录后再进行摇一摇操作");
						// 设置登录之后返回的回调
						Variable.LOGIIN_CALLBACK = new ILoginCallBack() {
							@Override
							public void loginCallBack(Context context) {
								LoginActivity.clearLoginActivities();
								((BaseActivity) context).overridePendingTransition(com.dingdone.lib.R.anim.slide_in_left, com.dingdone.lib.R.anim.slide_out_right);
								this.clearLoginCallBack();
							}
						};

						Handler mHandler = new Handler() {
							public void handleMessage(Message msg) {
								ShakeFragment.this.startActivity(new Intent(ShakeFragment.this.mContext, LoginActivity.class));
							};
						};
						mHandler.sendEmptyMessageDelayed(0, 2000);
					} else {
						mShakeListener.stop();
						// Each wheel scrolls a random 100 to 599 items over 30000 ms. showData or
						// the failure callback stops them much sooner.
						wheel_1.scroll((int) (Math.random() * 500 + 100), 30000);
						wheel_2.scroll((int) (Math.random() * 500 + 100), 30000);
						wheel_3.scroll((int) (Math.random() * 500 + 100), 30000);
						soundPool.play(soundId_2, 1, 1, 0, 0, 1);
						getShakeResult();
					}
				}
			}
		});

		current_channel_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the panel and swaps the arrow icon to match its new state.
				if (view.getVisibility() == View.GONE) {
					channel_img.setImageResource(R.drawable.shake_more_back);
					viewAnimIn();
				} else {
					channel_img.setImageResource(R.drawable.shake_more);
					viewAnimOut();
				}
			}
		});

		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {

				// The panel is closed even when the checks below drop the shake.
				if (view.getVisibility() == View.VISIBLE)
					viewAnimOut();
				if (!running)
					return;
				if (!isActive)
					return;
				// 点击“选台”弹出频道选择框时，同时晃动手机，将会关闭频道选择框，然后依旧会开始晃动，在此处添加类似在页面时的判断。
				if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
					showToast("请登录后再进行摇一摇操作");
					// 设置登录之后返回的回调
					Variable.LOGIIN_CALLBACK = new ILoginCallBack() {
						@Override
						public void loginCallBack(Context context) {
							LoginActivity.clearLoginActivities();
							this.clearLoginCallBack();
						}
					};
					Handler mHandler = new Handler() {
						public void handleMessage(android.os.Message msg) {
							ShakeFragment.this.startActivity(new Intent(ShakeFragment.this.mContext, LoginActivity.class));
						};
					};
					mHandler.sendEmptyMessageDelayed(0, 2000);
				} else {
					mShakeListener.stop();
					// The listener is stopped and started again before the spin begins.
					mShakeListener.start();
					// Later shakes are ignored until this flag is true again. The result
					// dialog's button or a failed request sets it back.
					running = false;
					wheel_1.scroll((int) (Math.random() * 500 + 100), 30000);
					wheel_2.scroll((int) (Math.random() * 500 + 100), 30000);
					wheel_3.scroll((int) (Math.random() * 500 + 100), 30000);
					soundPool.play(soundId_2, 1, 1, 0, 0, 1);
					getShakeResult();
				}
			}
		});

	}

	private void getChannelData() {
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "tv_interact_sort", "");
		// The reply holds the channel groups that setListData puts in the two lists.
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String content, String url) {
				List<ShakeBean> list = JsonUtil.getShakeList(content);
				// A null or empty list leaves the panel hidden and currentId null.
				if (null != list && list.size() > 0)
					setListData(list);
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				// Util.isConnected chooses between the server-error and no-connection toasts.
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				} else {
					showToast(R.string.no_connection);
				}
			}
		});
	}

	private void getShakeResult() {
		// The token and currentId are appended as query parameters. Before any channel is set,
		// string concatenation yields "sort_id=null".
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "tv_interact", "") + "&access_token=" + Variable.SETTING_USER_TOKEN + "&sort_id=" + currentId;
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(final String content, String url) {
				// showData runs 2000 ms after a success, so the wheels keep spinning for at least
				// that long.
				Handler mHandler = new Handler() {
					public void handleMessage(android.os.Message msg) {
						ShakeFragment.this.showData(content);
					};
				};
				mHandler.sendEmptyMessageDelayed(0, 2000);
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				// On failure the wheels and spin sound stop and running is reset, so the next
				// shake is accepted.
				wheel_1.stopScrolling();
				wheel_2.stopScrolling();
				wheel_3.stopScrolling();
				soundPool.stop(soundId_2);
				running = true;
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				} else {
					showToast(R.string.no_connection);
				}
			}
		});
	}

	private void showData(String content) {
		wheel_1.stopScrolling();
		wheel_2.stopScrolling();
		wheel_3.stopScrolling();
		ShakeBean bean = null;
		// str is compared with "success". Any other non-empty value becomes the dialog's un-start
		// description below.
		String str = ValidateHelper.getHogeValidData(mContext, content);
		if (TextUtils.equals("success", str)) {
			List<ShakeBean> list = JsonUtil.getShakeList(content);
			if (null != list && list.size() > 0) {
				ShakeBean bean1 = list.get(0);
				String start_flag = bean1.getStart_flag();
				// Only "1" or "true" in start_flag means the game is running and the score digits
				// drive the wheels.
				if (TextUtils.equals(start_flag, "1") || TextUtils.equals(start_flag, "true")) {
					char[] c = bean1.getScores().toCharArray();
					if (null != c && c.length > 0) {
						// The last three characters of the score map to wheels 1, 2 and 3, with
						// missing leading digits as 0. "375" gives (3, 7, 5), "42" gives (0, 4, 2)
						// and "8" gives (0, 0, 8). A non-digit character makes Integer.parseInt
						// throw.
						int index1 = -1, index2 = -1, index3 = c.length - 1;
						if (c.length > 1)
							index2 = c.length - 2;
						if (c.length > 2)
							index1 = c.length - 3;
						startWheel(index1 == -1 ? 0 : Integer.parseInt(c[index1] + ""), index2 == -1 ? 0 : Integer.parseInt(c[index2] + ""), index3 == -1 ? 0 : Integer.parseInt(c[index3] + ""));
					} else {
						startWheel(10, 11, 10);
					}
				} else {
					// Items 12, 13 and 14 are shown when the first entry's flag is not "1" or
					// "true".
					startWheel(12, 13, 14);
				}
				soundPool.stop(soundId_2);
				showShakeResultDialog(bean1);
				soundPool.play(soundId_3, 1, 1, 0, 0, 1);
				return;
			}
		}
		// Reached when validation fails or the list is null or empty. The wheels return to their
		// starting items.
		startWheel(10, 11, 10);
		soundPool.stop(soundId_2);
		if (!TextUtils.isEmpty(str) && !"success".equals(str)) {
			bean = new ShakeBean();
			bean.setUn_start_desc(str);
		}
		showShakeResultDialog(bean);
		soundPool.play(soundId_3, 1, 1, 0, 0, 1);
	}

	private void showShakeResultDialog(ShakeBean bean) {
		// Returns without showing anything when the fragment is stopped or the activity is
		// finishing.
		if (!isActive)
			return;
		if (getActivity().isFinishing())
			return;
		// A null bean becomes one whose only text is the default un-start description.
		if (bean == null) {
			bean = new ShakeBean();
			bean.setUn_start_desc("活动暂未开放");
		}
		// One Dialog is reused across results, but a new content view is inflated each call. The
		// text and icon fields are rebound to that new view, so a hidden tip does not carry over.
		if (mResultDialog == null) {
			mResultDialog = new Dialog(mContext, R.style.shakeResultDialog);
		}

		View mResultView = LayoutInflater.from(mContext).inflate(R.layout.shake_result_layout, null);
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams((int) (Variable.WIDTH * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
		mResultDialog.setContentView(mResultView, p);
		Window w = mResultDialog.getWindow();
		w.setGravity(Gravity.CENTER);
		w.setWindowAnimations(R.style.AnimTopIn);

		mShakeTip = (TextView) mResultView.findViewById(R.id.shake_result_tip);
		mBrief1 = (TextView) mResultView.findViewById(R.id.shake_result_brief);
		mScores = (TextView) mResultView.findViewById(R.id.shake_result_score);
		mScoresType = (TextView) mResultView.findViewById(R.id.shake_result_type);
		mOkBtn = (TextView) mResultView.findViewById(R.id.shake_result_button);
		mIcon = (ImageView) mResultView.findViewById(R.id.shake_result_icon);

		// The strings "1" and "true" select the score layout here. Anything else shows the
		// un-start description and tip.
		if (TextUtils.equals(bean.getStart_flag(), "1") || TextUtils.equals(bean.getStart_flag(), "true")) {
			mScoresType.setText(bean.getScore_type());
			mScores.setText(bean.getScores());
			mBrief1.setText(bean.getSense_desc());
			mShakeTip.setText(bean.getSense_tip());
			if (!TextUtils.isEmpty(bean.getSense_icon())) {
				// The icon is requested at 0.8 of screen width minus 20 by 0.32 of screen width.
				// At width 1080, that is 844 by 345.
				loader.displayImage(Util.getImageUrlByWidthHeight(bean.getSense_icon(), (int) (Variable.WIDTH * 0.8 - 20), (int) (Variable.WIDTH * 0.32)), mIcon, options);
			}
		} else {
			mBrief1.setText(bean.getUn_start_desc());
			if (!TextUtils.isEmpty(bean.getUn_start_tip())) {
				mShakeTip.setText(bean.getUn_start_tip());
			} else {
				mShakeTip.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(bean.getUn_start_icon())) {
				loader.displayImage(Util.getImageUrlByWidthHeight(bean.getUn_start_icon(), (int) (Variable.WIDTH * 0.8 - 20), (int) (Variable.WIDTH * 0.32)), mIcon, options);
			}
		}
		mOkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The OK button is what re-enables shakes after a result.
				mResultDialog.dismiss();
				running = true;
			}
		});
		Handler mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				mResultDialog.show();
			};
		};
		// The dialog appears 400 ms after it is built.
		mHandler.sendEmptyMessageDelayed(0, 400);
	}

	private void setListData(final List<ShakeBean> list) {
		// 设置电视/频道标头
		mTvName.setText(list.get(0).getName());
		mBCName.setText(list.get(1).getName());
		// 设置当前标题
		if (null != list.get(0).getSubList() && list.get(0).getSubList().size() > 0) {
			currentChannel = list.get(0).getSubList().get(0).getName();
			if (!TextUtils.isEmpty(currentChannel)) {
				current_channel_text.setText("当前频道：  " + currentChannel);
			}

			currentId = list.get(0).getSubList().get(0).getId();
			tvcurrentPosition = 0;
			bccurrentPosition = -1;
		}

		final TVListAdapter adapter = new TVListAdapter();
		adapter.setList(list.get(0).getSubList());
		mTvList.setAdapter(adapter);

		final BCListAdapter adapter1 = new BCListAdapter();
		adapter1.setList(list.get(1).getSubList());
		mBCList.setAdapter(adapter1);

		Handler mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				viewAnimIn();
			};
		};
		// The panel slides in 2500 ms after the lists are filled.
		mHandler.sendEmptyMessageDelayed(0, 2500);

		mTvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShakeChannelBean bean = list.get(0).getSubList().get(position);
				currentChannel = bean.getName();
				currentId = bean.getId();
				current_channel_text.setText("当前频道：  " + bean.getName());
				channel_img.setImageResource(R.drawable.shake_more);
				tvcurrentPosition = position;
				bccurrentPosition = -1;
				// Both adapters are refreshed so that the old highlight clears in one list and the
				// new one appears in the other.
				adapter1.notifyDataSetChanged();
				adapter.notifyDataSetChanged();
				viewAnimOut();
			}
		});

		mBCList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShakeChannelBean bean = list.get(1).getSubList().get(position);
				currentChannel = bean.getName();
				currentId = bean.getId();
				current_channel_text.setText("当前频道：  " + bean.getName());
				channel_img.setImageResource(R.drawable.shake_more);
				bccurrentPosition = position;
				tvcurrentPosition = -1;
				adapter1.notifyDataSetChanged();
				adapter.notifyDataSetChanged();
				viewAnimOut();
			}
		});
	}

	private void viewAnimIn() {
		// The visibility is set before the animation starts, so the state checks elsewhere see the
		// new value at once.
		view.setVisibility(View.VISIBLE);
		view.startAnimation(topInAnimation);
	}

	private void viewAnimOut() {
		view.setVisibility(View.GONE);
		view.startAnimation(bottomOutAnimation);
	}

	@SuppressLint("NewApi")
	private void initSound() {
		// 第一个参数为允许同时播放的最大音频流数量，第二个参数为音频流类型，第三个为采样转换质量
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		// 第一个参数为上下文，第二个参数为音频文件的资源id，第三个为优先级
		soundId_1 = soundPool.load(mContext, R.raw.shake_sound_1, 1);
		soundId_2 = soundPool.load(mContext, R.raw.shake_sound_2, 1);
		soundId_3 = soundPool.load(mContext, R.raw.shake_sound_3, 1);
		// This fires for each sample whose load completes, and each time it plays soundId_1.
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
				soundPool.play(soundId_1, 1, 1, 0, 0, 1);
			}
		});
	}

	private void initWheel(WheelView wheel, int i) {
		// The wheels are cyclic and disabled, so only the code can move them, and they show two
		// items at a time.
		wheel.setViewAdapter(new SlotMachineAdapter(mContext));
		wheel.setCurrentItem(i);
		wheel.setCyclic(true);
		wheel.setEnabled(false);
		wheel.setVisibleItems(2);
	}

	private void startWheel(int w1, int w2, int w3) {
		// Jumps each wheel directly to its item, in the order wheel 3, 2, 1.
		wheel_3.setCurrentItem(w3);
		wheel_2.setCurrentItem(w2);
		wheel_1.setCurrentItem(w1);
	}

	@Override
	public void onDestroy() {
		// The dialog is dismissed and dropped before super.onDestroy. The listener and light
		// animation are stopped after it.
		if (mResultDialog != null) {
			mResultDialog.dismiss();
			mResultDialog = null;
		}
		super.onDestroy();
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
		if (animation != null) {
			animation.stop();
		}
	}

	/**
	 * isActive is false between onStop and onResume. onShake and showShakeResultDialog do nothing
	 * in that time.
	 */
	private boolean isActive = true;

	@Override
	public void onStop() {
		super.onStop();
		isActive = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		isActive = true;
		// The shake listener is restarted on each resume. onStop does not stop it but only clears
		// isActive.
		mShakeListener.start();
	}

	/**
	 * ViewHolder is shared by both adapters and caches the row's name view in the row's tag.
	 */
	class ViewHolder {
		TextView mName;
	}

	private class TVListAdapter extends BaseAdapter {
		private List<ShakeChannelBean> list;

		private void setList(List<ShakeChannelBean> list) {
			this.list = list;
			notifyDataSetChanged();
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
			// Channel ids are parsed as long, so a non-numeric id throws NumberFormatException.
			return Long.parseLong(list.get(position).getId());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			ShakeChannelBean bean = list.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.shake_channel_list_item, null);
				holder = new ViewHolder();
				holder.mName = (TextView) convertView.findViewById(R.id.shake_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mName.setText(bean.getName());

			// The row matching tvcurrentPosition gets the main scheme colour. Every other row,
			// including every row when the index is -1, is black.
			if (tvcurrentPosition == position) {
				holder.mName.setTextColor(ConfigureUtils.colorScheme_main);
			} else {
				holder.mName.setTextColor(Color.BLACK);
			}
			return convertView;
		}
	}

	private class BCListAdapter extends BaseAdapter {
		private List<ShakeChannelBean> list;

		private void setList(List<ShakeChannelBean> list) {
			this.list = list;
			notifyDataSetChanged();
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
			return Long.parseLong(list.get(position).getId());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			ShakeChannelBean bean = list.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.shake_channel_list_item, null);
				holder = new ViewHolder();
				holder.mName = (TextView) convertView.findViewById(R.id.shake_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mName.setText(bean.getName());
			// Same highlight rule as the TV list, using bccurrentPosition.
			if (bccurrentPosition == position) {
				holder.mName.setTextColor(ConfigureUtils.colorScheme_main);
			} else {
				holder.mName.setTextColor(Color.BLACK);
			}
			return convertView;
		}
	}
}
