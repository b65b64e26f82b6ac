/*
 * Shows the detail page for one discounted product, either from the public product feed or, when
 * the launching bundle carries a non-empty state, as one of the user's own orders with buyer
 * details. onCreate binds views and listeners, then calls getProductData or getMyCheapsData. Both
 * handlers parse the first JSON object of the response into the shared String fields, fill the
 * media area through loadVideoUrl or setPhotos according to show_type, and set up the footer
 * buttons. The order and comment actions read those same fields, which stay empty strings until a
 * response arrives. Orientation changes switch the video between an inline and a full-screen
 * layout, and the inner MyCount timer shows a minutes:seconds countdown for offers that start
 * within the hour.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.factory.adapter.MyPagerAdapter;
import com.zenbefen.android.factory.base.BaseActivity;
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.callback.ILoginCallBack;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.factory.ui.views.MyVideoView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataConvertUtil;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.VideoViewLayout;
import com.zenbefen.android.factory.widget.MMAlert;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the video layout's listener in getViews. The overridden fullScreen, back,
 * share, comment and loadVideoUrl methods near the end are the callbacks of that listener.
 */
public class BuyBenefitsDetailActivity extends BaseSimpleActivity implements VideoViewLayout.VideoLayoutListener {

	private ScrollView mScrollView;
	private LinearLayout mFooter;
	private LinearLayout mGoodsLayout;
	private LinearLayout mInformationLayout;
	private LinearLayout mBriefLayout;
	private LinearLayout mPolicyLayout;
	private LinearLayout mCountDownLayout;
	private TextView mFooterLeftBtn;
	private TextView mFooterRightBtn;
	private TextView mFooterLongBtn;
	private TextView mTitle;
	private TextView mTime;
	private TextView mSales;
	private TextView mMarketPrice;
	private TextView mFreight;
	private TextView mPreferentialPrice;
	private TextView mCountDown;
	private TextView mInformationName;
	private TextView mInformationTel;
	private TextView mInformationAddress;
	private TextView mBrief;
	private TextView mPolicy;
	private View mFooterCenter;
	private View mFooterLine;
	private View mFooterLayout;

	private RelativeLayout mMediaPhoto;
	private ViewPager mViewPager;
	private TextView mPagerIndex;

	private VideoViewLayout mVideoViewLayout;
	private MyVideoView mVideoView;
	/**
	 * Image URLs for the pager. The response handlers build this list for show types other than
	 * "1" and "2", and setPhotos and the page-change listener both draw one dot per entry.
	 */
	private ArrayList<String> imgs;
	/**
	 * Item id from the launching bundle. It is sent with both detail requests and passed to the
	 * order screen and the comment screen.
	 */
	private String id = "";
	/**
	 * A non-empty value means the page shows the user's own order through getMyCheapsData. An
	 * empty value means the public detail through getProductData. The same test chooses the
	 * request at start and on retry.
	 */
	private String state = "";
	private String title = "";
	private String start_time = "";
	private String end_time = "";
	private String sales = "";
	private String market_price = "";
	private String freight = "";
	private String preferential_price = "";
	/**
	 * Offer start as epoch seconds, unlike the display strings start_time and end_time. It is
	 * multiplied by 1000 before being used as milliseconds for the date label and the countdown.
	 */
	private String start_time2 = "";
	private String brief = "";
	private String policy = "";
	/**
	 * "1" means active and "2" means expired. Any other value is treated as upcoming.
	 * getProductData uses this to choose the footer and price layout.
	 */
	private String cheap_state = "";
	/**
	 * "1" selects the live stream, "2" the recorded video and "3" the picture gallery. Any other
	 * value shows the single image from img_info.
	 */
	private String show_type = "";
	private String video_url = "";
	/**
	 * Stream URL taken from live_info. It stays empty when that object is missing, and
	 * loadVideoUrl then skips playback.
	 */
	private String live_url = "";

	private String need_address = "";
	private String need_email = "";
	private String prod_url = "";
	private String amount = "";
	private String id_limit = "";
	private String name = "";
	private String tel = "";
	private String address = "";
	private final int MENU_COMMENTS = 4;

	/**
	 * Phone numbers from the contract_way array. The field stays null until a response with that
	 * array is parsed, and until then the call button does nothing.
	 */
	private String[] tels;
	/**
	 * Created only for upcoming offers that start less than an hour from when the response is
	 * handled.
	 */
	private MyCount mCount;
	/**
	 * Ensures MyCount.onFinish reloads the product only the first time it fires, even if the
	 * reload starts another countdown.
	 */
	private boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar.setActionView(R.drawable.nav_back_selector);

