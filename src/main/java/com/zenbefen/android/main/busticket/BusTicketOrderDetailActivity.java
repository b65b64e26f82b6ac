/*
 * Shows one bus-ticket order, fetched from the server using the trade number passed in the
 * launching intent. onCreate inflates the layout, injects the annotated views, makes the failure
 * layout retry on tap, and then calls getBusOrderDetailInfo. That method posts the trade number
 * and user token. It then either shows the failure container or parses the reply into bean and
 * calls initViews. initViews fills the order, station, contact and payment fields, decodes the
 * nested req_reserved JSON for coach level and ticket counts, collects passengers from the first
 * item and splits the seat string, then setPassengerLL adds one row per passenger.
 */
package com.zenbefen.android.main.busticket;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.BusTicketOrderDetailBean;
import com.zenbefen.android.main.bean.BusTicketPassengerBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.JSONUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.ValidateHelper;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 
 * @description：汽车票订单详情
 * 
 */
public class BusTicketOrderDetailActivity extends BaseSimpleActivity {

	@InjectByName
	private TextView busticket_myoeder_orderno;
	@InjectByName
	private TextView busticket_myoeder_ticketno;
	@InjectByName
	private TextView busticket_myoeder_ticketkey;
	@InjectByName
	private TextView busticket_myoeder_startstation;
	@InjectByName
	private TextView busticket_myoeder_endstaticion;
	@InjectByName
	private TextView busticket_myoeder_time;
	@InjectByName
	private TextView busticket_myoeder_carno;

	@InjectByName
	private LinearLayout busticket_myorder_full_ll;
	@InjectByName
	private TextView busticket_myorder_full;
	@InjectByName
	private LinearLayout busticket_myorder_half_ll;
	@InjectByName
	private TextView busticket_myorder_half;
	@InjectByName
	private LinearLayout busticket_myorder_free_ll;
	@InjectByName
	private TextView busticket_myorder_free;

