/*
 * Adds or edits one patient record for the hospital module, talking to the server through Volley
 * GET requests built from the module's sign and id. With no "id" extra the screen starts in add
 * mode, shows the empty form and hides the delete and add-card buttons. With an id, every onResume
 * fetches the patient detail, fills the form and lists the patient's cards. The confirm menu sends
 * either an add or an update request, and a valid reply closes the screen. The name, sex, id_card,
 * cellphone and birthday fields are shared: form reads, server parsing and the card-detail intents
 * all read or overwrite them.
 */
package com.zenbefen.android.main.detail.hospital;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.HospitalPatientCardBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.HospitalJsonParse;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 就诊人添加或编辑
 */
public class HospitalPatientDetailActivity extends BaseSimpleActivity {

	@InjectByName
	private ScrollView patient_edit_layout;
	@InjectByName
	private EditText patient_edit_name;
	@InjectByName
	private EditText patient_edit_sex;
	@InjectByName
	private EditText patient_edit_card;
	@InjectByName
	private EditText patient_edit_phone;
	@InjectByName
	private EditText patient_edit_brithday;
	@InjectByName
	private LinearLayout patient_edit_patient_card_info_layout;
	@InjectByName
	private LinearLayout patient_edit_patient_card_info_container;
	@InjectByName
	private TextView patient_edit_delete_btn;
	@InjectByName
	private TextView patient_edit_add_card_btn;