		actionBar.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "navBarBackground", "#ffffff"));
		// Sets the background alpha after the color is applied, so the translucency is kept on the
		// configured navigation color.
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "moduleNavTitleColor", "#ffffff"));
		actionBar.addMenu(MENU_COMMENTS, R.drawable.comment_selector);

		View content = getLayoutInflater().inflate(R.layout.huigou_detail, null);
		// The layout is inflated first so that its background color from module_data can be set on
		// the root view.
		setContentView(content);
		content.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/listBackground", "#ffffff"));

		getViews();
		setListeners();
		// Stops any running AudioService so that its playback does not overlap this page's video.
		stopService(new Intent(BuyBenefitsDetailActivity.this, AudioService.class));
		id = bundle.getString("id");
		state = bundle.getString("state");
		// No state means a public product: the buyer-information block is hidden. Otherwise the
		// block starts visible, and getMyCheapsData hides it again when name, phone and address
		// are all empty.
		if (TextUtils.isEmpty(state)) {
			mInformationLayout.setVisibility(View.GONE);
			getProductData();
		} else {
			mInformationLayout.setVisibility(View.VISIBLE);
			actionBar.setTitle("我的优惠");
			getMyCheapsData();
		}
	}

	@Override
	public void onMenuClick(int mid, View view) {
		// Menu id -2 closes the page. MENU_COMMENTS, added in onCreate, opens the comment screen
		// with the same bundle that comment() builds.
		switch (mid) {
		case -2:
			finish();
			break;
		case MENU_COMMENTS:
			Bundle bundle = new Bundle();
			bundle.putString("cmid", id);
			bundle.putString("content_title", title);
			bundle.putString("mod_uniqueid", "cheapbuy");
			bundle.putString("app_uniqueid", "cheapbuy");
			Go2Util.goToComment(this.mContext, this.sign, false, bundle);
			break;

		}
	}

	private void getViews() {
		initBaseViews();
		mScrollView = (ScrollView) findViewById(R.id.huigou_detail_layout);
		mFooter = (LinearLayout) findViewById(R.id.huigou_detail_footer);
		mGoodsLayout = (LinearLayout) findViewById(R.id.huigou_detail_goods_layout);
		mInformationLayout = (LinearLayout) findViewById(R.id.huigou_detail_information_layout);
		mBriefLayout = (LinearLayout) findViewById(R.id.huigou_detail_brief_layout);
		mPolicyLayout = (LinearLayout) findViewById(R.id.huigou_detail_policy_layout);
		mCountDownLayout = (LinearLayout) findViewById(R.id.huigou_detail_count_down_layout);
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

		mVideoViewLayout = (VideoViewLayout) findViewById(R.id.huigou_detail_video_layout);
		// The video view is taken from the layout here so that setListeners and loadVideoUrl can
		// use it. Because getViews runs before any response, the program name set below is still
		// an empty title.
		mVideoViewLayout.checkNetWork();
		mVideoView = mVideoViewLayout.getVideoView();
		mVideoViewLayout.onOrientationPortrait();
		mVideoViewLayout.setProgramName(title);
		mVideoViewLayout.setShareBtnVisibility(false);
		mVideoViewLayout.setAdLayoutVisibility(false);
		mVideoViewLayout.setOnVideoLayoutListener(this);

		mMediaPhoto = (RelativeLayout) findViewById(R.id.huigou_detail_photo_layout);
		mViewPager = (ViewPager) mMediaPhoto.findViewById(R.id.huigou_detail_photo_pager);
		// The photo area is sized to a 4:3 ratio from the screen width. For example, a WIDTH of
		// 1080 gives a height of 810, the same height the video gets in portrait.
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(Variable.WIDTH, (int) (Variable.WIDTH * 0.75));
		mMediaPhoto.setLayoutParams(lp2);
		mPagerIndex = (TextView) mMediaPhoto.findViewById(R.id.huigou_detail_photo_pager_index);
	}

	private void setListeners() {
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the failure view and shows the loading view again before the request is
				// reissued.
				mLoadingFailureLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
				// retry the same request that onCreate chose
				if (TextUtils.isEmpty(state)) {
					getProductData();
				} else {
					getMyCheapsData();
				}
			}
		});
		mFooterLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a user token, the order button sends the user to log in instead. The
				// callback stored in the global slot runs after login, plays a slide animation on
				// the given activity and then calls clearLoginCallBack.
				if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
					showToast("您尚未登录，请先登录", 100);
					Variable.LOGIIN_CALLBACK = new ILoginCallBack() {

						@Override
						public void loginCallBack(Context mContext) {
							((BaseActivity) mContext).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
							ILoginCallBack.clearLoginCallBack();
						}
					};
					Go2Util.goLoginActivity(mContext, sign);
				} else {
					// Passes every parsed product field to the submit screen, so the button is
					// only meaningful after a detail response has filled them. The expired and
					// ordered states call setClickable(false) after this listener is attached,
					// which stops taps from reaching it.
					Bundle bundle = new Bundle();
					bundle.putString("id", id);
					bundle.putString("need_address", need_address);
					bundle.putString("need_email", need_email);
					bundle.putString("prod_url", prod_url);
					bundle.putString("title", title);
					bundle.putString("start_time", start_time);
					bundle.putString("end_time", end_time);
					bundle.putString("sales", sales);
					bundle.putString("amount", amount);
					bundle.putString("freight", freight);
					bundle.putString("market_price", market_price);
					bundle.putString("preferential_price", preferential_price);
					bundle.putString("id_limit", id_limit);
					Go2Util.goTo(mContext, Go2Util.join(sign, "BuyBenefitsSubmit", null), "", "", bundle);
				}
			}
		});
		mFooterRightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows a picker only when at least one number was parsed. The chosen index is
				// checked against the array before a dial intent is started for that number.
				if (tels != null && tels.length >= 1) {
					MMAlert.showAlert(mContext, "选择电话", tels, null, new MMAlert.OnAlertSelectId() {

						@Override
						public void onClick(int id) {
							// Ignores any selected index at or beyond the array length, so only
							// real entries are dialled.
							if (id < tels.length) {
								Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + tels[id]));
								startActivity(intent);
							}
						}
					});
				}
			}
		});
		// Clears the inherited mCanL2R flag whenever the video is touched. Returning false still
		// passes the touch on to the video view. Portrait mode sets the flag back to true.
		mVideoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mCanL2R = false;
				return false;
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onPageSelected(int positon) {
				// Rebuilds the dot row with the selected page highlighted, matching what setPhotos
				// draws at first. imgs is non-null here because the pager only gets an adapter
				// when setPhotos has a non-empty list.
				StringBuilder dot = new StringBuilder();
				for (int i = 0, size = imgs.size(); i < size; i++) {
					if (positon == i) {
						dot.append("<font color='" + "#3B9AC6" + "'+>● </font>");
					} else {
						dot.append("<font color='" + "#cccccc" + "'+>● </font>");
					}
				}
				mPagerIndex.setText(Html.fromHtml(dot.toString()));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	private void getProductData() {
		// The item id is appended as a query parameter to the configured product_detail URL.
		String url = ConfigureUtils.getUrl(api_data, "product_detail") + "&id=" + id;
		// When offline, only a toast is shown; the request is still issued, and its error callback
		// then shows the retry view.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection, 100);
		}
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				mRequestLayout.setVisibility(View.GONE);
				mScrollView.setVisibility(View.VISIBLE);
				// An empty body hides the loading view but leaves the detail fields and views
				// unfilled.
				if (!TextUtils.isEmpty(response)) {
					try {
						JSONArray array = new JSONArray(response);
						// Only the first element of the response array is read.
						JSONObject object = array.getJSONObject(0);
						title = JsonUtil.parseJsonBykey(object, "title");
						brief = JsonUtil.parseJsonBykey(object, "brief");
						start_time = JsonUtil.parseJsonBykey(object, "start_time");
						end_time = JsonUtil.parseJsonBykey(object, "end_time");
						start_time2 = JsonUtil.parseJsonBykey(object, "start_time2");
						sales = JsonUtil.parseJsonBykey(object, "sale_num");
						market_price = JsonUtil.parseJsonBykey(object, "list_price");
						preferential_price = JsonUtil.parseJsonBykey(object, "youhui_price");
						freight = JsonUtil.parseJsonBykey(object, "fare");
						policy = JsonUtil.parseJsonBykey(object, "cheap_policy");
						cheap_state = JsonUtil.parseJsonBykey(object, "cheap_state");
						show_type = JsonUtil.parseJsonBykey(object, "show_type");
						need_address = JsonUtil.parseJsonBykey(object, "need_address");
						need_email = JsonUtil.parseJsonBykey(object, "need_email");
						prod_url = JsonUtil.parseJsonBykey(object, "prod_url");
						amount = JsonUtil.parseJsonBykey(object, "amount");
						id_limit = JsonUtil.parseJsonBykey(object, "id_limit");
						Log.d("wuxi", "show_type = " + show_type);
						// A missing or malformed contract_way is ignored, and tels keeps its
						// previous value.
						try {
							JSONArray array2 = object.getJSONArray("contract_way");
							tels = new String[array2.length()];
							for (int i = 0, len = array2.length(); i < len; i++) {
								tels[i] = array2.getString(i);
							}
						} catch (Exception e) {}
						if (TextUtils.equals(show_type, "1")) {
							mMediaPhoto.setVisibility(View.GONE);
							mVideoViewLayout.setVisibility(View.VISIBLE);
							try {
								JSONObject object2 = object.getJSONObject("live_info");
								live_url = JsonUtil.parseJsonBykey(object2, "live_m3u8");
								// Any URL containing "1935" has the substring ":1935" removed
								// before playback.
								if (live_url.contains("1935")) {
									live_url = live_url.replace(":1935", "");
								}
							} catch (Exception e) {}
							loadVideoUrl(live_url);
						} else if (TextUtils.equals(show_type, "2")) {
							mMediaPhoto.setVisibility(View.GONE);
							mVideoViewLayout.setVisibility(View.VISIBLE);
							try {
								JSONObject object2 = object.getJSONObject("video_info");
								video_url = JsonUtil.parseJsonBykey(object2, "video_url_m3u8");
							} catch (Exception e) {}
							loadVideoUrl(video_url);
						} else if (TextUtils.equals(show_type, "3")) {
							mVideoViewLayout.setVisibility(View.GONE);
							mMediaPhoto.setVisibility(View.VISIBLE);
							try {
								JSONArray array2 = object.getJSONArray("pic_info");
								imgs = new ArrayList<String>();
								for (int i = 0, len = array2.length(); i < len; i++) {
									JSONObject object2 = array2.getJSONObject(i);
									// Each picture URL is built by joining host, dir, filepath and
									// filename with nothing between them. If pic_info is missing,
									// imgs keeps its previous value and setPhotos hides the photo
									// area when that value is null or empty.
									String img_url = JsonUtil.parseJsonBykey(object2, "host") + JsonUtil.parseJsonBykey(object2, "dir") + JsonUtil.parseJsonBykey(object2, "filepath") + JsonUtil.parseJsonBykey(object2, "filename");
									imgs.add(img_url);
								}
							} catch (Exception e) {}
							setPhotos();
						} else {
							mVideoViewLayout.setVisibility(View.GONE);
							mMediaPhoto.setVisibility(View.VISIBLE);
							// The list is reset before img_info is read, so a missing image object
							// leaves the list empty and setPhotos hides the photo area.
							imgs = new ArrayList<String>();
							try {
								JSONObject object3 = object.getJSONObject("img_info");
								String img_url = JsonUtil.parseJsonBykey(object3, "host") + JsonUtil.parseJsonBykey(object3, "dir") + JsonUtil.parseJsonBykey(object3, "filepath") + JsonUtil.parseJsonBykey(object3, "filename");
								imgs.add(img_url);
							} catch (Exception e) {}
							setPhotos();
						}
						// An active offer enables the order button and shows sales, prices and
						// freight, with the market price struck through.
						if (TextUtils.equals(cheap_state, "1")) {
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
						} else if (TextUtils.equals(cheap_state, "2")) {
							actionBar.setTitle("优惠过期");
							mFooterLongBtn.setVisibility(View.GONE);
							mFooterCenter.setVisibility(View.VISIBLE);
							mFooterLeftBtn.setVisibility(View.VISIBLE);
							mFooterRightBtn.setVisibility(View.VISIBLE);
							// An expired offer keeps the same layout, but the order button is made
							// unclickable and greyed out.
							mFooterLeftBtn.setClickable(false);
							mFooterLeftBtn.setBackgroundResource(R.drawable.buybenefits_button_3_2x);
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
						} else {
							// An upcoming offer replaces both buttons with one long label showing
							// the start time, and hides the price rows in favour of the countdown.
							actionBar.setTitle("优惠预告");
							mFooterCenter.setVisibility(View.GONE);
							mFooterLeftBtn.setVisibility(View.GONE);
							mFooterRightBtn.setVisibility(View.GONE);
							mFooterLongBtn.setClickable(false);
							mFooterLongBtn.setVisibility(View.VISIBLE);
							SimpleDateFormat format1 = new SimpleDateFormat("MM月dd日  HH:mm");
							// start_time2 is parsed here, so a non-numeric value throws
							// NumberFormatException. That jumps to the handler below and skips the
							// brief, policy, title and time setup.
							String dateStr = format1.format(new Date((Long.parseLong(start_time2) * 1000)));
							mFooterLongBtn.setText(dateStr + " 开始");
							mSales.setVisibility(View.GONE);
							mMarketPrice.setVisibility(View.GONE);
							mFreight.setVisibility(View.GONE);
							mPreferentialPrice.setVisibility(View.GONE);
							mMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							mCountDownLayout.setVisibility(View.VISIBLE);
							// Milliseconds until the start. For example, 30 minutes ahead gives
							// 1800000, which is below 3600000, so a ticking countdown starts. A
							// start time already in the past gives a negative value and takes the
							// same branch.
							long skipTime = Long.parseLong(start_time2) * 1000 - System.currentTimeMillis();
							// under an hour left: show a live mm:ss countdown
							if (skipTime < 60 * 60 * 1000) {
								mCountDown.setTextColor(Color.parseColor("#ffffff"));
								mCountDown.setBackgroundColor(Color.parseColor("#666666"));
								mCountDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
								mCount = new MyCount(skipTime, 1000);
								mCount.start();
							} else {
								mCountDown.setTextColor(Color.parseColor("#FF5728"));
								mCountDown.setBackgroundColor(Color.parseColor("#00000000"));
								mCountDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
								// Two hours or more ahead shows a static label from
								// DataConvertUtil instead of a ticking timer, so the page does not
								// update until it reloads.
								mCountDown.setText("还有" + DataConvertUtil.getRefrshTime(Long.parseLong(start_time2) * 1000));
							}
						}
						// The brief and policy sections collapse when their text is empty.
						if (TextUtils.isEmpty(brief)) {
							mBriefLayout.setVisibility(View.GONE);
						} else {
							mBriefLayout.setVisibility(View.VISIBLE);
						}
						if (TextUtils.isEmpty(policy)) {
							mPolicyLayout.setVisibility(View.GONE);
						} else {
							mPolicyLayout.setVisibility(View.VISIBLE);
						}
						mTitle.setText(title);
						mBrief.setText(brief);
						mPolicy.setText(policy);
						// The offer period is rendered as a grey label followed by "start~end" in
						// blue.
						StringBuilder string = new StringBuilder();
						string.append("<font color='" + "#999999" + "'>").append("优惠时间：").append("</font>").append("<font color='" + "#3b9ac6" + "'>").append(start_time + "~" + end_time).append("</font>");
						mTime.setText(Html.fromHtml(string.toString()));
					} catch (JSONException e) {
						Log.d("wuxi", "e = " + e);
					} catch (NumberFormatException e) {
						Log.d("wuxi", "e = " + e);
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String response) {
				mRequestLayout.setVisibility(View.GONE);
				// The offline toast was already shown before the request, so this toast appears
				// only when a connection exists. The failure view is shown either way, and tapping
				// it retries.
				if (Util.isConnected()) {
					showToast(R.string.error_connection, 100);
				}
				mLoadingFailureLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	private void getMyCheapsData() {
		// Unlike the product request, this one also sends the user token, so it depends on
		// Variable.SETTING_USER_TOKEN being set.
		String url = ConfigureUtils.getUrl(api_data, "my_cheap_detail") + "&id=" + id + "&access_token=" + Variable.SETTING_USER_TOKEN;
		if (!Util.isConnected()) {
			showToast(R.string.no_connection, 100);
		}
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				mRequestLayout.setVisibility(View.GONE);
				mScrollView.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(response)) {
					try {
						JSONArray array = new JSONArray(response);
						JSONObject object = array.getJSONObject(0);
						title = JsonUtil.parseJsonBykey(object, "title");
						brief = JsonUtil.parseJsonBykey(object, "brief");
						start_time = JsonUtil.parseJsonBykey(object, "start_time");
						end_time = JsonUtil.parseJsonBykey(object, "end_time");
						start_time2 = JsonUtil.parseJsonBykey(object, "start_time2");
						sales = JsonUtil.parseJsonBykey(object, "sale_num");
						market_price = JsonUtil.parseJsonBykey(object, "list_price");
						preferential_price = JsonUtil.parseJsonBykey(object, "youhui_price");
						freight = JsonUtil.parseJsonBykey(object, "fare");
						policy = JsonUtil.parseJsonBykey(object, "cheap_policy");
						cheap_state = JsonUtil.parseJsonBykey(object, "cheap_state");
						show_type = JsonUtil.parseJsonBykey(object, "show_type");
						need_address = JsonUtil.parseJsonBykey(object, "need_address");
						need_email = JsonUtil.parseJsonBykey(object, "need_email");
						prod_url = JsonUtil.parseJsonBykey(object, "prod_url");
						amount = JsonUtil.parseJsonBykey(object, "amount");
						id_limit = JsonUtil.parseJsonBykey(object, "id_limit");
						Log.d("wuxi", "show_type = " + show_type);
						// Buyer details come from order_info. If that object is missing, name, tel
						// and address keep their earlier values, which are empty strings on first
						// load.
						try {
							JSONObject object3 = object.getJSONObject("order_info");
							name = JsonUtil.parseJsonBykey(object3, "custom_name");
							tel = JsonUtil.parseJsonBykey(object3, "phone");
							address = JsonUtil.parseJsonBykey(object3, "address");
						} catch (Exception e) {}
						try {
							JSONArray array2 = object.getJSONArray("contract_way");
							tels = new String[array2.length()];
							for (int i = 0, len = array2.length(); i < len; i++) {
								tels[i] = array2.getString(i);
							}
						} catch (Exception e) {}
						if (TextUtils.equals(show_type, "1")) {
							mMediaPhoto.setVisibility(View.GONE);
							mVideoViewLayout.setVisibility(View.VISIBLE);
							try {
								JSONObject object2 = object.getJSONObject("live_info");
								live_url = JsonUtil.parseJsonBykey(object2, "live_m3u8");
								if (live_url.contains("1935")) {
									live_url = live_url.replace(":1935", "");
								}
							} catch (Exception e) {}
							loadVideoUrl(live_url);
						} else if (TextUtils.equals(show_type, "2")) {
							mMediaPhoto.setVisibility(View.GONE);
							mVideoViewLayout.setVisibility(View.VISIBLE);
							try {
								JSONObject object2 = object.getJSONObject("video_info");
								video_url = JsonUtil.parseJsonBykey(object2, "video_url_m3u8");
							} catch (Exception e) {}
							loadVideoUrl(video_url);
						} else if (TextUtils.equals(show_type, "3")) {
							mVideoViewLayout.setVisibility(View.GONE);
							mMediaPhoto.setVisibility(View.VISIBLE);
							try {
								JSONArray array2 = object.getJSONArray("pic_info");
								imgs = new ArrayList<String>();
								for (int i = 0, len = array2.length(); i < len; i++) {
									JSONObject object2 = array2.getJSONObject(i);
									String img_url = JsonUtil.parseJsonBykey(object2, "host") + JsonUtil.parseJsonBykey(object2, "dir") + JsonUtil.parseJsonBykey(object2, "filepath") + JsonUtil.parseJsonBykey(object2, "filename");
									imgs.add(img_url);
								}
							} catch (Exception e) {}
							setPhotos();
						} else {
							mVideoViewLayout.setVisibility(View.GONE);
							mMediaPhoto.setVisibility(View.VISIBLE);
							imgs = new ArrayList<String>();
							try {
								JSONObject object3 = object.getJSONObject("img_info");
								String img_url = JsonUtil.parseJsonBykey(object3, "host") + JsonUtil.parseJsonBykey(object3, "dir") + JsonUtil.parseJsonBykey(object3, "filepath") + JsonUtil.parseJsonBykey(object3, "filename");
								imgs.add(img_url);
							} catch (Exception e) {}
							setPhotos();
						}
						// An order always gets the disabled "ordered" footer and shows all price
						// rows, whatever its cheap_state. No countdown is started here.
						mFooterLongBtn.setVisibility(View.GONE);
						mFooterCenter.setVisibility(View.VISIBLE);
						mFooterLeftBtn.setVisibility(View.VISIBLE);
						mFooterRightBtn.setVisibility(View.VISIBLE);
						mFooterLeftBtn.setClickable(false);
						mFooterLeftBtn.setBackgroundResource(R.drawable.buybenefits_button_3_2x);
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
						if (TextUtils.isEmpty(brief)) {
							mBriefLayout.setVisibility(View.GONE);
						} else {
							mBriefLayout.setVisibility(View.VISIBLE);
						}
						if (TextUtils.isEmpty(policy)) {
							mPolicyLayout.setVisibility(View.GONE);
						} else {
							mPolicyLayout.setVisibility(View.VISIBLE);
						}
						mTitle.setText(title);
						mBrief.setText(brief);
						mPolicy.setText(policy);
						StringBuilder string = new StringBuilder();
						string.append("<font color='" + "#999999" + "'>").append("优惠时间：").append("</font>").append("<font color='" + "#3b9ac6" + "'>").append(start_time + "~" + end_time).append("</font>");
						mTime.setText(Html.fromHtml(string.toString()));
						if (!TextUtils.isEmpty(name)) {
							StringBuilder string2 = new StringBuilder();
							string2.append("<font color='" + "#999999" + "'>").append("姓名：").append("</font>").append("<font color='" + "#333333" + "'>").append(name).append("</font>");
							mInformationName.setText(Html.fromHtml(string2.toString()));
							mInformationName.setVisibility(View.VISIBLE);
						} else {
							mInformationName.setVisibility(View.GONE);
						}
						if (!TextUtils.isEmpty(tel)) {
							StringBuilder string3 = new StringBuilder();
							string3.append("<font color='" + "#999999" + "'>").append("电话：").append("</font>").append("<font color='" + "#333333" + "'>").append(tel).append("</font>");
							mInformationTel.setText(Html.fromHtml(string3.toString()));
							mInformationTel.setVisibility(View.VISIBLE);
						} else {
							mInformationTel.setVisibility(View.GONE);
						}
						if (!TextUtils.isEmpty(address)) {
							StringBuilder string3 = new StringBuilder();
							string3.append("<font color='" + "#999999" + "'>").append("地址：").append("</font>").append("<font color='" + "#333333" + "'>").append(address).append("</font>");
							mInformationAddress.setText(Html.fromHtml(string3.toString()));
							mInformationAddress.setVisibility(View.VISIBLE);
						} else {
							mInformationAddress.setVisibility(View.GONE);
						}
						// The information block is hidden only when all three buyer fields are
						// empty. Otherwise it stays visible as set in onCreate, showing just the
						// non-empty rows.
						if (TextUtils.isEmpty(name) && TextUtils.isEmpty(tel) && TextUtils.isEmpty(address)) {
							mInformationLayout.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						Log.d("wuxi", "e = " + e);
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String response) {
				mRequestLayout.setVisibility(View.GONE);
				if (Util.isConnected()) {
					showToast(R.string.error_connection, 100);
				}
				mLoadingFailureLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	private void setPhotos() {
		// A null or empty list hides the whole photo area and leaves the pager unchanged.
		if (imgs != null && imgs.size() > 0) {
			ArrayList<View> views = new ArrayList<View>();
			StringBuilder dot = new StringBuilder();
			// Creates one center-cropped ImageView per URL and builds the dot row in the same
			// pass, with index 0 highlighted to match the pager's first page.
			for (int i = 0, size = imgs.size(); i < size; i++) {
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ConfigureUtils.loadingImgWithOutAnim(imgs.get(i), imageView);
				views.add(imageView);
				if (i == 0) {
					dot.append("<font color='" + "#3B9AC6" + "'+>● </font>");
				} else {
					dot.append("<font color='" + "#cccccc" + "'+>● </font>");
				}
			}
			mPagerIndex.setText(Html.fromHtml(dot.toString()));
			mViewPager.setAdapter(new MyPagerAdapter(views));
			// With a single image, the dot row is hidden because there is nothing to page through.
			if (imgs.size() > 1) {
				mPagerIndex.setVisibility(View.VISIBLE);
			} else {
				mPagerIndex.setVisibility(View.GONE);
			}
		} else {
			mMediaPhoto.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In landscape, Back returns to portrait instead of leaving the page. In portrait, it
		// finishes the activity. Back is consumed in both cases and never reaches the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		// mVideoView is set in getViews, so after onCreate this check passes. The branch follows
		// the configuration in resources rather than the config argument.
		if (null != mVideoView) {
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Landscape makes the video fill the screen: it passes Variable.HEIGHT as width
				// and Variable.WIDTH as height, hides the action bar, goods details and footer,
				// and sets the window to full screen.
				mCanL2R = false;
				mVideoViewLayout.setFull(true);
				mVideoViewLayout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.HEIGHT, Variable.WIDTH));
				mVideoViewLayout.onOrientationLandscape();
				actionBar.setVisibility(View.GONE);
				mFooter.setVisibility(View.GONE);
				mGoodsLayout.setVisibility(View.GONE);
				mFooterLayout.setVisibility(View.GONE);
				mFooterLine.setVisibility(View.GONE);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				Util.enabledSystemBarTintManager(tintManager, this, layout_2, false);
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				mCanL2R = true;
				// Portrait restores a 4:3 video area from the screen width with integer division.
				// For example, 1080 × 3 / 4 gives 810. It also shows the hidden views again and
				// clears the full-screen flag.
				mVideoViewLayout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * 3 / 4));
				mVideoViewLayout.onOrientationPortrait();
				actionBar.setVisibility(View.VISIBLE);
				mFooter.setVisibility(View.VISIBLE);
				mGoodsLayout.setVisibility(View.VISIBLE);
				mFooterLayout.setVisibility(View.VISIBLE);
				mFooterLine.setVisibility(View.VISIBLE);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				Util.enabledSystemBarTintManager(tintManager, this, layout_2, true);
			}
		}
		// The superclass is called after the layout has been switched.
		super.onConfigurationChanged(config);
	}

	@Override
	protected void left2Right() {

	}

	@Override
	protected void right2Left() {

	}

	@Override
	protected void onResume() {
		// Forwards each lifecycle step to the video layout before the superclass handles it, so
		// playback resumes, stops and is released along with the activity.
		mVideoViewLayout.onResume();
		super.onResume();
	}

	@Override
	protected void onStop() {
		mVideoViewLayout.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mVideoViewLayout.onDestroy();
		super.onDestroy();
	}

	@Override
	public void fullScreen() {
		// Only requests landscape; onConfigurationChanged handles the resulting orientation change
		// and performs the layout switch.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	public void share() {

	}

	@Override
	public void comment() {
		// Builds the same comment bundle as the MENU_COMMENTS case in onMenuClick, keyed by the
		// item id and the parsed title.
		Bundle bundle = new Bundle();
		bundle.putString("cmid", id);
		bundle.putString("content_title", title);
		bundle.putString("mod_uniqueid", "cheapbuy");
		bundle.putString("app_uniqueid", "cheapbuy");
		Go2Util.goToComment(this.mContext, this.sign, false, bundle);
	}

	@Override
	public void back() {
		// Requests portrait; onConfigurationChanged then restores the inline layout.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void loadVideoUrl(String url) {
		// An empty URL, for example when live_info or video_info was missing, is skipped.
		// Exceptions from setting the path are swallowed, so a bad URL leaves the video area as it
		// was.
		if (!TextUtils.isEmpty(url)) {
			try {
				mVideoView.setVideoPath(url);
				mVideoView.requestFocus();
				// The ad overlay is hidden unless the layout reports that an ad video is playing.
				if (!mVideoViewLayout.isPlayAdVideo()) {
					mVideoViewLayout.setAdLayoutVisibility(false);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Counts down to the offer start once a second, writing minutes and seconds to mCountDown. At
	 * the end it reloads the product, guarded by flag.
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// reload the product once when the countdown ends
			if (flag) {
				getProductData();
				flag = false;
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// time1 is total minutes and the day and hour terms are zero below one hour, so s
			// becomes the leftover seconds. For example, 754000 ms gives 754 s, time1 = 12 and s =
			// 754 − 720 = 34, shown as "12:34".
			long time1 = millisUntilFinished / (60 * 1000);
			long time = millisUntilFinished / (1000 * 60 * 60 * 24);
			long h = millisUntilFinished / (60 * 60 * 1000);
			long min = ((millisUntilFinished / (60 * 1000)) - time * 24 * 60) - h * 60;
			long s = (millisUntilFinished / 1000 - time * 24 * 60 * 60) - h * 60 * 60 - min * 60;
			DecimalFormat df = new DecimalFormat("00");
			mCountDown.setText(df.format(time1) + ":" + df.format(s));
		}
	}
}
