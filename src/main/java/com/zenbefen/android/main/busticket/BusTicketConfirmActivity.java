/*
 * Shows a bus ticket order that is awaiting payment, lets the user choose a payment method, and
 * counts down the time left to pay. onCreate takes the order bean from the intent, or fetches it
 * by trade number through getBusOrderInfo. initViews then fills the views, builds the passenger
 * rows and payment options, and starts the countdown. A Timer posts one message per second to
 * handler, which steps the static minute/second pair back and rewrites the notice; at 0:00 it
 * clears canPay. The pay button calls getPayInfo with the selected busTicketPay, and the UnionPay
 * result comes back through onActivityResult, which broadcasts BRACTION.
 */
package com.zenbefen.android.main.busticket;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.BusTicketOrderDetailBean;
import com.zenbefen.android.main.bean.BusTicketPassengerBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.unionpay.UnionpayUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.JSONUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.widget.uikit.MMAlert;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单
 */
public class BusTicketConfirmActivity extends BaseSimpleActivity {

	@InjectByName
	private TextView busticket_orderconfirm_orderno;

	@InjectByName
	private TextView busticket_orderconfirm_startstation;

	@InjectByName
	private TextView busticket_orderconfirm_endstaticion;

	@InjectByName
	private TextView busticket_orderconfirm_time;

	@InjectByName
	private TextView busticket_orderconfirm_price;

	@InjectByName
	private TextView busticket_orderconfirm_carno;

	/**
	 * Filled by initViews from the extend list of the order's first item only; setPassengerLL
	 * renders one row per entry.
	 */
	private ArrayList<BusTicketPassengerBean> passengerList = new ArrayList<BusTicketPassengerBean>();
	
	@InjectByName
	private LinearLayout busticket_orderconfirm_passenger_ll;

	/**
	 * Copied from bean.getPay_type() in setPayLL; index i here matches index i in rbList.
	 */
	private ArrayList<BusTicketOrderDetailBean.BusOrderPayBean> payTypeList = new ArrayList<BusTicketOrderDetailBean.BusOrderPayBean>();

	@InjectByName
	private LinearLayout busticket_orderconfirm_payrg;

	@InjectByName
	private TextView busticket_orderconfirm_totalprice;

	/**
	 * Check-mark image of each payment row, so a click can reset all of them before checking its
	 * own.
	 */
	private ArrayList<ImageView> rbList = new ArrayList<ImageView>();

	@InjectByName
	private TextView busticket_orderconfirm_contacts;

	@InjectByName
	private TextView busticket_orderconfirm_phone;
	
	@InjectByName
	private TextView busticket_orderconfirm_tv1;
	
	@InjectByName
	private TextView busticket_orderconfirm_cartype;
	
	@InjectByName 
	private TextView busticket_orderconfirm_orderinfo;
	
	@InjectByName 
	private LinearLayout busticket_orderconfirm_full_ll;
	
	@InjectByName
	private TextView busticket_orderconfirm_full;
	
	@InjectByName 
	private LinearLayout busticket_orderconfirm_free_ll;
	
	@InjectByName
	private TextView busticket_orderconfirm_free;
	
	@InjectByName 
	private LinearLayout busticket_orderconfirm_half_ll;
	
	@InjectByName 
	private TextView busticket_orderconfirm_half;
	
	@InjectByName
	private LinearLayout busticket_orderconfirm_gopay_ll;
	
	@InjectByName
	private TextView busticket_orderconfirm_gopay;
	
	@InjectByName
	private LinearLayout busticket_orderconfirm_insure_ll;
	
	@InjectByName
	private ScrollView busticket_orderconfirm_sv;
	
	@InjectByName
	private View busticket_orderconfirm_passenger_line1;
	
	@InjectByName
	private View busticket_orderconfirm_passenger_line2;
	
	@InjectByName
	private LinearLayout busticket_orderconfirm_passenger_main_ll;
	
