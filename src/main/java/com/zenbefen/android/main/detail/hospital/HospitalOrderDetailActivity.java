/*
 * Shows one hospital appointment order fetched by the "id" extra, and lets the user cancel it or
 * share, depending on its status. onCreate styles the action bar, inflates the layout, binds the
 * views and listeners, then calls getData, whose response passes through setData and parseData
 * into the string fields and then onto the views. The status field set by parseData is shared with
 * the button listener, which picks cancel for "0" and share for "1". A failed load reveals a retry
 * layout whose click hides it and calls getData again.
 */
package com.zenbefen.android.main.detail.hospital;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.share.AuthUtils;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class HospitalOrderDetailActivity extends BaseSimpleActivity {

	private ModuleData moduleData;
	
	@InjectByName
	private ScrollView order_layout;
	@InjectByName
	private TextView order_cancel_btn;
	
	@InjectByName
	private TextView order_number;
	@InjectByName
	private LinearLayout order_number_layout;//订单编号：
	@InjectByName
	private TextView order_status;
	@InjectByName
	private LinearLayout order_status_layout;
	@InjectByName
	private TextView order_hospital_name;//医院名称
	@InjectByName
	private TextView order_department_name;//部门名称
	@InjectByName
	private TextView order_doctor_name;//医生名称
	@InjectByName
	private TextView order_doctor_level;//医生级别
	@InjectByName
	private TextView order_price;//挂号费用
	@InjectByName
	private TextView order_time;//就诊时间
	@InjectByName
	private TextView order_patient_name;//就诊姓名
	@InjectByName
	private TextView order_patient_card_no;//就诊卡号
	
	/**
	 * Id of the extra action-bar item; onMenuClick maps it to opening HospitalRulesActivity.
	 */
	private final int MENU_COMMENTS = 4;
	
	/**
	 * All but id are filled by parseData from the server response; id comes from the launching
	 * intent and is appended to both the detail and the cancel URLs.
	 */
	private String id, yuyue_id, status, status_text, patient_name, id_card, 
	hospital_name, doctor_name, doctor_title, department_name, price, reg_date, reg_time, week_day;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moduleData = ConfigureUtils.getSignData("hospital");
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ButtonColorUtil.getModuleNavBarColor(moduleData));
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		actionBar.addMenu(MENU_COMMENTS, R.drawable.navbar_icon_jifen_2x);
		
		View convertView = getLayoutInflater().inflate(R.layout.hospital_order_detail, null);
		setContentView(convertView);
		convertView.setBackgroundColor(ConfigureUtils.globalBackground);
		
		// setListeners dereferences the annotated view fields and the base loading layouts, so it
		// must come after both init calls.
		initBaseViews();
		Injection.init(this);
		setListeners();
		
		actionBar.setTitle("预约单详情");
		id = getIntent().getStringExtra("id");
		getData();
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		// -2 is the id this handler treats as the back action, closing the screen.
		case -2:
			finish();
			break;
		case MENU_COMMENTS:
			Intent intent = new Intent(HospitalOrderDetailActivity.this, HospitalRulesActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	private void setListeners() {
		order_cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// status is a string code from the response: "0" leads to cancel and "1" to share;
				// any other code does nothing on click.
				if (status.equals("0")) {
					cancel();
				} else if (status.equals("1")) {//分享
					new AuthUtils().share(HospitalOrderDetailActivity.this, "", "", "", "", "");
				}
			}
		});
		
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry restores the loading state before issuing the same request again: spinner
				// shown, content and failure layouts hidden.
				mRequestLayout.setVisibility(View.VISIBLE);
				order_layout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				getData();
			}
		});
	}
	
	private void getData() {
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"
				+ moduleData.getSign(), "yuyue_order_detail", moduleData.getModule_id());
		// The endpoint is chosen by the module sign and the "yuyue_order_detail" action; the order
		// id is added as an extra query parameter.
		url = url + "&id=" + id;
		Log.d("wuxi", "url = " + url);
		StringRequest sRequest = new StringRequest(url, new Response.Listener<String>() {
			public void onResponse(String result) {
				// The spinner is hidden whatever the outcome; only a response that passes
				// Util.isValidData reaches setData.
				mRequestLayout.setVisibility(View.GONE);
				if (Util.isValidData(result)) {
					setData(result);
				} else {
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.VISIBLE);
				// The failure layout shows either way, but the connection toast appears only when
				// Util.isConnected() reports true.
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}

			}
		});
		mRequestQueue.add(sRequest);
	}
	
	private boolean parseData(String result) {
		try {
			// The response must be a JSON array whose first object holds the order; an empty
			// array, non-array text or any other exception makes this return false, keeping
			// whatever fields were set before the failure.
			JSONArray jsonArray = new JSONArray(result);
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			yuyue_id = JsonUtil.parseJsonBykey(jsonObject, "yuyue_id");
			status = JsonUtil.parseJsonBykey(jsonObject, "status");
			status_text = JsonUtil.parseJsonBykey(jsonObject, "status_text");
			patient_name = JsonUtil.parseJsonBykey(jsonObject, "patient_name");
			id_card = JsonUtil.parseJsonBykey(jsonObject, "id_card");
			hospital_name = JsonUtil.parseJsonBykey(jsonObject, "hospital_name");
			doctor_name = JsonUtil.parseJsonBykey(jsonObject, "doctor_name");
			doctor_title = JsonUtil.parseJsonBykey(jsonObject, "doctor_title");
			department_name = JsonUtil.parseJsonBykey(jsonObject, "department_name");
			price = JsonUtil.parseJsonBykey(jsonObject, "price");
			reg_date = JsonUtil.parseJsonBykey(jsonObject, "reg_date");
			reg_time = JsonUtil.parseJsonBykey(jsonObject, "reg_time");
			week_day = JsonUtil.parseJsonBykey(jsonObject, "week_day");
			
			// true means every key lookup ran without throwing, not that each value was present.
			return true;
		} catch (Exception e) {
		}
		return false;
	}
	
	private void setData(String result) {
		if (parseData(result)) {
			order_layout.setVisibility(View.VISIBLE);
			mLoadingFailureLayout.setVisibility(View.GONE);
			
			Util.setText(hospital_name, order_hospital_name);
			Util.setText(department_name, order_department_name);
			Util.setText(doctor_name, order_doctor_name);
			Util.setText(doctor_title, order_doctor_level);
			// Labels are prefixed here, so a price of "20" becomes "挂号费用：￥20"; the time line joins
			// reg_date, week_day and reg_time with single spaces after its label.
			Util.setText("挂号费用：￥" + price, order_price);
			Util.setText("就诊时间：" + reg_date + " " + week_day + " " + reg_time, order_time);
			Util.setText(patient_name, order_patient_name);
			Util.setText(id_card, order_patient_card_no);
			Util.setText(yuyue_id, order_number, order_number_layout);
			Util.setText(status_text, order_status, order_status_layout);
			
			// Each known status gets its own status text colour and button: "0" a cancel button,
			// "1" a share button, "2" no button; any other value keeps the layout's default
			// button.
			if (status.equals("0")) {
				order_status.setTextColor(Color.parseColor("#dd5858"));
				order_cancel_btn.setBackgroundResource(R.drawable.read_book_download_btn);
				order_cancel_btn.setText("取消预约");
			} else if (status.equals("1")) {
				order_status.setTextColor(Color.parseColor("#3BC697"));
				order_cancel_btn.setBackgroundResource(R.drawable.hospital_share_btn_bg);
				order_cancel_btn.setText("分享就医经验");
			} else if (status.equals("2")) {
				order_status.setTextColor(Color.parseColor("#bbbbbb"));
				order_cancel_btn.setVisibility(View.GONE);
			}
		} else {
			mLoadingFailureLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void cancel() {
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"
				+ moduleData.getSign(), "yuyue_cancel", moduleData.getModule_id());
		// Cancels by the id from the intent, not by yuyue_id from the response.
		url = url + "&id=" + id;
		Log.d("wuxi", "url = " + url);
		StringRequest sRequest = new StringRequest(url, new Response.Listener<String>() {
			public void onResponse(String result) {
				if (Util.isValidData(result)) {
					showToast("取消预约成功");
					// A successful cancel closes this screen instead of reloading the order.
					finish();
				} else {
					showToast("取消预约失败");
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				// A network error shows the failure toast and, when connected, a second
				// connection-error toast.
				showToast("取消预约失败");
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
		mRequestQueue.add(sRequest);
	}
}
