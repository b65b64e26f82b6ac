/*
 * Shows a discounted product's details, taken from the launching Intent's extras, then collects
 * the buyer's name, phone, and an optional address and email, checks them, and sends an
 * order-create GET request. onCreate must bind the views (getViews) before wiring listeners
 * (setListeners) and copying the extras into fields; setData then renders those fields. The submit
 * handler reads need_address, need_email, id_limit and amount from those same fields. When no user
 * token is stored, the login screen is opened on top of this form. The submit button stays
 * disabled while a request is in flight and is re-enabled in either callback.
 */
package com.zenbefen.android.main.detail.huigou;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseActivity;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.detail.WebActivity;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.user.base.ILoginCallBack;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 填写订单详情
 */
public class HuigouSubmitActivity extends BaseSimpleActivity {

	private TextView mTitle;// 商品标题
	private TextView mTime;// 优惠时间段
	private TextView mSales;// 销量
	private TextView mMarketPrice;// 市场价
	private TextView mFreight;// 运费
	private TextView mPreferentialPrice;// 优惠价格
	private TextView mAmount;// 库存数量
	private ImageView mAddBtn;// 添加订单数
	private ImageView mReduceBtn;// 减少订单数
	private EditText mNumInput;// 订单数
	private EditText mNameInput, mTelInput, mAddressInput, mEmailInput;// 输入框
	private FrameLayout mNameInputLayout, mTelInputLayout, mAddressInputLayout, mEmailInputLayout;// 输入框的容器
	private LinearLayout mAddressLayout, mEmailLayout;// 地址、邮箱的容器
	private TextView mSubmitBtn2;// 提交按钮