	@InjectByName
	private TextView busticket_myoeder_contacts;
	@InjectByName
	private TextView busticket_myoeder_phone;
	@InjectByName
	private TextView busticket_myoeder_paytype;
	@InjectByName
	private ScrollView busticket_orderdetail_sv;
	@InjectByName
	private TextView busticket_myoeder_tv1;
	@InjectByName
	private LinearLayout busticket_myoeder_passenger_main_ll;
	@InjectByName
	private LinearLayout busticket_myoeder_passenger_ll;
	/**
	 * Intent extra key; the caller puts the order's trade number under it, and onCreate copies it
	 * into orderId before the first request is sent.
	 */
	public static String TICKETORDERID = "BusTicketOrderDetailActivity.TICKETORDERID";
	private String orderId;
	private BusTicketOrderDetailBean bean;
	private ArrayList<BusTicketPassengerBean> passengerList = new ArrayList<BusTicketPassengerBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View mContentView = getLayoutInflater().inflate(
				R.layout.busticket_myorder_detail, null);
		setContentView(mContentView);
		orderId = getIntent().getStringExtra(TICKETORDERID);
		// Runs before getBusOrderDetailInfo, because the progress and content calls and initViews
		// all work on the annotated view fields.
		Injection.init(this, mContentView);
		initBaseViews();
		initActionBar();
		setListener();
		getBusOrderDetailInfo();
	}

	private void setListener() {
		// Tapping the failure layout repeats the whole request; this is the only retry path on
		// this screen.
		mLoadingFailureLayout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getBusOrderDetailInfo();
					}
				});
	}

	private void getBusOrderDetailInfo() {
		showProgressView(true, busticket_orderdetail_sv);
		// The module key is built from the sign of BusTicketFragment's static moduleData, so that
		// data must already be set when this activity starts.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"
				+ BusTicketFragment.moduleData.getSign(), "order_detail", "");
		AjaxParams par = new AjaxParams();
		par.put("trade_number", orderId);
		par.put("access_token", Variable.SETTING_USER_TOKEN);
		fh.post(url, par, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				super.onSuccess(t, url);
				// A reply that fails validation goes straight to the failure view without any
				// parsing.
				if (!ValidateHelper.isHogeValidData(mActivity, t)) {
					showLoadingFailureContainer(true,
							busticket_orderdetail_sv);
				} else {
					// Parse errors are swallowed; bean then keeps its earlier value, which is null
					// on the first load, and the null check below turns that into the failure
					// view.
					try {
						bean = JsonUtil
								.getBusTicketOrderDetailBean(t);
					} catch (Exception e) {

					}
					if (bean != null) {
						showContentView(true, busticket_orderdetail_sv);
						initViews();
					} else {
						showLoadingFailureContainer(true,
								busticket_orderdetail_sv);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				super.onFailure(t, strMsg, url);
				ValidateHelper.showFailureError(mActivity, strMsg);
				showLoadingFailureContainer(true,
						busticket_orderdetail_sv);
			}
		});
	}

	private String[] seatList;

	private void initViews() {
		busticket_myoeder_orderno.setText(bean.getOrder()
				.getTrade_number());
		busticket_myoeder_ticketno.setText(bean.getOrder()
				.getOut_trade_info().getTicket_number());
		busticket_myoeder_ticketkey.setText(bean.getOrder()
				.getOut_trade_info().getTicket_pwd());
		busticket_myoeder_startstation.setText(bean.getOrder()
				.getOut_trade_info().getOn_station());
		busticket_myoeder_endstaticion.setText(bean.getOrder()
				.getOut_trade_info().getDest());
		busticket_myoeder_time.setText(bean.getOrder()
				.getOut_trade_info().getFormat_depart_time());

		// req_reserved is a JSON string nested inside the order and is parsed separately; a parse
		// failure leaves rbean null, and every field that depends on it falls back below.
		String req_reserved = bean.getOrder().getReq_reserved();
		ReqReservedBean rbean = null;
		try {
			rbean = JSONUtils.fromJson(req_reserved,
					new TypeToken<ReqReservedBean>() {
					});
		} catch (Exception e) {

		}

		// Without rbean the bus number field keeps whatever text the layout gives it.
		if (rbean != null) {
			busticket_myoeder_carno.setText(bean.getOrder()
					.getOut_trade_info().getTrain_number()
					+ "  " + rbean.getBusLevel());
		}
		// A ticket-count row is shown only when its count is non-empty and not "0". For example,
		// full "2" shows "2张", while "0" or a missing value hides the full-price row. The half and
		// free rows follow the same rule.
		if (rbean != null && !TextUtils.isEmpty(rbean.getFull_price_num())
				&& !"0".equals(rbean.getFull_price_num())) {
			busticket_myorder_full.setText(rbean.getFull_price_num() + "张");
		} else {
			busticket_myorder_full_ll.setVisibility(View.GONE);
		}

		if (rbean != null && !TextUtils.isEmpty(rbean.getHalf_price_num())
				&& !"0".equals(rbean.getHalf_price_num())) {
			busticket_myorder_half.setText(rbean.getHalf_price_num() + "张");
		} else {
			busticket_myorder_half_ll.setVisibility(View.GONE);
		}

		if (rbean != null && !TextUtils.isEmpty(rbean.getFree_price_num())
				&& !"0".equals(rbean.getFree_price_num())) {
			busticket_myorder_free.setText(rbean.getFree_price_num() + "张");
		} else {
			busticket_myorder_free_ll.setVisibility(View.GONE);
		}

		busticket_myoeder_contacts.setText(bean.getAddress()
				.getContact_name());
		busticket_myoeder_phone.setText(bean.getAddress().getMobile());

		// Any pay type other than the three known ones leaves paytype empty, so the field reads,
		// for example, "￥30  " with nothing after the amount.
		String paytype = "";
		if ("unionpay".equals(bean.getOrder().getPay_type())) {
			paytype = "银联支付";
		} else if ("alipay".equals(bean.getOrder().getPay_type())) {
			paytype = "支付宝支付";
		} else if ("weixin".equals(bean.getOrder().getPay_type())) {
			paytype = "微信支付";
		}
		busticket_myoeder_paytype.setText("￥" + bean.getOrder().getTotal_fee()
				+ "  " + paytype);
		// Passengers come only from the extend list of the first item; an absent or empty item
		// list leaves passengerList empty, and setPassengerLL then hides the passenger section.
		if (bean.getItem() != null && bean.getItem().size() > 0) {
			int size = bean.getItem().get(0).getExtend().size();
			for (int i = 0; i < size; i++) {
				BusTicketPassengerBean b = bean
						.getItem().get(0).getExtend().get(i);
				passengerList.add(b);
			}
		}
		// seat_number is dash-separated and aligned with passenger order, so "12-13" gives
		// seatList ["12","13"] and passenger i shows seatList[i]. A missing value throws here and
		// leaves seatList null.
		try {
			seatList = bean.getOrder().getOut_trade_info().getSeat_number()
					.split("-");
		} catch (Exception e) {

		}
		setPassengerLL();
	}

	protected void initActionBar() {
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle("订单详情");
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	}

	private void setPassengerLL() {
		if (passengerList != null && passengerList.size() > 0) {
			for (int i = 0; i < passengerList.size(); i++) {
				// This local shadows the bean field and refers to one passenger.
				BusTicketPassengerBean bean = passengerList.get(i);
				View passengerView = getLayoutInflater().inflate(
						R.layout.busticket_passenger_list_item3, null);
				TextView busticket_passenger_item_name = (TextView) passengerView
						.findViewById(R.id.busticket_passenger_item_name);
				TextView busticket_passenger_item_type = (TextView) passengerView
						.findViewById(R.id.busticket_passenger_item_type);
				TextView busticket_passenger_item_id = (TextView) passengerView
						.findViewById(R.id.busticket_passenger_item_id);
				if (bean != null) {
					busticket_passenger_item_name
							.setText(bean.getRealname());
					busticket_passenger_item_type.setText(bean.getTickettype());
					// With no seat list, the third column keeps the layout's text. When there are
					// more passengers than seats, the out-of-range index is caught and the ID
					// number is shown instead. For example, seats ["12"] with two passengers give
					// "12座" on the first row and the ID number on the second.
					if (seatList != null) {
						try {
							busticket_passenger_item_id.setText(seatList[i]
									+ "座");
						} catch (Exception e) {
							busticket_passenger_item_id.setText(bean.getIdnum());
						}
					}
				}
				passengerView.setAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.anim_fade_in));

				// Each row is 35 scaled by Variable.DESITY pixels tall; a value of 2 gives 70 px.
				busticket_myoeder_passenger_ll.addView(passengerView,
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (35 * Variable.DESITY)));
			}
		} else {
			// With no passengers, the whole passenger block is hidden rather than left empty.
			busticket_myoeder_passenger_main_ll.setVisibility(View.GONE);
		}
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		// Only menu id -2 is handled, by calling left2Right; other ids do nothing.
		case -2:
			left2Right();
			break;
		}
	}
}