	/**
	 * Menu id of the confirm icon added in onCreate; onMenuClick dispatches on it.
	 */
	private final int MENU_COMMENTS = 4;
	private ModuleData moduleData;
	/**
	 * Patient id from the launching intent; empty or absent selects add mode for the whole
	 * lifetime of the screen.
	 */
	private String id;
	private String name;
	private String sex;
	private String id_card;
	private String cellphone;
	private String birthday;
	/**
	 * Cards parsed from the last detail reply; it keeps its old value when card_info cannot be
	 * parsed.
	 */
	private List<HospitalPatientCardBean> list;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		moduleData = ConfigureUtils.getSignData("hospital");
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ButtonColorUtil.getModuleNavBarColor(moduleData));
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		actionBar.addMenu(MENU_COMMENTS, R.drawable.navbar_icon_sure_selector);
		View convertView = getLayoutInflater().inflate(R.layout.hospital_patient_detail, null);
		setContentView(convertView);	
		convertView.setBackgroundColor(ConfigureUtils.globalBackground);
		initBaseViews();
		// setListeners and the add-mode branch below touch the annotated views, so they run after
		// Injection.init(this).
		Injection.init(this);
		setListeners();
		id = getIntent().getStringExtra("id");
		if(Util.isEmpty(id)){
			actionBar.setTitle("添加就诊人");
			patient_edit_layout.setVisibility(View.VISIBLE);
			// Add mode has nothing to load, so the form is shown at once and the request layout is
			// hidden instead of waiting for getData.
			mRequestLayout.setVisibility(View.GONE);
			
			patient_edit_delete_btn.setVisibility(View.GONE);
			patient_edit_add_card_btn.setVisibility(View.GONE);
		}else{
			actionBar.setTitle("编辑就诊人");
		}		
	}
	
	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		// mid -2 closes the screen without saving.
		case -2:
			finish();
			break;
		case MENU_COMMENTS:
			if(Util.isEmpty(id)){
				addPatient();
			}else {
				updatePatient();
			}	
			break;	
		}
	}
	
	@Override
	protected void onResume() {
		// Refetching on every resume in edit mode refreshes the card list after returning from
		// HospitalPatientCardDetailActivity.
		if(!Util.isEmpty(id)){
			getData();
		}
		super.onResume();
	}
	
	private void setListeners() {
		patient_edit_delete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deletePatient();
			}
		});
		
		patient_edit_add_card_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HospitalPatientDetailActivity.this, HospitalPatientCardDetailActivity.class);
				// New cards are tied to this patient's id, and name and cellphone are passed
				// along. These values are set by parseData or addPatient, so they stay null until
				// one of them runs.
				intent.putExtra("patient_id", id);
				intent.putExtra("name", name);
				intent.putExtra("cellphone", cellphone);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * URL-encodes a user-entered query parameter value; null stays null.
	 */
	private static String encodeParam(String value) {
		// Lets callers pass through a null value unchanged instead of failing inside URLEncoder.
		if (value == null) {
			return null;
		}
		try {
			// A space becomes "+", and each non-ASCII character becomes its UTF-8 bytes as %XX
			// escapes. Java requires UTF-8 support, so the catch only keeps the compiler
			// satisfied.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	private void addPatient() {
		name = patient_edit_name.getText().toString().trim();
		sex = patient_edit_sex.getText().toString().trim();
		id_card = patient_edit_card.getText().toString().trim();
		cellphone = patient_edit_phone.getText().toString().trim();
		birthday = patient_edit_brithday.getText().toString().trim();
		// Checks run in order, and only the first failure is shown as a toast. For example, a
		// 10-digit phone like "1380013800" passes the empty checks, then fails checkPhoneNumber,
		// and no request is sent.
		if(Util.isEmpty(name)){
			showToast("姓名不能为空");
		}else if(Util.isEmpty(sex)){
			showToast("性别不能为空");
		}else if (Util.isEmpty(id_card)) {
			showToast("身份证号码不能为空");
		}else if (Util.isEmpty(cellphone)) {
			showToast("手机号不能为空");
		}else if (!checkPhoneNumber(cellphone)) {
			showToast("手机号格式不正确");
		}else if(!checkIDCard(id_card)){
			showToast("身份证号码格式不正确");
		}else if (Util.isEmpty(birthday)) {
			showToast("生日不能为空");
		}else{
			// The field values are encoded so that user text containing "&", "=" or spaces cannot
			// split the query string. The access token is appended as stored.
			String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "patient_add", moduleData.getModule_id())
					+"&patient_name="+ encodeParam(name)
					+"&sex="+ encodeParam(sex)
					+"&id_card="+ encodeParam(id_card)
					+"&cellphone="+ encodeParam(cellphone)
					+"&birthday="+ encodeParam(birthday)
					+"&access_token="+ Variable.SETTING_USER_TOKEN;
			StringRequest sRequest = new StringRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// A reply that Util.isValidData rejects is a failure even when the HTTP call
					// itself succeeds.
					if(Util.isValidData(response)){
						showToast("添加成功");
						finish();
					} else {
						showToast("添加失败");
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					showToast("添加失败");
					// The failure toast is always shown, followed by the connection-error toast
					// whenever Util.isConnected() reports true.
					if (Util.isConnected()) {
						showToast(R.string.error_connection);
					}
				}
			});
			mRequestQueue.add(sRequest);
		}
	}
	
	private boolean checkPhoneNumber(String input) {
		boolean isValid = false;
		// matches() must consume the whole input. Accepted forms are: 11 digits ("13800138000"); a
		// 7–8 digit local number; a 3–4 digit area code, a dash and 7–8 digits ("010-12345678");
		// and either of the last two followed by a dash and a 1–4 digit extension.
		String expression = "((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)";
		CharSequence inputStr = input;
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}
	
	private boolean checkIDCard(String input){
		boolean isValid = false;
		// Accepts 15 digits, or 17 digits followed by a digit or x/X (18 characters). Any other
		// length, such as 16 digits, is rejected.
		String expression = "(^\\d{15}$)|(\\d{17}(?:\\d|x|X)$)";
		CharSequence inputStr = input;
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}
	
	private void deletePatient() {
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "patient_delete", moduleData.getModule_id())
				+"&id="+ id;
		StringRequest sRequest = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {				
				if(Util.isValidData(response)){
					showToast("删除成功");
					// After a successful delete the screen closes, so onResume does not try to
					// reload the removed patient.
					finish();
				} else {
					showToast("删除失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				showToast("删除失败");
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
		mRequestQueue.add(sRequest);
	}
	
	/**
	 * The same encoded field set as addPatient is sent, plus the record id, without the add-mode
	 * format checks.
	 */
	private void updatePatient() {
		name = patient_edit_name.getText().toString().trim();
		sex = patient_edit_sex.getText().toString().trim();
		id_card = patient_edit_card.getText().toString().trim();
		cellphone = patient_edit_phone.getText().toString().trim();
		birthday = patient_edit_brithday.getText().toString().trim();
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "patient_update", moduleData.getModule_id())
				+"&patient_name="+ encodeParam(name)
				+"&sex="+ encodeParam(sex)
				+"&id_card="+ encodeParam(id_card)
				+"&cellphone="+ encodeParam(cellphone)
				+"&birthday="+ encodeParam(birthday)
				+"&access_token="+ Variable.SETTING_USER_TOKEN
				+"&id="+ id;
		StringRequest sRequest = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if(Util.isValidData(response)){
					showToast("编辑成功");
					finish();
				} else {
					showToast("编辑失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				showToast("编辑失败");
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
		mRequestQueue.add(sRequest);
	}
	
	private void getData(){		
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "patient_detail", moduleData.getModule_id())
				+"&id="+ id;
		StringRequest sRequest = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The loading layout is hidden on both success and error so it never stays on
				// screen.
				mRequestLayout.setVisibility(View.GONE);
				if(Util.isValidData(response)){
					// setData runs only for a reply that Util.isValidData accepts; otherwise the
					// form keeps its previous content.
					setData(response);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				mRequestLayout.setVisibility(View.GONE);
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
		mRequestQueue.add(sRequest);
	}
	
	private boolean parseData(String data){
		JSONObject obj = null;
		try {			
			// The reply is read as a JSON array, and only its first object is used. An empty array
			// or non-array text throws and makes parseData return false, possibly after some
			// fields were already overwritten.
			obj = new JSONArray(data).getJSONObject(0);
			name = JsonUtil.parseJsonBykey(obj, "name");
			sex = JsonUtil.parseJsonBykey(obj, "sex");
			id_card = JsonUtil.parseJsonBykey(obj, "id_card");
			cellphone = JsonUtil.parseJsonBykey(obj, "cellphone");
			birthday = JsonUtil.parseJsonBykey(obj, "birthday");
		} catch (Exception e) {
			return false;
		}
		// Card parsing has its own try block so that a missing or malformed card_info still lets
		// the basic fields show.
		try {
			list = HospitalJsonParse.getPatientCardList(obj.getString("card_info"));
		} catch (Exception e) {
		}
		return true;
	}
	
	private void setData(String data){
		// The form is made visible even if parsing then fails, which replaces the loading state
		// with whatever the fields held before.
		patient_edit_layout.setVisibility(View.VISIBLE);
		if(parseData(data)){
			patient_edit_name.setText(name);
			patient_edit_sex.setText(sex);
			patient_edit_card.setText(id_card);
			patient_edit_phone.setText(cellphone);
			patient_edit_brithday.setText(birthday);
			// With no cards, the whole card section is hidden and the old rows in the container
			// are left as they are, but they are not visible.
			if(list == null || list.size() <= 0){
				patient_edit_patient_card_info_layout.setVisibility(View.GONE);
				return;
			}
			else {
				patient_edit_patient_card_info_layout.setVisibility(View.VISIBLE);
				// Old rows are cleared first because setData runs on every resume; without this
				// each reload would append duplicate card rows.
				patient_edit_patient_card_info_container.removeAllViews();
				int size = list.size();
				for(int i=0; i<size; i++){
					HospitalPatientCardBean bean = list.get(i);					
					View view =getLayoutInflater().inflate(R.layout.hospital_patient_card_item, null);
					TextView item_name = (TextView) view.findViewById(R.id.item_name);
					item_name.setText(bean.getHospital_name());
					patient_edit_patient_card_info_container.addView(view);
					// Each row carries its bean as the view tag, so the click handler reads the
					// card from the clicked view rather than from the loop variable.
					view.setTag(bean);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							HospitalPatientCardBean bean = (HospitalPatientCardBean) v.getTag();
							Intent intent = new Intent(HospitalPatientDetailActivity.this, HospitalPatientCardDetailActivity.class);
							// Opens the card screen with the card's own id for editing. The
							// patient name and cellphone come from the shared fields, which hold
							// the most recently parsed values.
							intent.putExtra("id", bean.getId());
							intent.putExtra("patient_id", bean.getPatient_id());
							intent.putExtra("name", name);
							intent.putExtra("cellphone", cellphone);
							intent.putExtra("card_num", bean.getCard_num());
							intent.putExtra("hospital_name", bean.getHospital_name());
							intent.putExtra("hospital_id", bean.getHospital_id());
							startActivity(intent);
						}
					});
				}
			}
		}		
	}
}