	private UnionpayUtil mUnionpayUtil;

	private ProgressDialog mDialog;

	private View mContentView;
	
	private Timer timer;
	
	private TimerTask timerTask;
	
	/**
	 * Static, so the value outlives this instance; onDestroy puts both fields back to -1, and
	 * startTimer sets them from the order's countdown.
	 */
	private static int minute = -1;
	
	private static int second = -1;
	
	/**
	 * Trade number sent as trade_number in both the order_detail and order_pay requests.
	 */
	private String busTicketBookId = "";
	
	public static final String BUSTICKETBOOKID = "BUSTICKETBOOKID";
	
	/**
	 * Uniqueid of the selected payment option; setPayLL preselects the first option, and it stays
	 * empty when the order lists none.
	 */
	private String busTicketPay = "";
	
	private BusTicketOrderDetailBean bean;
	public static final String BUSTICKETBOOK = "BUSTICKETBOOK";
	
	/**
	 * Two halves of the countdown text split around "%@"; setTimerText puts the time between them
	 * and falls back to built-in wording when a half is missing.
	 */
	private String[] noticearray = new String[2];
	
	/**
	 * Cleared by handler when the countdown reaches 0:00; after that, the pay button shows a
	 * timeout toast instead of requesting payment.
	 */
	private boolean canPay = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A passed bean supplies the trade number; otherwise only BUSTICKETBOOKID arrives and the
		// order is loaded from the server.
		bean = (BusTicketOrderDetailBean) getIntent().getSerializableExtra(BUSTICKETBOOK);
		if (bean == null) {
			busTicketBookId = getIntent().getStringExtra(BUSTICKETBOOKID);
		} else {
			busTicketBookId = bean.getOrder().getTrade_number();
		}
		mContentView = getLayoutInflater().inflate(R.layout.busticket_order_confirm, null);
		setContentView(mContentView);
		// Must run before initViews and setListener, which dereference the annotated view fields.
		Injection.init(this, mContentView);
		initBaseViews();
		initActionBar();
		if (bean != null) {
			initViews();
		} else {
			getBusOrderInfo();
		}
		setListener();
		mUnionpayUtil = new UnionpayUtil(this);
		// Registered so that BusTicketResultActivity.clearbusticketActivities can close it after a
		// payment result; onDestroy removes it.
		BusTicketResultActivity.busticketActivities.add(this);
	}

	/**
	 * POSTs order_detail and shows a progress view until the answer arrives; any failure shows the
	 * failure container, whose click listener calls this method again.
	 */
	private void getBusOrderInfo() {
		showProgressView(true, busticket_orderconfirm_sv);
		String url = ConfigureUtils.getModuleDataUrl(
				"moduleapi_" + BusTicketFragment.moduleData.getSign(), "order_detail", "");
		AjaxParams par = new AjaxParams();
		par.put("trade_number", busTicketBookId);
		par.put("access_token", Variable.SETTING_USER_TOKEN);
		fh.post(url, par, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				super.onSuccess(t, url);
				if (!ValidateHelper.isHogeValidData(mActivity, t)) {
					showLoadingFailureContainer(true, busticket_orderconfirm_sv);
					return;
				}
				// A parse exception is swallowed and leaves bean unchanged, so a first load that
				// fails here ends on the failure container.
				try {
					bean = JsonUtil.getBusTicketOrderDetailBean(t);
				} catch (Exception e) {
				}
				if (bean != null) {
					showContentView(true, busticket_orderconfirm_sv);
					initViews();
				} else {
					showLoadingFailureContainer(true, busticket_orderconfirm_sv);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				super.onFailure(t, strMsg, url);
				ValidateHelper.showFailureError(mActivity, strMsg);
				showLoadingFailureContainer(true, busticket_orderconfirm_sv);
			}
		});
	}

	private void initViews() {
		busticket_orderconfirm_gopay_ll.setVisibility(View.VISIBLE);
		busticket_orderconfirm_gopay_ll.setBackgroundColor(BusTicketFragment.busButtonColor);
		busticket_orderconfirm_gopay.setBackgroundColor(Color.parseColor("#f97803"));
		busticket_orderconfirm_orderno.setText(bean.getOrder().getTrade_number());
		busticket_orderconfirm_startstation.setText(bean.getOrder().getOut_trade_info().getOn_station());
		busticket_orderconfirm_endstaticion.setText(bean.getOrder().getOut_trade_info().getDest());
		busticket_orderconfirm_time.setText(bean.getOrder().getOut_trade_info().getFormat_depart_time());
		// The price passes through toFormatDate, which returns a double, so "8" becomes 8.0 and is
		// shown as "8.0/张".
		busticket_orderconfirm_price.setText(toFormatDate(bean.getOrder().getOut_trade_info().getFull_price()) + "/张");
		busticket_orderconfirm_carno.setText(bean.getOrder().getOut_trade_info().getTrain_number());
		busticket_orderconfirm_contacts.setText(bean.getAddress().getContact_name());
		busticket_orderconfirm_phone.setText(bean.getAddress().getMobile());
		busticket_orderconfirm_totalprice.setText("￥"+bean.getOrder().getTotal_fee());
		// req_reserved is a JSON string embedded in the order; if it cannot be parsed, rbean stays
		// null, the car type is left as it was, and all three ticket-count rows are hidden.
		String req_reserved=bean.getOrder().getReq_reserved();
		ReqReservedBean rbean = null;
		try {
			rbean=JSONUtils.fromJson(req_reserved, new TypeToken<ReqReservedBean>() {
			});
		}catch (Exception e) {
			
		}
		if (rbean!=null) {
			busticket_orderconfirm_cartype.setText(rbean.getBusLevel()+"");
		}
		// A count row is shown only when its count is non-empty and not "0"; for example "2" is
		// shown as "2张".
		if (rbean!=null&&!TextUtils.isEmpty(rbean.getFull_price_num())&&!"0".equals(rbean.getFull_price_num())) {
			busticket_orderconfirm_full.setText(rbean.getFull_price_num()+"张");
		}else {
			busticket_orderconfirm_full_ll.setVisibility(View.GONE);
		}
		if (rbean!=null&&!TextUtils.isEmpty(rbean.getHalf_price_num())&&!"0".equals(rbean.getHalf_price_num())) {
			busticket_orderconfirm_half.setText(rbean.getHalf_price_num()+"张");
		}else {
			busticket_orderconfirm_half_ll.setVisibility(View.GONE);
		}
		if (rbean!=null&&!TextUtils.isEmpty(rbean.getFree_price_num())&&!"0".equals(rbean.getFree_price_num())) {
			busticket_orderconfirm_free.setText(rbean.getFree_price_num()+"张");
		}else {
			busticket_orderconfirm_free_ll.setVisibility(View.GONE);
		}
		// Passengers come from the first item's extend list alone, with each entry cast to
		// BusTicketPassengerBean.
		if(bean.getItem()!=null&&bean.getItem().size()>0){
			int size = bean.getItem().get(0).getExtend().size();
			for (int i = 0; i < size; i++) {
				BusTicketPassengerBean b = (BusTicketPassengerBean) bean.getItem().get(0).getExtend().get(i);
				passengerList.add(b);
			}
		}
		// For example, "请在%@分钟内…" splits into the text before and after the time; this runs before
		// startTimer because setTimerText reads noticearray.
		noticearray = bean.getOrder().getCountdown_text().split("%@");
		setPassengerLL();
		setPayLL();
		startTimer();
	}

	private void setListener() {
		busticket_orderconfirm_gopay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (canPay) {
					getPayInfo();
				} else {
					showToast(getString(R.string.busticket_ordertimeout));
				}
			}
		});
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getBusOrderInfo();
			}
		});
	}

	/**
	 * GETs order_pay with the selected pay type; the progress dialog is closed on each path,
	 * including invalid data, an empty sdk_param and network failure.
	 */
	private void getPayInfo() {
		mDialog = MMAlert.showProgressDlg(mContext, null,
				getString(R.string.busticket_dialog), false, false, null);
		String url = ConfigureUtils.getModuleDataUrl(
				"moduleapi_" + BusTicketFragment.moduleData.getSign(), "order_pay", "");
		AjaxParams par = new AjaxParams();
		par.put("trade_number", busTicketBookId);
		par.put("pay_type", busTicketPay);
		par.put("access_token", Variable.SETTING_USER_TOKEN);
		fh.get(url, par, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				super.onSuccess(t, url);
				if (!ValidateHelper.isHogeValidData(mActivity, t, "获取支付流水号失败")) {
					if (mDialog != null) {
						mDialog.cancel();
						mDialog = null;
					}
					return;
				}
				String transactionNo = "";
				try {
					JSONObject obj = new JSONObject(t);
					// sdk_param is the value handed to the payment SDK; if it is missing or the
					// JSON is malformed, transactionNo stays empty and no payment is started.
					transactionNo = JsonUtil.parseJsonBykey(obj, "sdk_param");
				} catch (JSONException e) {
				}
				if (!TextUtils.isEmpty(transactionNo)) {
					if ("unionpay".equals(busTicketPay)) {// 走的银联
						mUnionpayUtil.goUnionpay(transactionNo);
					} else if ("alipay".equals(busTicketPay)) {// 走的支付宝
						
					} else if ("weixin".equals(busTicketPay)) {// 走的微信

					}
				}
				if (mDialog != null) {
					mDialog.cancel();
					mDialog = null;
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				super.onFailure(t, strMsg, url);
				ValidateHelper.showFailureError(mActivity, strMsg);
				if (mDialog != null) {
					mDialog.cancel();
					mDialog = null;
				}
			}
		});
	}

	private void startTimer() {
		// Defaults to 1800 seconds when the order's countdown is missing or not an integer.
		int time = 1800;
		try {
			time = Integer.valueOf(bean.getOrder().getCountdown());
		} catch (Exception e) {

		}
		if (time < 0) {
			minute = 0;
			second = 0;
		} else {
			// For example, a countdown of 125 gives minute 2 and second 5; a negative countdown
			// becomes 0:00, so the first tick reports the timeout.
			minute = time / 60;
			second = time % 60;
		}
		// Shows the time unpadded, as "2:5"; the first tick, scheduled with zero delay, replaces
		// it at once with "02:04".
		setTimerText(minute + ":" + second);
		timerTask = new TimerTask() {

			@Override
			public void run() {
				// The task runs on the Timer's background thread, so it only posts a message, and
				// the views are changed inside handler instead.
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		};

		timer = new Timer();
		timer.schedule(timerTask, 0, 1000);
	}

	protected void initActionBar() {
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle("支付订单");
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	}


	/**
	 * Each message removes one second. At 0:00 the handler shows the timeout, greys the button,
	 * clears canPay and stops the timer. Seconds at 0 borrow a minute, so 3:00 becomes 2:59.
	 * Otherwise the second drops by one, and minutes and seconds below 10 get a leading zero, so
	 * 12:07 becomes "12:06".
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String time = "0";
			if (minute == 0) {
				if (second == 0) {
					busticket_orderconfirm_orderinfo.setText(Html.fromHtml("<font  color='#f97703' size='36'><B>"+getString(R.string.busticket_ordertimeout)+"</B></font>"));
					busticket_orderconfirm_gopay.setBackgroundColor(Color.parseColor("#CCCCCC"));
					canPay = false;
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (timerTask != null) {
						timerTask = null;
					}
					return;
				} else {
					second = second - 1;
					if (second >= 10) {
						time = "0" + minute + ":" + second;
					} else {
						// This branch is reached only with minute 0, so the minute is always
						// padded here.
						time = "0" + minute + ":" + "0" + second;
					}
				}
			} else if (second == 0) {
				// After a borrow the seconds are 59, so only the minute needs padding.
				second = 59;
				minute = minute - 1;
				if (minute >= 10) {
					time = minute + ":" + second;
				} else {
					time = "0" + minute + ":" + second;
				}
			} else {
				second = second - 1;
				if (second >= 10) {
					if (minute >= 10) {
						time = minute + ":" + second;
					} else {
						time = "0" + minute + ":" + second;
					}
				} else {
					if (minute >= 10) {
						time = minute + ":" + "0" + second;
					} else {
						time = "0" + minute + ":" + "0" + second;
					}
				}
			}
			setTimerText(time);
		}
	};
	
	

	/**
	 * Only menu id -2 is handled; any other id is ignored.
	 */
	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2:
			left2Right();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops further ticks from reaching handler after the views are gone.
		if (timer != null){
            timer.cancel();
            timer = null;
        }
        if (timerTask != null){
            timerTask = null;
        }
        // Resets the shared static countdown to its unset value.
        minute = -1;
        second = -1;
		BusTicketResultActivity.busticketActivities.remove(this);
		super.onDestroy();
	}
	
	/**
	 * Adds one faded-in row per passenger, each 35dp high (35 × Variable.DESITY px, for example 70
	 * px at a density of 2); with no passengers, the whole section and its two divider lines are
	 * hidden.
	 */
	private void setPassengerLL() {
		if (passengerList!=null&&passengerList.size()>0) {
			for (int i = 0; i < passengerList.size(); i++) {
				final BusTicketPassengerBean bean = passengerList.get(i);
				View passengerView = getLayoutInflater().inflate(R.layout.busticket_passenger_list_item3, null);
				TextView busticket_passenger_item_name = (TextView)passengerView.findViewById(R.id.busticket_passenger_item_name);
				TextView busticket_passenger_item_type = (TextView)passengerView.findViewById(R.id.busticket_passenger_item_type);
				TextView busticket_passenger_item_id = (TextView)passengerView.findViewById(R.id.busticket_passenger_item_id);
				if (bean!=null) {
					busticket_passenger_item_name.setText(bean.getRealname());
					busticket_passenger_item_type.setText(bean.getTickettype());
					busticket_passenger_item_id.setText(bean.getIdnum());
				}
				final Animation mFadeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_fade_in);
				passengerView.setAnimation(mFadeAnimation);
				LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
						, (int)(35*Variable.DESITY));
				busticket_orderconfirm_passenger_ll.addView(passengerView, pl);
			}
		}else {
			busticket_orderconfirm_passenger_main_ll.setVisibility(View.GONE);
			busticket_orderconfirm_passenger_line1.setVisibility(View.GONE);
			busticket_orderconfirm_passenger_line2.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one selectable row, 40dp high, per payment option. The first row is checked and
	 * becomes busTicketPay; a click on any row records its uniqueid, unchecks every image in
	 * rbList and checks its own, so exactly one stays checked.
	 */
	private void setPayLL() {
		payTypeList.addAll(bean.getPay_type());
		if (payTypeList!=null&&payTypeList.size()>0) {
			for (int i = 0; i < payTypeList.size(); i++) {
				final BusTicketOrderDetailBean.BusOrderPayBean bean = payTypeList.get(i);
				View payitemView = getLayoutInflater().inflate(R.layout.busticket_order_confirm_payrb, null);
				final ImageView busticket_passenger_item_checkmark = (ImageView)payitemView.findViewById(R.id.busticket_passenger_item_checkmark);
				TextView busticket_passenger_item_name = (TextView)payitemView.findViewById(R.id.busticket_passenger_item_name);
				if (bean!=null) {
					busticket_passenger_item_name.setText(bean.getTitle());
				}
				final Animation mFadeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_fade_in);
				payitemView.setAnimation(mFadeAnimation);
				rbList.add(busticket_passenger_item_checkmark);
				LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
						, (int)(40*Variable.DESITY));
				busticket_orderconfirm_payrg.addView(payitemView, pl);
				if (i == 0) {
					busTicketPay = bean.getUniqueid();
					busticket_passenger_item_checkmark.setImageResource(R.drawable.icon_box_check);
				}
				payitemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						busTicketPay = bean.getUniqueid();
						for (ImageView view : rbList) {
							view.setImageResource(R.drawable.icon_box);
						}
						busticket_passenger_item_checkmark.setImageResource(R.drawable.icon_box_check);
					}
				});
			}
		}
	}
	
	/**
	 * Builds notice1 + " time " + notice2. The time part is orange, bold and 18dp, and the text on
	 * each side is black and 15dp. For example, with notice1 of length 2 and " 02:04 " of length
	 * 7, the middle spans cover [2, 9). An index missing from noticearray throws, and the catch
	 * keeps the default text.
	 */
	private void setTimerText(String time){
		String notice1 = "请在";
		try {
			notice1 = noticearray[0];
		} catch (Exception e) {

		}
		String notice2 = "分钟内完成网上支付，否则系统将自动取消本次交易。";
		try {
			notice2 = noticearray[1];
		} catch (Exception e) {}
		String s = " "+time+" ";
		SpannableString msp=new SpannableString(notice1+s+notice2);
		msp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, notice1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new ForegroundColorSpan(Color.parseColor("#f97703")), notice1.length(), notice1.length()+s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new ForegroundColorSpan(Color.BLACK), notice1.length()+s.length(), notice1.length()+s.length()+notice2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new AbsoluteSizeSpan(15, true), 0, notice1.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new AbsoluteSizeSpan(18, true), notice1.length(), notice1.length()+s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new AbsoluteSizeSpan(15, true), notice1.length()+s.length(), notice1.length()+s.length()+notice2.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), notice1.length(), notice1.length()+s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		busticket_orderconfirm_orderinfo.setText(msp);
	}
	
	/**
	 * Broadcast action sent after each UnionPay result, whether it succeeded, failed or was
	 * cancelled.
	 */
	public static final String BRACTION="cn.abel.action.broadcast.payticketsuccess";
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result carrying a pay_result extra is handled; a null intent or a missing extra
		// is ignored.
		Bundle bundle = data == null ? null : data.getExtras();
		String upayresult = bundle == null ? null : bundle.getString("pay_result");
		if (upayresult == null) {
			return;
		}
		handleUnionpay(upayresult);
	}
	
	/**
	 * Compares case-insensitively with success, fail and cancel; any other value leaves msg empty,
	 * yet the broadcast and the clearing of the ticket activities still happen.
	 */
	private void handleUnionpay(String data) {
		String msg = "";
		if (data.equalsIgnoreCase("success")) {
			msg = "支付成功！";
		} else if (data.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
		} else if (data.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}
		
		showToast(msg);
		
		Intent intent = new Intent();
        intent.setAction(BRACTION);
        sendBroadcast(intent);
        BusTicketResultActivity.clearbusticketActivities();
	}
	/**
	 * Parses the text as a float and rounds it to two decimals through DecimalFormat, then back to
	 * a double, so the trailing zeros are lost. A null or non-numeric input gives 0.0.
	 */
	private double toFormatDate(String date) {
		DecimalFormat df = new DecimalFormat("0.00");
		double doubleDate;
		try {
			doubleDate = Double.valueOf(df.format(Float.valueOf(date)));
		} catch (Exception e) {
			doubleDate = Double.valueOf(df.format(0));
		}
		return doubleDate;
	}
}
