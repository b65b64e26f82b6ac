/*
 * Shows one doctor schedule for confirmation and books it for a chosen patient. onCreate reads the
 * schedule id from the "id" extra, and each resume with a token reloads the schedule; the first
 * element of the JSON response fills the hospital, department, doctor, price and time fields.
 * Tapping the patient row opens the patient list in picking mode, and onActivityResult stores the
 * returned patient id and enables the confirm button. Confirming posts an order built from the
 * stored ids. On a valid response the notice and button give way to the share area, and the booked
 * hospital, department and doctor ids go into shared preferences.
 */
package com.zenbefen.android.main.detail.hospital;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.share.AuthUtils;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class HospitalReservationsActivity extends BaseSimpleActivity {

	private final int MENU_COMMENTS=4;
	private ModuleData moduleData;
	/**
	 * Fields marked this way are filled by Injection.init in onCreate, which has to run before
	 * setListeners attaches handlers to them.
	 */
	@InjectByName
	private ScrollView reservations_layout;
	@InjectByName
	private LinearLayout reservations_patient_layout;
	@InjectByName
	private TextView reservations_patient_name;
	@InjectByName
	private TextView reservations_patient_card_no;
	@InjectByName
	private TextView reservations_hospital_name;
	@InjectByName
	private TextView reservations_department_name;
	@InjectByName
	private TextView reservations_doctor_name;
	@InjectByName
	private TextView reservations_doctor_level;
	@InjectByName
	private TextView reservations_price;
	@InjectByName
	private TextView reservations_time;
	@InjectByName
	private TextView reservations_comfirm_btn;
	@InjectByName
	private LinearLayout reservations_share_layout;
	@InjectByName
	private LinearLayout reservations_notice_layout;
	@InjectByName
	private TextView reservations_share_btn;
	
	/**
	 * Schedule id taken from the launching intent; it is the only parameter the schedule request
	 * adds.
	 */
	private String id;
	/**
	 * Stays unset until a patient is picked; onActivityResult enables the confirm button only when
	 * it is non-empty.
	 */
	private String patient_id;
	/**
	 * The ids and labels below are filled by parseData from the schedule response; the ids go into
	 * the order URL and the labels into the text views.
	 */
	private String hospital_id;
	private String department_id;
	private String doctor_id;
	private String schedule_id;
	private String hospital_name;
	private String department_name;
	private String doctor_name;
	private String doctor_title;
	private String price;
	private String reg_date;
	private String reg_time;
	private String week_day;
	
	private View mLoginLayout;
	private Button mLoginBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moduleData=ConfigureUtils.getSignData("hospital");
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ButtonColorUtil.getModuleNavBarColor(moduleData));
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		actionBar.addMenu(MENU_COMMENTS, R.drawable.navbar_icon_jifen_2x);
		View convertView=getLayoutInflater().inflate(R.layout.hospital_reservations, null);
		setContentView(convertView);
		convertView.setBackgroundColor(ConfigureUtils.globalBackground);
		initBaseViews();
		Injection.init(this);
		getViews();
		setListeners();
		actionBar.setTitle("预约单确认");
		id=getIntent().getStringExtra("id");
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2:
			finish();
			break;
		case MENU_COMMENTS:
			Intent intent=new Intent(this,HospitalRulesActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		// Rechecked on every resume, so coming back from login or from the patient picker
		// refetches the schedule. The picked patient survives the refetch because setData never
		// touches the patient fields.
		if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			mLoginLayout.setVisibility(View.VISIBLE);
			mRequestLayout.setVisibility(View.GONE);
		}else {
			mRequestLayout.setVisibility(View.VISIBLE);
			mLoginLayout.setVisibility(View.GONE);
			getData();
		}
		super.onResume();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned intent with data is taken as a patient pick, whatever the request or result
		// code; only this method makes the card number view visible.
		if (data!=null) {
			patient_id=data.getStringExtra("patient_id");
			reservations_patient_name.setText(data.getStringExtra("name"));
			reservations_patient_card_no.setVisibility(View.VISIBLE);
			reservations_patient_card_no.setText(data.getStringExtra("id_card"));
			if (!Util.isEmpty(patient_id)) {
				reservations_comfirm_btn.setBackgroundResource(R.drawable.mall_bg_button_confirm);
				reservations_comfirm_btn.setEnabled(true);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	private void getViews(){
		mLoginLayout=findViewById(R.id.login_layout);
		mLoginBtn=(Button) mLoginLayout.findViewById(R.id.submit_login_btn);
	}
	
	private void setListeners(){
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(HospitalReservationsActivity.this,LoginActivity.class);
				startActivity(intent);
			}
		});
		
		// Tapping the failure view retries: it hides the form and the failure view and shows the
		// spinner before requesting again.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRequestLayout.setVisibility(View.VISIBLE);
				reservations_layout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				getData();
			}
		});
		reservations_patient_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(HospitalReservationsActivity.this,HospitalPatientListActivity.class);
				intent.putExtra("from", "selected");
				// Request code 111; the picker answers with result code 222 and the patient
				// extras.
				startActivityForResult(intent, 111);
			}
		});
		
		
		reservations_comfirm_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
					showToast("请先登录");
					Intent intent=new Intent(HospitalReservationsActivity.this,LoginActivity.class);
					startActivity(intent);
				}else {
					// The button is disabled and given another background while the order is in
					// flight, so a second tap cannot send another POST; both response handlers
					// restore it.
					reservations_comfirm_btn.setBackgroundResource(R.drawable.read_book_download_btn);
					reservations_comfirm_btn.setEnabled(false);
					order();
				}
			}
		});
		
		reservations_share_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AuthUtils authUtils=new AuthUtils();
				authUtils.share(HospitalReservationsActivity.this, "", "", "", "", "");
			}
		});
	}
	
	
	
	private void getData(){
		// The schedule is requested without the access token; only the id extra identifies it.
		String url=ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "schedules", moduleData.getModule_id())+"&id="+id;
		Log.d("wuxi", "url = "+url);
		StringRequest sRequest=new StringRequest(url, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				mRequestLayout.setVisibility(View.GONE);
				if (Util.isValidData(response)) {
					setData(response);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.VISIBLE);
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
		mRequestQueue.add(sRequest);
	}
	
	
	private boolean parseData(String data){
		try {
			// Only the first element of the response array is used. A non-array, an empty array or
			// any other exception returns false, which setData turns into the failure layout.
			JSONObject object=new JSONArray(data).getJSONObject(0);
			hospital_id=JsonUtil.parseJsonBykey(object, "hospital_id");
			department_id=JsonUtil.parseJsonBykey(object, "department_id");
			doctor_id=JsonUtil.parseJsonBykey(object, "doctor_id");
			schedule_id=JsonUtil.parseJsonBykey(object, "schedule_id");
			hospital_name=JsonUtil.parseJsonBykey(object, "hospital_name");
			doctor_name=JsonUtil.parseJsonBykey(object, "doctor_name");
			doctor_title=JsonUtil.parseJsonBykey(object, "doctor_title");
			department_name=JsonUtil.parseJsonBykey(object, "department_name");
			price=JsonUtil.parseJsonBykey(object, "price");
			reg_date=JsonUtil.parseJsonBykey(object, "reg_date");
			reg_time=JsonUtil.parseJsonBykey(object, "reg_time");
			week_day=JsonUtil.parseJsonBykey(object, "week_day");
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	private void setData(String data){
		if (parseData(data)) {
			reservations_layout.setVisibility(View.VISIBLE);
			mLoadingFailureLayout.setVisibility(View.GONE);
			Util.setText(hospital_name, reservations_hospital_name);
			Util.setText(department_name, reservations_department_name);
			Util.setText(doctor_name, reservations_doctor_name);
			Util.setText(doctor_title, reservations_doctor_level);
			// Price and time are composed into labelled lines; the time line joins reg_date,
			// week_day and reg_time with single spaces after its label.
			Util.setText("挂号费用：￥"+price, reservations_price);
			Util.setText("就诊时间："+reg_date+" "+week_day+" "+reg_time, reservations_time);
		}else {
			mLoadingFailureLayout.setVisibility(View.VISIBLE);
		}
	}

	
	
	private void order(){
		// The patient, the schedule's ids and the user's token all travel as query parameters on
		// the POST URL.
		String url=ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), 
				"yuyue_order", moduleData.getModule_id())+"&patient_id="+patient_id
				+"&hospital_id="+hospital_id
				+"&department_id="+department_id
				+"&doctor_id="+doctor_id
				+"&schedule_id="+schedule_id
				+"&access_token="+Variable.SETTING_USER_TOKEN;
		StringRequest sRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("wuxi", "response = "+response);
				// The button is re-enabled before the validity check, so an invalid response
				// leaves it usable for another try while the notice stays visible.
				reservations_comfirm_btn.setBackgroundResource(R.drawable.mall_bg_button_confirm);
				reservations_comfirm_btn.setEnabled(true);
				if (Util.isValidData(response)) {
					reservations_share_layout.setVisibility(View.VISIBLE);
					reservations_notice_layout.setVisibility(View.GONE);
					reservations_comfirm_btn.setVisibility(View.GONE);
					//最后一次预约的科室的信息
					mSharedPreferenceService.put("hospital_hospital_id", hospital_id);
					mSharedPreferenceService.put("hospital_department_id", department_id);
					mSharedPreferenceService.put("hospital_doctor_id", doctor_id);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failure only restores the button and logs the error; the user sees no message.
				reservations_comfirm_btn.setBackgroundResource(R.drawable.mall_bg_button_confirm);
				reservations_comfirm_btn.setEnabled(true);
				Log.d("wuxi", "VolleyError = "+error.getMessage());
			}
		});
		// The timeout is 15000 ms instead of Volley's default 2500. The order is sent once and
		// never retried, since a resent POST could book the same patient twice.
		sRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mRequestQueue.add(sRequest);
	}
}
