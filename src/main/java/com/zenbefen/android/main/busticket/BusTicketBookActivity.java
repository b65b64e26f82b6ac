/*
 * Shows the booking form for one bus run chosen on an earlier screen, gathers passengers, ticket
 * counts, contact details and coupons, and submits an order. onCreate reads the run from the
 * launching intent, fills the header, starts a request for coupons and the default contact, and
 * registers a receiver for passenger broadcasts. Passenger screens report changes through those
 * broadcasts, and each one runs setPassengerLL, which rebuilds the passenger rows, recounts
 * tickets and refreshes the contact and coupon rows. Ticket counts live both in int fields and in
 * their TextViews, and every counter click re-reads the TextView first. The book button posts the
 * order and opens the confirmation screen with the parsed result.
 */
package com.zenbefen.android.main.busticket;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.BusTicketAddressBean;
import com.zenbefen.android.main.bean.BusTicketBookBean;
import com.zenbefen.android.main.bean.BusTicketCouponBean;
import com.zenbefen.android.main.bean.BusTicketOrderDetailBean;
import com.zenbefen.android.main.bean.BusTicketPassengerBean;
import com.zenbefen.android.main.bean.BusTicketResultBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.listeners.OnClickEffectiveListener;
import com.zenbefen.android.main.util.CheckUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.JSONHelper;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.widget.uikit.MMAlert;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class BusTicketBookActivity extends BaseSimpleActivity {

	/**
	 * Intent extra key under which the caller passes the BusTicketResultBean for the run being
	 * booked.
	 */
	public static final String BUSTICKETBEAN = "BUSTICKETBEAN";

	public static final String CONTACTPERSON = "CONTACTPERSON";

	public static final String CONTACTPHONE = "CONTACTPHONE";

	/**
	 * Intent extra key for the destination name shown in the header; the departure name comes from
	 * Variable.CITY_NAME instead.
	 */
	public static final String ENDSTATION = "ENDSTATION";

	@InjectByName
	private LinearLayout busticket_book_top_ll;

	@InjectByName
	private TextView busticket_book_startstation;

	@InjectByName
	private TextView busticket_book_startstationinfo;

	@InjectByName
	private TextView busticket_book_endstation;

	@InjectByName
	private TextView busticket_book_endstationinfo;

	@InjectByName
	private TextView busticket_book_time;

	@InjectByName
	private TextView busticket_book_price;

	@InjectByName
	private TextView busticket_book_carno;

	@InjectByName
	private TextView busticket_book_cartype;

	@InjectByName
	private LinearLayout busticket_book_passengers_ll;

	@InjectByName
	private ImageView busticket_book_addpassengers;

	@InjectByName
	private LinearLayout busticket_book_addpassengers_ll;

	@InjectByName
	private EditText busticket_book_contacts;

	@InjectByName
	private EditText busticket_book_phone;

	@InjectByName
	private LinearLayout busticket_book_contacts_ll;

	@InjectByName
	private View busticket_book_contacts_line;

	@InjectByName
	private LinearLayout busticket_book_privilege_ll;

	@InjectByName
	private Button busticket_book_but;

	@InjectByName
	private LinearLayout busticket_book_privilege_oll;

	@InjectByName
	private View busticket_book_privilege_line;

	@InjectByName
	private TextView busticket_book_full;

	@InjectByName
	private TextView busticket_book_full_sub;

	@InjectByName
	private TextView busticket_book_full_add;

	@InjectByName
	private TextView busticket_book_full_ed;

	@InjectByName
	private TextView busticket_book_half;

	@InjectByName
	private TextView busticket_book_half_sub;

	@InjectByName
	private TextView busticket_book_half_add;

	@InjectByName
	private TextView busticket_book_half_ed;

	@InjectByName
	private TextView busticket_book_free;

	@InjectByName
	private TextView busticket_book_free_sub;

	@InjectByName
	private TextView busticket_book_free_add;

	@InjectByName
	private TextView busticket_book_free_ed;

	@InjectByName
	private TextView busticket_book_free_num;

	@InjectByName
	private ImageView busticket_book_arrow;

	/**
	 * Passengers currently on the form, in display order; a row's view tag is its index here.
	 */
	private ArrayList<BusTicketPassengerBean> passengerList = new ArrayList<BusTicketPassengerBean>();

	private ArrayList<BusTicketCouponBean> couponList = new ArrayList<BusTicketCouponBean>();

	/**
	 * Ids of the coupons that will be sent with the order: required coupons are added when they
	 * load, and optional ones are toggled by tapping their row.
	 */
	private ArrayList<String> couponSelect = new ArrayList<String>();

	private ProgressDialog mDialog;

	private MyBroadcastReciver mMyBroadcastReciver;

	/**
	 * Position of the passenger whose edit icon was last tapped; the update and delete broadcasts
	 * act on this index.
	 */
	private int updateIndex = 0;

	private BusTicketResultBean bean;

	private String endStation;

	private int full_price_num = 0;

	private int half_price_num = 0;

	private int free_price_num = 0;

	/**
	 * Upper bound for free child tickets, parsed from the run's childsNumber; stays 0 if that
	 * value is missing or not a number.
	 */
	private int max_free_price_num = 0;

	private BusTicketBookBean bookbean;

	private BusTicketOrderDetailBean morderBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View mContentView = getLayoutInflater().inflate(R.layout.busticket_book_layout, null);
		setContentView(mContentView);
		// Must run before initViews and setViews, since those read the @InjectByName fields.
		Injection.init(this, mContentView);

		bean = (BusTicketResultBean) getIntent().getSerializableExtra(BUSTICKETBEAN);
		try {
			// A null or non-numeric childsNumber throws here and is swallowed, leaving the limit
			// at 0, so no free child ticket can be added.
			max_free_price_num = Integer.valueOf(bean.getChildsNumber());
		} catch (Exception e) {
		}
		if (max_free_price_num < 0) {
			max_free_price_num = 0;
		}

		endStation = getIntent().getStringExtra(ENDSTATION);

		initActionBar();
		initViews();
		setViews();
		setListener();
		registerBroadcast();
		loadBookInfo();

		// Joins a shared list held by BusTicketResultActivity; onDestroy removes it again, so both
		// calls must stay paired.
		BusTicketResultActivity.busticketActivities.add(this);

	}

	private void initViews() {
		busticket_book_top_ll.setBackgroundColor(BusTicketFragment.busButtonColor);

		// An oval filled with the module's button color is set behind the add-passenger icon so it
		// matches the top bar.
		ShapeDrawable sdrawable = new ShapeDrawable(new OvalShape());
		sdrawable.getPaint().setColor(BusTicketFragment.busButtonColor);
		sdrawable.getPaint().setStyle(Paint.Style.FILL);
		busticket_book_addpassengers.setBackgroundDrawable(sdrawable);

	}

	private void setViews() {
		busticket_book_startstation.setText(Variable.CITY_NAME);
		busticket_book_endstation.setText(endStation);
		busticket_book_startstationinfo.setText(bean.getDepartStation());
		busticket_book_endstationinfo.setText(bean.getTerminalStation());
		// The E field adds the day of week, giving text such as "2024-05-01  周三" under a locale
		// that writes 周; the replace on the next lines turns that into 星期三.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  E");
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd").parse(bean.getDepartDate());
		} catch (ParseException e) {
			// An unparseable departure date falls back to the current date rather than leaving the
			// header empty.
			date = new Date();
		}
		String time = formatter.format(date);
		time = time.replace("周", "星期");
		busticket_book_time.setText(time + "  " + bean.getDepartTime());
		busticket_book_price.setText("￥" + bean.getFullPrice());
		busticket_book_carno.setText(bean.getBusCode() + "车次");
		busticket_book_cartype.setText(bean.getBusLevel());
		busticket_book_free_num.setText("剩余" + max_free_price_num + "张");
	}

	private void setListener() {
		// The current passenger list goes to the selection screen, which reports the new selection
		// back through the passenger broadcast.
		busticket_book_addpassengers_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, BusTicketPassengerActivity.class);
				it.putExtra("PASSENGERLIST", passengerList);
				mContext.startActivity(it);
			}
		});

		busticket_book_but.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View v) {
				// Booking needs at least one passenger and at least one full-price ticket; a form
				// with only child tickets is refused.
				if (passengerList.size() == 0 || full_price_num == 0) {
					showToast("请选择乘车人");
					return;
				}
				String contact = busticket_book_contacts.getText() + "";
				String phone = busticket_book_phone.getText() + "";
				if (TextUtils.isEmpty(contact) || TextUtils.isEmpty(phone)) {
					showToast("请完善联系人信息");
					return;
				}
				// Both fields are non-empty here, so only the phone format remains to be checked.
				if (!CheckUtil.checkPHONE(phone)) {
					showToast("手机号格式不正确");
					return;
				}
				toBookBusTicket(contact, phone);
			}
		});

		// Each counter handler re-reads its TextView before changing the field, and a parse
		// failure counts as 0; the displayed text is what the limits are checked against.
		busticket_book_full_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					full_price_num = Integer.valueOf(busticket_book_full_ed.getText() + "");
				} catch (Exception e) {
					full_price_num = 0;
				}
				// Full and half tickets share the per-order limit PASSENGERLISTSIZE, while free
				// tickets are not counted in it; with full 3, half 1 and a limit of 4, another add
				// only shows the limit message.
				if (full_price_num + half_price_num < BusTicketFragment.PASSENGERLISTSIZE) {
					full_price_num++;
					busticket_book_full_ed.setText(full_price_num + "");
				} else {
					showToast("您最多可以一次性购买" + BusTicketFragment.PASSENGERLISTSIZE + "张票！");
				}
			}
		});

		busticket_book_full_sub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					full_price_num = Integer.valueOf(busticket_book_full_ed.getText() + "");
				} catch (Exception e) {
					full_price_num = 0;
				}
				if (full_price_num > 0) {
					full_price_num--;
					busticket_book_full_ed.setText(full_price_num + "");
				}
				// Free child tickets may not outnumber full tickets, so lowering full from 2 to 1
				// while free is 2 also drops free to 1.
				if (free_price_num > full_price_num) {
					free_price_num = full_price_num;
					busticket_book_free_ed.setText(free_price_num + "");
				}
			}
		});

		busticket_book_half_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					half_price_num = Integer.valueOf(busticket_book_half_ed.getText() + "");
				} catch (Exception e) {
					half_price_num = 0;
				}
				// At most one half-price ticket per order: with half already 1 this shows the
				// limit message without checking the shared limit.
				if (half_price_num < 1) {
					if (full_price_num + half_price_num < BusTicketFragment.PASSENGERLISTSIZE) {
						half_price_num++;
						busticket_book_half_ed.setText(half_price_num + "");
					} else {
						showToast("您最多可以一次性购买" + BusTicketFragment.PASSENGERLISTSIZE + "张票！");
					}
				} else {
					showToast("您最多可以购买1张半价儿童票！");
				}
			}
		});

		busticket_book_half_sub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					half_price_num = Integer.valueOf(busticket_book_half_ed.getText() + "");
				} catch (Exception e) {
					half_price_num = 0;
				}
				if (half_price_num > 0) {
					half_price_num--;
					busticket_book_half_ed.setText(half_price_num + "");
				}
			}
		});

		busticket_book_free_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					free_price_num = Integer.valueOf(busticket_book_free_ed.getText() + "");
				} catch (Exception e) {
					free_price_num = 0;
				}
				// Two limits apply in order: the run's remaining free seats, then the full-ticket
				// count; with max 2, full 1 and free 1, the second check fails.
				if (free_price_num < max_free_price_num) {
					if (free_price_num < full_price_num) {
						free_price_num++;
						busticket_book_free_ed.setText(free_price_num + "");
					} else {
						showToast("免费儿童票张数不得大于成人票张数");
					}
				} else {
					showToast("本车还剩余" + max_free_price_num + "张免儿童票！");
				}
			}
		});

		busticket_book_free_sub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					free_price_num = Integer.valueOf(busticket_book_free_ed.getText() + "");
				} catch (Exception e) {
					free_price_num = 0;
				}
				// Lowering half or free needs no other counter adjusted, since neither one bounds
				// another count.
				if (free_price_num > 0) {
					free_price_num--;
					busticket_book_free_ed.setText(free_price_num + "");
				}
			}
		});
	}

	/**
	 * Writes the recounted full and half values back to their TextViews and resets the free
	 * display to 0, matching setPassengerLL, which zeroes free_price_num.
	 */
	private void updateTicketNum() {
		busticket_book_full_ed.setText(full_price_num + "");
		busticket_book_half_ed.setText(half_price_num + "");
		busticket_book_free_ed.setText("" + 0);
	}

	private void toBookBusTicket(String contact, String phone) {
		// The progress dialog opens before the request, and each callback path below cancels it
		// and clears the field.
		mDialog = MMAlert.showProgressDlg(mContext, null, getString(R.string.busticket_dialog), false, false, null);
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + BusTicketFragment.moduleData.getSign(), "submit_order", "");
		String passengerIds = "";
		// Passenger ids are joined with a trailing comma, e.g. ids 11 and 12 give "11,12,".
		for (BusTicketPassengerBean b : passengerList) {
			passengerIds = passengerIds + b.getMdid() + ",";
		}
		String couponIds = "";
		String couponnums = "";
		// Each selected coupon gets one quantity entry equal to the passenger count, so two
		// coupons with three passengers give coupon_num "3,3,".
		for (String t : couponSelect) {
			couponIds = couponIds + t + ",";
			couponnums = couponnums + passengerList.size() + ",";
		}
		ReqReservedBean rbean = new ReqReservedBean();
		rbean.setBusLevel(bean.getBusLevel());
		rbean.setFull_price_num(full_price_num + "");
		rbean.setHalf_price_num(half_price_num + "");
		rbean.setFree_price_num(free_price_num + "");
		// The ticket counts are also sent as one string: the bean is turned into a map, printed
		// with its toString, and all spaces are removed.
		String req_reserved = JSONHelper.beanToMap(rbean).toString().replace(" ", "");
		AjaxParams par = new AjaxParams();
		// The run is identified by departure date, bus code and terminal station code joined with
		// "*".
		par.put("id", bean.getDepartDate() + "*" + bean.getBusCode() + "*" + bean.getTerminalStationCode());
		// Total tickets include free ones, e.g. 2 full, 1 half and 1 free send num 4.
		int num = full_price_num + half_price_num + free_price_num;
		par.put("num", num + "");
		par.put("extend[person]", passengerIds);
		par.put("app_uniqueid", "yc_bus");
		par.put("third_party", "1");
		par.put("receive_address[contact_name]", contact);
		par.put("receive_address[mobile]", phone);
		par.put("extend[full_price_num]", full_price_num + "");
		par.put("extend[half_price_num]", half_price_num + "");
		par.put("extend[free_price_num]", free_price_num + "");
		par.put("req_reserved", req_reserved);
		par.put("coupon_id", couponIds);
		par.put("coupon_num", couponnums);
		par.put("access_token", Variable.SETTING_USER_TOKEN);
		fh.post(url, par, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				super.onSuccess(t, url);
				// When the response fails validation, the dialog is only closed and no order
				// screen opens.
				if (!ValidateHelper.isHogeValidData(mActivity, t)) {
					if (mDialog != null) {
						mDialog.cancel();
						mDialog = null;
					}
				} else {
					try {
						// A parse exception is swallowed, and the null check below then takes the
						// "order failed" toast branch.
						morderBean = JsonUtil.getBusTicketOrderDetailBean(t);
					} catch (Exception e) {
					}
					if (morderBean != null) {
						Intent it = new Intent(mContext, BusTicketConfirmActivity.class);
						it.putExtra("BUSTICKETBOOK", morderBean);
						mContext.startActivity(it);
					} else {
						showToast("对不起，订单生成失败！");
					}
					if (mDialog != null) {
						mDialog.cancel();
						mDialog = null;
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				super.onFailure(t, strMsg, url);
				// Shows the failure message, then closes the dialog the same way the success path
				// does.
				ValidateHelper.showFailureError(mActivity, strMsg);
				if (mDialog != null) {
					mDialog.cancel();
					mDialog = null;
				}
			}

		});
	}

	protected void initActionBar() {
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle("预订车票");
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		// Only the back item (-2) is handled; any other id is ignored.
		switch (mid) {
		// back button
		case -2:
			left2Right();
			break;
		}
	}

	/**
	 * The three actions carry a new passenger selection, an edited passenger and a deleted
	 * passenger; the receiver is unregistered in onDestroy.
	 */
	private void registerBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.abel.action.broadcast.passenger");
		intentFilter.addAction("cn.abel.action.broadcast.updatepassengerinfo");
		intentFilter.addAction("cn.abel.action.broadcast.deletepassengerinfo");
		mMyBroadcastReciver = new MyBroadcastReciver();
		registerReceiver(mMyBroadcastReciver, intentFilter);
	}

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("cn.abel.action.broadcast.passenger")) {
				// A new selection replaces the whole list rather than merging with the passengers
				// already shown.
				ArrayList<BusTicketPassengerBean> selectList = (ArrayList<BusTicketPassengerBean>) intent.getSerializableExtra("PASSENGER");
				passengerList.clear();
				passengerList.addAll(selectList);
				setPassengerLL();
			} else if (action.equals("cn.abel.action.broadcast.updatepassengerinfo")) {
				// Replacing in place keeps the edited passenger at the same position, using the
				// index stored when its edit icon was tapped.
				passengerList.remove(updateIndex);
				passengerList.add(updateIndex, (BusTicketPassengerBean) intent.getSerializableExtra("PASSENGERBEAN"));
				setPassengerLL();
			} else if (action.equals("cn.abel.action.broadcast.deletepassengerinfo")) {
				passengerList.remove(updateIndex);
				setPassengerLL();
			}
		}

	}

	/**
	 * Rebuilds the passenger rows from passengerList and recomputes the counters from scratch, so
	 * any manual counter edits are lost on every list change.
	 */
	private void setPassengerLL() {
		busticket_book_passengers_ll.removeAllViews();
		full_price_num = 0;
		half_price_num = 0;
		free_price_num = 0;
		if (passengerList != null && passengerList.size() > 0) {
			for (int i = 0; i < passengerList.size(); i++) {
				final BusTicketPassengerBean bean = passengerList.get(i);
				final View passengerView = getLayoutInflater().inflate(R.layout.busticket_passenger_list_item2, null);
				TextView busticket_passenger_item_name = (TextView) passengerView.findViewById(R.id.busticket_passenger_item_name);
				TextView busticket_passenger_item_type = (TextView) passengerView.findViewById(R.id.busticket_passenger_item_type);
				TextView busticket_passenger_item_id = (TextView) passengerView.findViewById(R.id.busticket_passenger_item_id);
				ImageView busticket_passenger_item_update = (ImageView) passengerView.findViewById(R.id.busticket_passenger_item_update);
				if (bean != null) {
					busticket_passenger_item_name.setText(bean.getRealname());
					busticket_passenger_item_type.setText(bean.getTickettype());
					busticket_passenger_item_id.setText(bean.getIdnum());
				}
				// Only the two known ticket types are counted: a child ticket adds a half-price
				// ticket and an adult ticket adds a full-price one, while any other type adds to
				// neither.
				if ("儿童票".equals(bean.getTickettype())) {
					half_price_num++;
				} else if ("成人票".equals(bean.getTickettype())) {
					full_price_num++;
				}
				passengerView.setTag(i);
				busticket_passenger_item_update.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext, PassengerInfoActivity.class);
						it.putExtra("PassengerInfoType", 2);
						it.putExtra("PASSENGERBEAN", bean);
						mContext.startActivity(it);
						// Records which row is being edited so the later update broadcast replaces
						// the right entry.
						updateIndex = (Integer) passengerView.getTag();
					}
				});
				passengerView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						MMAlert.showAlert(mContext, "是否删除该乘客信息？", "提示：", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Deletes by object rather than by index, then rebuilds every row
								// so tags and counts line up again.
								passengerList.remove(bean);
								setPassengerLL();
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						return true;
					}
				});
				passengerView.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.anim_fade_in));
				// The tag index always equals the current child count, because rows are added in
				// list order after removeAllViews; rows are 53 density-scaled units high.
				busticket_book_passengers_ll.addView(passengerView, (Integer) passengerView.getTag(), new LinearLayout.LayoutParams(Variable.WIDTH,
						(int) (Variable.DESITY * 53.0F)));
			}
		}
		// Contact fields, coupon rows and counter texts are refreshed after the rows, since the
		// coupon price text and the counters depend on the new passenger count.
		updateInfo();
		addPrivilegeView();
		updateTicketNum();
	}

	/**
	 * Fills the contact fields from the first passenger, overwriting any default contact loaded
	 * earlier; an empty list hides the contact section and greys the book button.
	 */
	private void updateInfo() {
		if (passengerList.size() > 0) {
			BusTicketPassengerBean bean = passengerList.get(0);
			busticket_book_contacts.setText(bean.getRealname());
			busticket_book_phone.setText(bean.getMobile());
			busticket_book_but.setBackgroundColor(BusTicketFragment.busButtonColor);
			busticket_book_contacts_ll.setVisibility(View.VISIBLE);
			busticket_book_contacts_line.setVisibility(View.VISIBLE);
		} else {
			busticket_book_contacts.setText("");
			busticket_book_phone.setText("");
			busticket_book_contacts_ll.setVisibility(View.GONE);
			busticket_book_contacts_line.setVisibility(View.GONE);
			// The grey color is only visual; the book button's own check still refuses an empty
			// passenger list.
			busticket_book_but.setBackgroundColor(Color.parseColor("#cccccc"));
		}
	}

	private void loadBookInfo() {
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + BusTicketFragment.moduleData.getSign(), "get_coupon_address", "");
		// The token is appended by hand to the URL built by ConfigureUtils, for this GET request
		// only.
		url = url + "&access_token=" + Variable.SETTING_USER_TOKEN;
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				if (ValidateHelper.isHogeValidData(mActivity, t)) {
					try {
						bookbean = JsonUtil.getBusTicketBookBean(t);
						if (bookbean != null) {
							// Coupons are appended, not replaced; this request is made once, from
							// onCreate.
							couponList.addAll(bookbean.getCouponlist());
							for (BusTicketAddressBean b : bookbean.getAddresslist()) {
								// Addresses flagged "1" fill the contact fields, and if several
								// are flagged, the last one wins.
								if ("1".equals(b.getIsdefault())) {
									busticket_book_contacts.setText(b.getContact_name());
									busticket_book_phone.setText(b.getMobile());
								}
							}
							if (couponList.size() > 0) {
								busticket_book_privilege_line.setVisibility(View.VISIBLE);
								busticket_book_privilege_oll.setVisibility(View.VISIBLE);
								for (BusTicketCouponBean b : couponList) {
									// Coupons flagged as required are preselected so they are
									// always sent with the order.
									if ("1".equals(b.getRequired())) {
										couponSelect.add(b.getId());
									}
								}
								addPrivilegeView();
							} else {
								busticket_book_privilege_line.setVisibility(View.GONE);
								busticket_book_privilege_oll.setVisibility(View.GONE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				ValidateHelper.showFailureError(mActivity, strMsg);
			}

		});
	}

	/**
	 * Rebuilt on each passenger change so each row's "price × count" text shows the current number
	 * of passengers.
	 */
	private void addPrivilegeView() {
		busticket_book_privilege_ll.removeAllViews();
		for (int i = 0; i < couponList.size(); i++) {
			final BusTicketCouponBean bean = couponList.get(i);
			View privilegeView = getLayoutInflater().inflate(R.layout.busticket_book_privilegelayout, null);
			LinearLayout busticket_book_insure_ll = (LinearLayout) privilegeView.findViewById(R.id.busticket_book_insure_ll);
			TextView busticket_book_insurename = (TextView) privilegeView.findViewById(R.id.busticket_book_insurename);
			TextView busticket_book_insure = (TextView) privilegeView.findViewById(R.id.busticket_book_insure);
			final ImageView busticket_book_insure_cheack = (ImageView) privilegeView.findViewById(R.id.busticket_book_insure_cheack);
			busticket_book_insurename.setText(bean.getTitle());
			busticket_book_insure.setText("￥" + bean.getPrice() + "×" + passengerList.size() + "份");
			// Required coupons hide their check icon and get no click listener, so they cannot be
			// removed from couponSelect.
			if ("1".equals(bean.getRequired())) {
				busticket_book_insure_cheack.setVisibility(View.INVISIBLE);
			} else {
				busticket_book_insure_cheack.setVisibility(View.VISIBLE);
				busticket_book_insure_ll.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping an optional coupon toggles its id in couponSelect and swaps the
						// icon to match.
						if (!couponSelect.contains(bean.getId())) {
							couponSelect.add(bean.getId());
							busticket_book_insure_cheack.setImageResource(R.drawable.icon_box_check);
						} else {
							couponSelect.remove(bean.getId());
							busticket_book_insure_cheack.setImageResource(R.drawable.icon_box);
						}

					}
				});
			}
			// Sets the icon from couponSelect: checked when the id is found, unchecked otherwise;
			// with nothing selected the loop does not run and the layout's own icon stays.
			for (String s : couponSelect) {
				if (s.equals(bean.getId())) {
					busticket_book_insure_cheack.setImageResource(R.drawable.icon_box_check);
					break;
				} else {
					busticket_book_insure_cheack.setImageResource(R.drawable.icon_box);
				}
			}
			// Coupon rows are 44 density-scaled units plus one pixel high.
			busticket_book_privilege_ll.addView(privilegeView, new LinearLayout.LayoutParams(Variable.WIDTH, (int) (Variable.DESITY * 44.0F) + 1));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the two registrations made in onCreate: the shared activity list and the
		// broadcast receiver.
		BusTicketResultActivity.busticketActivities.remove(this);
		unregisterReceiver(mMyBroadcastReciver);
	}

}