	/**
	 * Product id, sent unencoded as product_id in the order URL.
	 */
	private String id;
	private String title;// 商品标题
	private String start_time, end_time;// 优惠开始时间 - 优惠结束时间
	private String sales;// 销量
	private String market_price;// 市场价
	private String preferential_price;// 优惠价
	private String freight;// 运费
	/**
	 * Address is required at submit only when this is exactly "1". setData hides the address block
	 * only when it is "0", so any other value (null included) shows the field but leaves it
	 * optional.
	 */
	private String need_address;// 是否需要地址
	/**
	 * Same rule as need_address, applied to the email field and the email format check.
	 */
	private String need_email;// 是否需要邮箱
	/**
	 * Stock count, parsed as an int at submit to cap the order quantity.
	 */
	private String amount;// 库存数量
	/**
	 * When non-empty, this is opened in WebActivity three seconds after a show_text reply.
	 */
	private String prod_url;// 购买链接
	/**
	 * Per-order quantity cap; empty or "0" means no cap is checked.
	 */
	private String id_limit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);

		// Inflated without a parent so the whole layout becomes the content view and can take the
		// global background colour.
		View convertView = getLayoutInflater().inflate(R.layout.huigou_submit, null);
		setContentView(convertView);
		convertView.setBackgroundColor(ConfigureUtils.globalBackground);

		// Views must be bound before setListeners attaches handlers to them and before setData
		// writes into them.
		getViews();
		setListeners();

		actionBar.setTitle("提交订单");

		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		title = intent.getStringExtra("title");
		start_time = intent.getStringExtra("start_time");
		end_time = intent.getStringExtra("end_time");
		sales = intent.getStringExtra("sales");
		market_price = intent.getStringExtra("market_price");
		preferential_price = intent.getStringExtra("preferential_price");
		freight = intent.getStringExtra("freight");
		need_address = intent.getStringExtra("need_address");
		need_email = intent.getStringExtra("need_email");
		amount = intent.getStringExtra("amount");
		prod_url = intent.getStringExtra("prod_url");
		id_limit = intent.getStringExtra("id_limit");
		// Runs only after every extra is copied, since it renders those fields.
		setData();
		
		// An empty token means no logged-in user. The form stays underneath and LoginActivity is
		// started on top.
		if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
			showToast("您尚未登录，请先登录");
			//要求登陆
			Variable.LOGIIN_CALLBACK = new ILoginCallBack() {
				
				// This callback is stored in Variable.LOGIIN_CALLBACK. When called, it applies a
				// slide transition to the given activity and then clears itself so it runs at most
				// once.
				@Override
				public void loginCallBack(Context context) {
					((BaseActivity)context).overridePendingTransition(com.dingdone.lib.R.anim.slide_in_left, com.dingdone.lib.R.anim.slide_out_right);
					ILoginCallBack.clearLoginCallBack();
				}
			};
			Intent it = new Intent(this, LoginActivity.class);
			startActivity(it);
		}
	}

	private void getViews() {
		mTitle = (TextView) findViewById(R.id.huigou_submit_title);
		mTime = (TextView) findViewById(R.id.huigou_submit_time);
		mSales = (TextView) findViewById(R.id.huigou_submit_sales);
		mMarketPrice = (TextView) findViewById(R.id.huigou_submit_market_price);
		mFreight = (TextView) findViewById(R.id.huigou_submit_freight);
		mPreferentialPrice = (TextView) findViewById(R.id.huigou_submit_preferential_price);
		mAmount = (TextView) findViewById(R.id.huigou_submit_amount);
		mSubmitBtn2 = (TextView) findViewById(R.id.huigou_submit_btn);
		mAddBtn = (ImageView) findViewById(R.id.huigou_submit_add_btn);
		mReduceBtn = (ImageView) findViewById(R.id.huigou_submit_reduce_btn);
		mNumInput = (EditText) findViewById(R.id.huigou_submit_num_input);
		mNameInput = (EditText) findViewById(R.id.huigou_submit_name_input);
		mTelInput = (EditText) findViewById(R.id.huigou_submit_tel_input);
		mAddressInput = (EditText) findViewById(R.id.huigou_submit_address_input);
		mEmailInput = (EditText) findViewById(R.id.huigou_submit_email_input);
		mNameInputLayout = (FrameLayout) findViewById(R.id.huigou_submit_name_input_layout);
		mTelInputLayout = (FrameLayout) findViewById(R.id.huigou_submit_tel_input_layout);
		mAddressInputLayout = (FrameLayout) findViewById(R.id.huigou_submit_address_input_layout);
		mEmailInputLayout = (FrameLayout) findViewById(R.id.huigou_submit_email_input_layout);
		mAddressLayout = (LinearLayout) findViewById(R.id.huigou_submit_address_layout);
		mEmailLayout = (LinearLayout) findViewById(R.id.huigou_submit_email_layout);
	}

	private void setListeners() {
		mAddBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// getInputNum yields 0 for empty or non-numeric text, so pressing add on an empty
				// box gives 1.
				int num = getInputNum();
				num++;
				mNumInput.setText(num + "");
			}
		});

		mReduceBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clamped to a minimum of 1: an empty box gives 0 - 1 = -1, which becomes 1.
				int num = getInputNum();
				num--;
				if (num < 1) {
					num = 1;
				}
				mNumInput.setText(num + "");
			}
		});

		mSubmitBtn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in a fixed order, and the first failure shows a toast and stops, so
				// only one message appears per tap.
				String name = mNameInput.getText().toString();
				String tel = mTelInput.getText().toString();
				String address = mAddressInput.getText().toString();
				String email = mEmailInput.getText().toString();

				if (TextUtils.isEmpty(name)) {
					showToast("请输入姓名");
					return;
				}

				if (TextUtils.isEmpty(tel)) {
					showToast("请输入电话");
					return;
				}
				if (!checkPhone(tel)) {
					showToast("输入的电话无效，请输入正确的电话");
					return;
				}

				if (TextUtils.equals(need_address, "1")) {
					if (TextUtils.isEmpty(address)) {
						showToast("请输入地址");
						return;
					}
				}

				if (TextUtils.equals(need_email, "1")) {
					if (TextUtils.isEmpty(email)) {
						showToast("请输入邮箱");
						return;
					}
					if (!checkEmail(email)) {
						showToast("输入的邮箱无效，请输入正确的邮箱");
						return;
					}
				}

				// Quantity is reread here because the box can be typed into directly, bypassing
				// the add/reduce clamps.
				int num = getInputNum();
				if (num < 1) {
					showToast("订单数不能为零");
					return;
				}

				// Example: with id_limit "5", a quantity of 6 is rejected and a quantity of 5
				// passes on to the stock check.
				if (!TextUtils.isEmpty(id_limit) && !TextUtils.equals(id_limit, "0")) {
					if (num > Integer.parseInt(id_limit)) {
						showToast("您一次最多只能订购" + id_limit + "件商品");
						return;
					}
				}

				if (num > Integer.parseInt(amount)) {
					showToast("您提交的订单数已超过库存数量");
					return;
				}

				// Disabling before the request blocks duplicate orders from repeated taps until a
				// callback re-enables it.
				mSubmitBtn2.setEnabled(false);
				submitOrder(id, num + "", name, tel, address, email);
			}
		});

		mNameInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Resource 0 clears the background, so only the focused field shows the blue
				// border. The other three listeners repeat this for their own containers.
				if (hasFocus) {
					mNameInputLayout.setBackgroundResource(R.drawable.blue_border);
				} else {
					mNameInputLayout.setBackgroundResource(0);
				}
			}
		});

		mTelInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mTelInputLayout.setBackgroundResource(R.drawable.blue_border);
				} else {
					mTelInputLayout.setBackgroundResource(0);
				}
			}
		});

		mAddressInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mAddressInputLayout.setBackgroundResource(R.drawable.blue_border);
				} else {
					mAddressInputLayout.setBackgroundResource(0);
				}
			}
		});

		mEmailInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mEmailInputLayout.setBackgroundResource(R.drawable.blue_border);
				} else {
					mEmailInputLayout.setBackgroundResource(0);
				}
			}
		});
	}

	private void setData() {
		mTitle.setText(title);

		StringBuilder sb = new StringBuilder();
		// Builds HTML with a grey label followed by the blue range "start~end". Html.fromHtml
		// turns it into styled text.
		sb.append("<font color='#999999'>").append("优惠时间：").append("</font>").append("<font color='#3b9ac6'>")
				.append(start_time + "~" + end_time).append("</font>");
		mTime.setText(Html.fromHtml(sb.toString()));

		mSales.setText("已售：" + sales);

		mMarketPrice.setText("市场价：" + market_price);
		// setFlags replaces the paint's flag set with strike-through alone, crossing out the
		// market price.
		mMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		mFreight.setText("运费：" + freight);

		mPreferentialPrice.setText("优惠价：" + preferential_price);

		mAmount.setText("数量：" + amount);

		// Only the exact value "0" hides the block. null or "1" shows it.
		if (TextUtils.equals(need_address, "0")) {
			mAddressLayout.setVisibility(View.GONE);
		} else {
			mAddressLayout.setVisibility(View.VISIBLE);
		}

		if (TextUtils.equals(need_email, "0")) {
			mEmailLayout.setVisibility(View.GONE);
		} else {
			mEmailLayout.setVisibility(View.VISIBLE);
		}

	}

	/*
	 * 提交订单
	 */
	private void submitOrder(String id, String num, String name, String tel, String address, String email) {
		String url = null;
		try {
			// The module config supplies the base URL and query parameters are appended. Every
			// value except id is URL-encoded as UTF-8, and the stored user token goes in as
			// access_token.
			url = ConfigureUtils.getModuleDataUrl("moduleapi_huigou", "order_create", "") + "&product_id=" + id + "&product_num="
					+ URLEncoder.encode(num, "utf-8") + "&custom_name=" + URLEncoder.encode(name, "utf-8") + "&phone="
					+ URLEncoder.encode(tel, "utf-8") + "&address=" + URLEncoder.encode(address, "utf-8") + "&email="
					+ URLEncoder.encode(email, "utf-8") + "&access_token="
					+ URLEncoder.encode(Variable.SETTING_USER_TOKEN, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}

		// Offline only produces a toast; the request below is still issued.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}

		// Both callbacks re-enable the submit button, so a finished request of either kind allows
		// another attempt.
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				Log.d("huigou_submit", "t = " + t);
				mSubmitBtn2.setEnabled(true);

				if (!TextUtils.isEmpty(t)) {
					// A reply containing show_text is parsed as a JSON array, and the first
					// element's show_text is shown for 3000 ms. A parse failure shows the generic
					// failure toast.
					if (t.contains("show_text")) {
						try {
							JSONArray arr = new JSONArray(t);
							JSONObject obj = arr.getJSONObject(0);
							showToast(JsonUtil.parseJsonBykey(obj, "show_text"), 3000);

							if (!TextUtils.isEmpty(prod_url)) {
								// The 3000 ms delay matches the toast length so the message is
								// seen first. finish() removes this form from the back stack once
								// the web page opens.
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										Intent intent = new Intent(HuigouSubmitActivity.this, WebActivity.class);
										intent.putExtra("url", prod_url);
										intent.putExtra("title", "淘宝预订");
										startActivity(intent);
										finish();
									}
								}, 3000);
							}

						} catch (Exception e) {
							showToast("提交订单失败", 3000);
						}
					}

					// An ErrorCode reply is parsed as a single object. ErrorText is shown unless
					// it is empty or the literal "null", in which case the code is shown. This
					// check is separate from the show_text one, so a reply containing both strings
					// runs both branches.
					if (t.contains("ErrorCode")) {
						try {
							JSONObject obj = new JSONObject(t);
							if (TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "ErrorText"))
									|| TextUtils.equals(JsonUtil.parseJsonBykey(obj, "ErrorText"), "null")) {
								showToast(JsonUtil.parseJsonBykey(obj, "ErrorCode"), 3000);
							} else {
								showToast(JsonUtil.parseJsonBykey(obj, "ErrorText"), 3000);
							}
						} catch (Exception e) {
							showToast("提交订单失败", 3000);
						}
					}

				} else {
					showToast("提交订单失败", 3000);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				Log.d("huigou_submit", "strMsg = " + strMsg);
				mSubmitBtn2.setEnabled(true);
				// The toast is skipped when offline, because submitOrder already showed the
				// no-connection message.
				if (Util.isConnected()) {
					showToast("提交订单失败", 3000);
				}
			}
		});
	}

	private int getInputNum() {
		try {
			// Empty text, letters, or a value outside int range all return 0, which callers treat
			// as "no valid quantity".
			return Integer.parseInt(mNumInput.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 验证邮箱
	 */
	private boolean checkEmail(String email) {
		boolean flag = false;
		try {
			String check = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			// matches() must consume the whole string, so leading or trailing spaces make the
			// check fail.
			flag = matcher.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * 验证电话号码（手机或固话）
	 */
	private boolean checkPhone(String phone) {
		boolean flag = false;
		try {
			// Either '1' followed by exactly ten digits (eleven digits total), or an optional "+"
			// country code of 2–4 digits, an optional area code with optional parentheses, an
			// optional hyphen, then 7–8 digits. Example: "010-12345678" matches the second form,
			// with "010" as the area code.
			String check = "1([\\d]{10})|((\\+[0-9]{2,4})?\\(?[0-9]+\\)?-?)?[0-9]{7,8}";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(phone);
			flag = matcher.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}
}
