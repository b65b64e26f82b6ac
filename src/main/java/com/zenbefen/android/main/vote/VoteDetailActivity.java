/*
 * Shows one poll, fetched by the id passed in the Intent, lets the user pick options and submit a
 * vote, and then animates each option's share of the votes as a progress bar. onCreate reads the
 * extras, initView binds the views, and getDataFromDB loads any cached copy before getData
 * requests the poll detail. A successful response is cached, parseData fills the shared fields
 * (type, min/max, options, count), and showData2View builds radio buttons or checkboxes. postVote
 * validates the selection and vote() sends it; a valid reply reloads the poll in result mode.
 * showVoteResult builds the bars, and a Timer feeds ticks to the main-thread handler, which
 * animates them.
 */
package com.zenbefen.android.main.vote;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseActivity;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.DBDetailBean;
import com.zenbefen.android.main.bean.VoteOptionBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.MyProgressDialog;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.user.base.ILoginCallBack;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteDetailActivity extends BaseSimpleActivity implements
        View.OnClickListener {

	private ImageView mImage;// 投票图片
	private TextView mTitleTv;// 投票标题
	private TextView mDescribesTv;// 投票描述
	private TextView mTypeTv;// 投票种类（单选，多选）
	private TextView mTotalTv;// 投票总人数
	private Button mVoteBtn;// 投票按钮
	private Button mMoreBtn;// 查看投票结果按钮
	private LinearLayout mOptionLayout;// 投票内容布局
	private ScrollView mContentLayout;// 整体布局 (未加载数据前隐藏)
	private MyProgressDialog myProgressDialog;

	/**
	 * When false, the poll is shown read-only: initView hides both buttons and the divider and
	 * starts a request in result mode.
	 */
	private boolean mIsActivitive = true;

	private String id;
	private String title;
	private String describes;
	private String total;
	private String type;// "1" 为单选，其余为多选
	private String imgUrl;
	private String time;// 投票创建时间
	private String headHitle;
	/**
	 * Rebuilt by parseData in response order; vote() and showVoteResult rely on option i matching
	 * the i-th view that showData2View or showVoteResult adds.
	 */
	private ArrayList<VoteOptionBean> options = new ArrayList<VoteOptionBean>();
	/**
	 * Sum of every option's votes plus initial count, used as the denominator of each percentage
	 * in showVoteResult.
	 */
	private int count = 0;
	private boolean isChecked = false;
	/**
	 * Both limits default to 1 when the JSON field is empty; only multi-choice polls check them in
	 * postVote.
	 */
	private int maxOption;
	private int minOption;
	// 单选
	private RadioGroup mRadioGroup;
	private DisplayImageOptions imageOptions;
	/**
	 * Cached response for this poll, shown by getData's failure path when the network request
	 * fails.
	 */
	private String dbData = "";
	/**
	 * True shows selectable options; false makes getData go straight to the result view.
	 */
	private boolean isShow;

	/**
	 * Filled by vote(): a single index such as "2" for single choice, or indices each followed by
	 * "-", such as "0-3-", for multi choice.
	 */
	String option_index = "";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		imageOptions = ImageOption.def_50;
		setContentView(R.layout.vote_detail_1);

		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		id = getIntent().getStringExtra("id");
		headHitle = getIntent().getStringExtra("title");
		actionBar.setTitle(TextUtils.isEmpty(headHitle) ? "调查" : headHitle);

		mIsActivitive = getIntent().getBooleanExtra("isActive",true);
		isShow = getIntent().getBooleanExtra("isShow",true);
		// Views must be bound before getDataFromDB starts a request, because the callbacks write
		// into them.
		initView();
		getDataFromDB(isShow);
	}

	private void initView() {
		myProgressDialog = new MyProgressDialog(this, R.style.MyDialogStyle);
		myProgressDialog.setMessage("正在投票中...");
		mOptionLayout = (LinearLayout) findViewById(R.id.vote_detail_option_layout);
		mTitleTv = (TextView) findViewById(R.id.vote_detail_title);
		mDescribesTv = (TextView) findViewById(R.id.vote_detail_describes);
		mImage = (ImageView) findViewById(R.id.vote_detail_img);
		mTypeTv = (TextView) findViewById(R.id.vote_detail_type);
		mTotalTv = (TextView) findViewById(R.id.vote_detail_total);
		mVoteBtn = (Button) findViewById(R.id.vote_detail_vote_btn);
		mMoreBtn = (Button) findViewById(R.id.vote_detail_more_btn);
		mContentLayout = (ScrollView) findViewById(R.id.vote_content_layout);
		result_layout = (LinearLayout) findViewById(R.id.vote_detail_result_layout);
		mContentLayout.setVisibility(View.GONE);
		mVoteBtn.setOnClickListener(this);
		mMoreBtn.setOnClickListener(this);
		mTypeTv.setBackgroundColor(ConfigureUtils.colorScheme_main);
		mVoteBtn.setBackgroundDrawable(ButtonColorUtil.getButtonColor());
		if (!mIsActivitive) {
			getData(false);
			mVoteBtn.setVisibility(View.GONE);
			mMoreBtn.setVisibility(View.GONE);
			findViewById(R.id.line).setVisibility(View.GONE);
		}
	}

	/**
	 * 读取本地缓存的投票详情数据，然后请求网络数据
	 */
	private void getDataFromDB(boolean isShow){
		// The cache is looked up by the same detail URL that getData requests, so the lookup finds
		// what a previous successful request saved.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_vote","vote_detail","")+"&id="+id;
		DBDetailBean bean  = (DBDetailBean) Util.find(fdb, DBDetailBean.class, url);
		if(bean!=null){
			dbData = bean.getData();
		}
		getData(isShow);
	}
	
	/**
	 * Expects a JSON array whose first element is the poll; any parse error is caught at the end,
	 * leaving the fields read so far and the options added so far in place.
	 */
	private void parseData(String t){
		try {
			// Reset first so that parsing again (fresh data after a vote, or the cache) does not
			// add votes onto the previous totals.
			count = 0;
			options = new ArrayList<VoteOptionBean>();
			JSONArray array_vote = new JSONArray(t);
			JSONObject obj;
			obj = array_vote.getJSONObject(0);
			type = JsonUtil.parseJsonBykey(obj, "option_type");
			// A non-numeric limit throws here and skips every later field through the outer catch.
			maxOption = Integer.parseInt(Util.isEmpty(JsonUtil.parseJsonBykey(
					obj, "max_option")) ? "1" : JsonUtil.parseJsonBykey(obj,
					"max_option"));
			minOption = Integer.parseInt(Util.isEmpty(JsonUtil.parseJsonBykey(
					obj, "min_option")) ? "1" : JsonUtil.parseJsonBykey(obj,
					"min_option"));
			title = JsonUtil.parseJsonBykey(obj, "title");
			describes = JsonUtil.parseJsonBykey(obj, "describes");
			total = JsonUtil.parseJsonBykey(obj, "person_total");
			time = JsonUtil.parseJsonBykey(obj, "create_time");
			// Image info has its own catch so a bad picture object only leaves imgUrl as it was
			// and the options still parse.
			try {
				if (!Util.isEmpty(JsonUtil.parseJsonBykey(obj,
						"pictures_info"))) {
					JSONObject jsonObj = obj.getJSONObject("pictures_info");
					if (jsonObj != null) {
						// The full image URL is the four parts joined with no separator.
						imgUrl = jsonObj.getString("host")
								+ jsonObj.getString("dir")
								+ jsonObj.getString("filepath")
								+ jsonObj.getString("filename");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (obj.has("option_title") && obj.getJSONArray("option_title") != null) {
				JSONArray array_op = obj.getJSONArray("option_title");
				int l = array_op.length();
				for (int i = 0; i < l; i++) {
					JSONObject ob = array_op.getJSONObject(i);
					VoteOptionBean bean = new VoteOptionBean();
					bean.setDataId(JsonUtil.parseJsonBykey(ob, "id"));
					bean.setName(JsonUtil.parseJsonBykey(ob, "title"));
					// An option's shown count is its votes plus its initial number, e.g.
					// single_total "3" and ini_num "2" give 5, which is also added to count.
					int total = Integer.valueOf(JsonUtil.parseJsonBykey(ob,
							"single_total"))
							+ Integer.valueOf(JsonUtil
									.parseJsonBykey(ob, "ini_num"));
					bean.setCount(total + "");
					count += total;
					options.add(bean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getData(final boolean isShow) {
		options = new ArrayList<VoteOptionBean>();
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_vote",
				"vote_detail", "") + "&id=" + id;
		fh.get(url,new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				mContentLayout.setVisibility(View.VISIBLE);
				// An empty body still reveals the content area but leaves it unfilled and is not
				// cached.
				if (!TextUtils.isEmpty(t)) {
					// Stored under the request URL so getDataFromDB can read it back on a later
					// visit.
					Util.save(fdb, DBDetailBean.class, t, url);
					parseData(t);
					if (isShow) {
						showData2View();
					} else {
						// Result mode swaps the option list for the result list before
						// showVoteResult fills it.
						mOptionLayout.setVisibility(View.GONE);
						result_layout.setVisibility(View.VISIBLE);
						showVoteResult();
						showData2View();
					}
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// The message depends on whether the device has any connection at all or the
				// request itself failed.
				if (!Util.isConnected()) {
					showToast(getResources().getString(R.string.no_connection));
				} else {
					showToast(getResources().getString(
							R.string.error_connection));
				}
				if(!TextUtils.isEmpty(dbData)){
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.GONE);
					mContentLayout.setVisibility(View.VISIBLE);
					parseData(dbData);
					showData2View();
				}else{
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
					mContentLayout.setVisibility(View.GONE);
					// With no cache, tapping the failure layout shows loading again and retries
					// with the same isShow.
					mLoadingFailureLayout
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View arg0) {
									mRequestLayout.setVisibility(View.VISIBLE);
									mLoadingFailureLayout
											.setVisibility(View.GONE);
									mContentLayout.setVisibility(View.GONE);
									getData(isShow);
								}
							});
				}
			}
		});
	}

	/**
	 * Fills the header fields and rebuilds the option list from options; safe to call again
	 * because old option views are removed first.
	 */
	private void showData2View() {
		// 标题
		mTitleTv.setText(title);
		// 描述
		if (!TextUtils.isEmpty(describes)) {
			mDescribesTv.setText(describes);
		} else {
			mDescribesTv.setVisibility(View.GONE);
		}
		// 图片
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Variable.WIDTH,(int)(Variable.WIDTH * 0.43125));
		mImage.setLayoutParams(lp);
		loader.displayImage(
				Util.getImageUrlByWidthHeight(imgUrl, Variable.WIDTH,
						Variable.WIDTH * 276 / 640), mImage, imageOptions);
		// 总人数
		mTotalTv.setText(total + "人已投票");
		// Clearing before adding keeps repeated calls from stacking duplicate rows.
		if (mOptionLayout != null && mOptionLayout.getChildCount() > 0) {
			mOptionLayout.removeAllViews();
		}
		if (mRadioGroup != null) {
			mRadioGroup.removeAllViews();
		}
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(0, 0, 0, 0);
		// 内容
		if ("1".equals(type)) {
			mTypeTv.setText("单选");
			mRadioGroup = new RadioGroup(this);
			VoteOptionBean bean;
			int j = options.size();
			for (int i = 0; i < j; i++) {
				bean = options.get(i);
				RadioButton radioBtn = (RadioButton) LayoutInflater.from(mContext)
						.inflate(R.layout.radiobtn_item, null);
				radioBtn.setText((i + 1) + "、 " + bean.getName());
				// Ids run consecutively from a fixed base, one per option index.
				radioBtn.setId(2131427911 + i);
				// Only the last row gets this padding.
				if (i == j - 1) {
					radioBtn.setPadding((int)(45 * Variable.DESITY), (int)(15 * Variable.DESITY), (int)(25 * Variable.DESITY), (int)(15 * Variable.DESITY));
				}
				mRadioGroup.addView(radioBtn,param);
			}
			mOptionLayout.addView(mRadioGroup,param);
		} else {
			mTypeTv.setText("多选");
			int j = options.size();
			for (int i = 0; i < j; i++) {
				VoteOptionBean bean = options.get(i);
				LinearLayout v = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.checkbox_item,null);
				CheckBox box = (CheckBox) v.findViewById(R.id.check_box);
				box.setText((i + 1) + "、 " + bean.getName());
				// Only the last checkbox row gets its divider colored.
				if (i == j - 1) {
					v.findViewById(R.id.check_box_line).setBackgroundColor(
							0xffcbcbcb);
				}
				mOptionLayout.addView(v,param);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Connectivity is checked before validation so no dialog opens while offline.
		case R.id.vote_detail_vote_btn:
			if (!Util.isConnected()) {
				showToast(getResources().getString(R.string.no_connection));
			} else {
				postVote();
			}
			break;
		// Shows results without voting; showData2View still rebuilds the hidden option list
		// afterwards.
		case R.id.vote_detail_more_btn:
			mOptionLayout.setVisibility(View.GONE);
			result_layout.setVisibility(View.VISIBLE);
			showVoteResult();
			showData2View();
			break;
		}

	}

	/**
	 * Validates the selection before the progress dialog opens and vote() runs; any failed check
	 * shows a toast and sends nothing.
	 */
	private void postVote() {
		int option_count = 0;
		if ("1".equals(type)) {
			int l = mRadioGroup.getChildCount();
			for (int i = 0; i < l; i++) {
				if (mRadioGroup.getChildAt(i) instanceof RadioButton) {
					RadioButton radioBtn = (RadioButton) mRadioGroup.getChildAt(i);
					if (radioBtn.isChecked()) {
						isChecked = true;
						break;
					}
				}
			}
			if (!isChecked) {
				showToast("没有选中任何一项");
				return;
			}
		} else {
			// Each checkbox row is a LinearLayout whose first child is the CheckBox, so rows with
			// any other first child are not counted.
			int l = mOptionLayout.getChildCount();
			for (int i = 0; i < l; i++) {
				LinearLayout v = (LinearLayout) mOptionLayout.getChildAt(i);
				if (v.getChildAt(0) instanceof CheckBox) {
					CheckBox box = (CheckBox) v.getChildAt(0);
					if (box.isChecked()) {
						option_count++;
					}
				}
			}

			// Maximum is checked before minimum; e.g. with maxOption 2 and three boxes ticked the
			// user sees "至多选择2项".
			if (option_count > maxOption) {
				showToast("至多选择" + maxOption + "项");
				return;
			}
			if (option_count < minOption) {
				showToast("至少选择" + minOption + "项");
				return;
			}
		}
		myProgressDialog.show();
		vote();
	}

	/**
	 * Turns the checked views back into option ids by index, so it depends on showData2View having
	 * added one view per option in options order.
	 */
	private void vote() {
		if (!Util.isConnected()) {
			showToast(getResources().getString(R.string.no_connection));
		} else {
			String option_id = "";
			// An empty type sends no request.
			if (!TextUtils.isEmpty(type)) {
				if ("1".equals(type)) {
					int c = mRadioGroup.getChildCount();
					for (int i = 0; i < c; i++) {
						if (mRadioGroup.getChildAt(i) instanceof RadioButton) {
							RadioButton radio = (RadioButton) mRadioGroup.getChildAt(i);
							if (radio.isChecked()) {
								option_id = options.get(i).getDataId();
								option_index = i+"";
							}
						}
					}

				} else {
					// Multi choice ids are joined with commas, each followed by one, e.g. "7,9,".
					StringBuilder builder = new StringBuilder();
					int c = mOptionLayout.getChildCount();
					for (int i = 0; i < c; i++) {
						LinearLayout v = (LinearLayout) mOptionLayout.getChildAt(i);
						if (v.getChildAt(0) instanceof CheckBox) {
							CheckBox box = (CheckBox) v.getChildAt(0);
							if (box.isChecked()) {
								builder.append(options.get(i).getDataId())
										.append(",");
								option_index += i+"-";
							}
						}
					}
					option_id = builder.toString();

				}
				// Drops the trailing comma, so "7,9," is sent as "7,9".
				if (!TextUtils.isEmpty(option_id)
						&& option_id.endsWith(",")) {
					option_id = option_id.substring(0,
							option_id.length() - 1);
				}
				String url = ConfigureUtils.getModuleDataUrl(
						"moduleapi_vote", "vote", "")
						+ "&id=" + id + "&option_id=" + option_id;
				// The token is added only when a user is signed in.
				if(!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
					url += "&access_token="+Variable.SETTING_USER_TOKEN;
				}
				fh.get(url,new AjaxCallBack<String>() {
					public void onSuccess(String t, String url) {
						  if(myProgressDialog!=null) {
			                  myProgressDialog.dismiss();
			              }
						// A valid reply reloads the poll in result mode, so the new totals are
						// shown as animated bars.
						if(ValidateHelper.isHogeValidData(mContext, t)){
							getData(false);
						}else if(t.contains("ErrorText") || t.contains("ErrorCode")){
							try {
								JSONObject jsonObj = new JSONObject(t);
								if(jsonObj != null){
									String eCode = JsonUtil.parseJsonBykey(jsonObj, "ErrorCode");
									// A missing-token error registers a login callback and opens
									// LoginActivity; after login the callback clears the login
									// screens, sets the slide transition and removes itself.
									if (TextUtils.equals("NO_ACCESS_TOKEN",eCode)) {
										Variable.LOGIIN_CALLBACK = new ILoginCallBack() {
											@Override
											public void loginCallBack(Context context) {
												LoginActivity.clearLoginActivities();
												((BaseActivity)context).overridePendingTransition(com.dingdone.lib.R.anim.slide_in_left, com.dingdone.lib.R.anim.slide_out_right);
												clearLoginCallBack();
											}
										};
			                            Intent intent = new Intent(mContext,LoginActivity.class);
			                            startActivity(intent);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					};
				

					public void onFailure(Throwable t, String strMsg) {
						  myProgressDialog.dismiss();
						if (!Util.isConnected()) {
							showToast(getResources().getString(
									R.string.no_connection));
						} else {
							showToast(getResources().getString(
									R.string.error_connection));
						}
					};
				});
			}
		}
	}

	/**
	 * The fields below drive the result animation; the three view lists hold one bar, label and
	 * title per option, in options order, for the handler to read.
	 */
	private Timer timer;
	private TimerTask task;
	private int index = 0;
	private LinearLayout.LayoutParams lp;
	private TextView progressTxt;
	private ProgressBar progressBar;
	private TextView choice_item;
	private LinearLayout result_layout;
	private ArrayList<Drawable> drawable_list = new ArrayList<Drawable>();
	/** 选项百分比集合 **/
	private ArrayList<Integer> op_percents = new ArrayList<Integer>();
	private ArrayList<ProgressBar> pb_list = new ArrayList<ProgressBar>();
	private ArrayList<TextView> text_list = new ArrayList<TextView>();
	private ArrayList<TextView> choice_list = new ArrayList<TextView>();

	/**
	 * Hides the voting controls, rebuilds one result row per option, then starts the bar
	 * animation.
	 */
	private void showVoteResult() {
		mVoteBtn.setVisibility(View.GONE);
		mMoreBtn.setVisibility(View.GONE);
		findViewById(R.id.line).setVisibility(View.GONE);
		op_percents = new ArrayList<Integer>();
		result_layout.removeAllViews();
		pb_list.clear();
		text_list.clear();
		choice_list.clear();
		for (VoteOptionBean bean : options) {
			// Rounds up only when the fraction exceeds 0.5, e.g. 2 of 3 votes gives 66.67, shown
			// as 67; exactly x.5 stays x. When count is 0 the division gives NaN, which casts to
			// 0%.
			double percent = Double.parseDouble(bean.getCount()) / count * 100;
			if (percent - (int) percent > 0.5) {// 大于0.5算1
				percent += 1d;
			}
			op_percents.add((int) percent);
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		loadDrawable();
		int l = op_percents.size();
		for (int i = 0; i < op_percents.size(); i++) {
			Drawable drawable = drawable_list.get(i);
			// Bar width is two density-scaled units per percent, e.g. 67% gives 134 units.
			lp = new LinearLayout.LayoutParams((int) (op_percents.get(i) * 2 * Variable.DESITY), (int)(10 * Variable.DESITY));
			lp.gravity = Gravity.CENTER_VERTICAL;
			View view = inflater.inflate(R.layout.vote_item, null);
			choice_item = (TextView) view.findViewById(R.id.choice_text);
			progressTxt = (TextView) view.findViewById(R.id.progressTxt);
			progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			progressBar.setLayoutParams(lp);
			progressBar.setProgressDrawable(drawable);
			pb_list.add(progressBar);
			text_list.add(progressTxt);
			choice_list.add(choice_item);
			if (i == l - 1) {
				line = view.findViewById(R.id.vote_item_line);
				line.setBackgroundColor(0xffcbcbcb);
			}
			result_layout.addView(view);
		}
		int j = options.size();
		for (int i = 0; i < j; i++) {
			choice_item = choice_list.get(i);
			choice_item.setText(i + 1 + ". " + options.get(i).getName());
		}
		myProgressDialog.dismiss();
		handlerVoteResult();
	}

	/**
	 * Cancels any earlier timer so two timers never feed the handler at once, then posts a tick
	 * every 10 ms starting at 0.
	 */
	private void handlerVoteResult() {
		index = 0;
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				// index is advanced on the timer thread; the handler reads the value carried in
				// arg1.
				Message msg = new Message();
				msg.arg1 = index;
				index++;
				handler.sendMessage(msg);
			}
		};
		timer.schedule(task, 0, 10);
	}

	private Handler handler = new Handler() {
		// Every bar advances to the current tick, while each label stops at its option's percent,
		// so each label ends on its own value.
		public void handleMessage(Message msg) {
			int progress = msg.arg1;
			int l = options.size();
			for (int i = 0; i < l; i++) {
				progressBar = pb_list.get(i);
				progressTxt = text_list.get(i);
				progressBar.setProgress(progress);

				// 提示显示的百分比
				if (progress <= op_percents.get(i)) {
					progressTxt.setText(progress + "%");
				}
			}
			// Stopping at tick 100 ends the animation after about a second.
			if (100 == progress) {
				timer.cancel();
			}
		};
	};

	// 按选项数量循环补足进度条样式
	private void loadDrawable() {
		// Adds four drawables per pass and recurses until there are at least as many as options,
		// e.g. 6 options give 8; the list is never cleared, so the four styles repeat in order
		// across the options.
		if (drawable_list.size() < options.size()) {
			drawable_list
					.add(getResources().getDrawable(R.drawable.progress_load1));
			drawable_list
					.add(getResources().getDrawable(R.drawable.progress_load2));
			drawable_list
					.add(getResources().getDrawable(R.drawable.progress_load3));
			drawable_list
					.add(getResources().getDrawable(R.drawable.progress_load4));
			loadDrawable();
		}
	}

	/**
	 * Divider of the last result row, colored in showVoteResult.
	 */
	private View line;
	
}
