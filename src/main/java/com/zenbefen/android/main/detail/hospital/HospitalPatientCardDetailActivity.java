/*
 * Adds, edits or deletes one patient card, using add mode when the "id" extra is empty and edit
 * mode otherwise. onCreate fills the fields from intent extras; the confirm menu item then runs
 * addCard or updateCard, and the delete button runs deleteCard, each closing the screen on a valid
 * response. The hospital is picked from a dialog whose list is fetched on the first tap and cached
 * in hospitals; choosing an entry sets hospital_id, which both save requests need. card_num and
 * hospital_id are the state shared by the form, the picker and the requests.
 */
package com.zenbefen.android.main.detail.hospital;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.HospitalBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.HospitalJsonParse;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.Util;

import java.util.List;

public class HospitalPatientCardDetailActivity extends BaseSimpleActivity {

	private ModuleData moduleData;
	
	@InjectByName
	private EditText patient_edit_card;
	@InjectByName
	private TextView patient_edit_name;
	@InjectByName
	private TextView patient_edit_phone;
	@InjectByName
	private LinearLayout patient_edit_patient_card_info_layout;
	@InjectByName
	private LinearLayout patient_edit_patient_card_info_container;
	@InjectByName
	private TextView patient_edit_hospital;//选择医院
	@InjectByName
	private TextView patient_edit_delete_btn;//删除
	
	/**
	 * Menu id whose click saves the card; onMenuClick sends it to addCard or updateCard depending
	 * on whether id is empty.
	 */
	private final int MENU_COMMENTS = 4;
	/**
	 * All come from intent extras; card_num is later replaced by the trimmed field text, and
	 * hospital_id by the picker choice.
	 */
	private String id, name, cellphone, hospital_id, hospital_name, card_num, patient_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moduleData = ConfigureUtils.getSignData("hospital");
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ButtonColorUtil.getModuleNavBarColor(moduleData));
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		actionBar.addMenu(MENU_COMMENTS, R.drawable.navbar_icon_sure_selector);
		
		View convertView = getLayoutInflater().inflate(R.layout.hospital_patient_card_detail, null);
		setContentView(convertView);
		convertView.setBackgroundColor(ConfigureUtils.globalBackground);
		
		initBaseViews();
		Injection.init(this);
		setListeners();
		
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		cellphone = getIntent().getStringExtra("cellphone");
		hospital_id = getIntent().getStringExtra("hospital_id");
		hospital_name = getIntent().getStringExtra("hospital_name");
		card_num = getIntent().getStringExtra("card_num");
		patient_id = getIntent().getStringExtra("patient_id");
		
		patient_edit_name.setText(name);
		patient_edit_phone.setText(cellphone);
		// An empty id marks a new card, so there is nothing to delete and the delete button is
		// hidden.
		if (Util.isEmpty(id)) {
			actionBar.setTitle("添加就诊卡");
			patient_edit_delete_btn.setVisibility(View.GONE);
		} else {
			actionBar.setTitle("编辑就诊卡");
			// The card_num extra is shown in the edit field. addCard and updateCard both
			// replace it with the field text.
			patient_edit_card.setText(card_num);
			patient_edit_hospital.setText(hospital_name);
		}
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2:
			finish();
			break;
		case MENU_COMMENTS:
			// Same empty-id test as in onCreate, and id is assigned only there, so the title shown
			// and the request sent always match.
			if (Util.isEmpty(id)) {
				addCard();
			} else {
				updateCard();
			}
			break;
		default:
			break;
		}
	}
	
	private void setListeners() {
		patient_edit_delete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCard();
			}
		});
		patient_edit_hospital.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is fetched only when it is missing or empty; a non-empty cached list
				// opens the dialog without a new request.
				if (hospitals != null && hospitals.size() > 0) {
					showSelector();
				} else {
					getHospitalData();
				}
			}
		});
	}
	
	private void addCard() {
		// Trimmed, so a card number made only of spaces fails the empty check.
		card_num = patient_edit_card.getText().toString().trim();
		if (Util.isEmpty(card_num)) {
			showToast("就诊卡号不能为空");
			return;
		}
		// hospital_id comes either from the intent or from a selection in showSelector; if neither
		// supplied one, no request is sent.
		if (Util.isEmpty(hospital_id)) {
			showToast("医院不能为空");
			return;
		}

		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"
				+ moduleData.getSign(), "card_add", moduleData.getModule_id());
		// Query parameters are appended to the module URL by plain string concatenation.
		url = url + "&patient_id=" + patient_id + "&hospital_id=" + hospital_id + "&card_num=" + card_num;

		StringRequest sRequest = new StringRequest(url, new Response.Listener<String>() {
			public void onResponse(String result) {
				if (Util.isValidData(result)) {
					showToast("添加成功");
					finish();
				} else {
					showToast("添加失败");
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				showToast("添加失败");
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
		mRequestQueue.add(sRequest);
	}
	
	private void deleteCard() {
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"
				+ moduleData.getSign(), "card_delete", moduleData.getModule_id());
		// Only the card's own id is sent; the button that calls this is hidden in add mode.
		url = url + "&id=" + id;

		StringRequest sRequest = new StringRequest(url, new Response.Listener<String>() {
			public void onResponse(String result) {
				if (Util.isValidData(result)) {
					showToast("删除成功");
					finish();
				} else {
					showToast("删除失败");
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				showToast("删除失败");
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
		mRequestQueue.add(sRequest);
	}
	
	private void updateCard() {
		card_num = patient_edit_card.getText().toString().trim();
		if (Util.isEmpty(card_num)) {
			showToast("就诊卡号不能为空");
			return;
		}
		if (Util.isEmpty(hospital_id)) {
			showToast("医院不能为空");
			return;
		}

		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"
				+ moduleData.getSign(), "card_update", moduleData.getModule_id());
		// Same parameters as addCard plus the card id, sent to the card_update action.
		url = url + "&patient_id=" + patient_id + "&hospital_id=" + hospital_id + "&card_num=" + card_num + "&id=" + id;

		StringRequest sRequest = new StringRequest(url, new Response.Listener<String>() {
			public void onResponse(String result) {
				if (Util.isValidData(result)) {
					showToast("编辑成功");
					finish();
				} else {
					showToast("编辑失败");
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				showToast("编辑失败");
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
		mRequestQueue.add(sRequest);
	}
	
	/**
	 * Null until the first valid hospital_list response, then kept for later picker opens.
	 */
	private List<HospitalBean> hospitals;
	private MyAdapter adapter;
	
	private void getHospitalData() {
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"
				+ moduleData.getSign(), "hospital_list", moduleData.getModule_id());
		// Asks the server for count=10 entries.
		url = url + "&count=10";
		Log.d("wuxi", "url = " + url);
		StringRequest sRequest = new StringRequest(url, new Response.Listener<String>() {
			public void onResponse(String result) {
				// An invalid response opens no dialog and shows no message; on a network error a
				// toast appears only when connected.
				if (Util.isValidData(result)) {
					hospitals = HospitalJsonParse.getHospitalList(result);
					showSelector();
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
		mRequestQueue.add(sRequest);
	}
	
	private void showSelector() {
		// A fresh adapter over the cached list is built each time the picker opens.
		adapter = new MyAdapter(hospitals);
		if (null != adapter) {
			new AlertDialog.Builder(this).setTitle("选择医院").setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The tapped row's bean supplies both the displayed name and hospital_id,
					// which addCard and updateCard then send.
					HospitalBean tempBean = (HospitalBean) adapter.getItem(which);
					patient_edit_hospital.setText(tempBean.getName());
					hospital_id = tempBean.getHospital_id();
					dialog.dismiss();
				}
			}).create().show();
		}
	}
	
	private class MyAdapter extends BaseAdapter {

		private List<HospitalBean> list;

		public MyAdapter(List<HospitalBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, giving a dialog with no rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler looks items up by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is built on every call and convertView is not reused; each row is a
			// horizontal layout with 10dp padding on all sides, holding one 14sp text view that
			// fills the width through weight 1.
			LinearLayout layout = new LinearLayout(HospitalPatientCardDetailActivity.this);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setPadding(Util.dip2px(mContext, 10), Util.dip2px(mContext, 10), Util.dip2px(mContext, 10), Util.dip2px(mContext, 10));
			TextView text1 = new TextView(HospitalPatientCardDetailActivity.this);
			text1.setTextColor(Color.parseColor("#333333"));
			text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			layout.addView(text1, params1);
			
			HospitalBean bean = list.get(position);
			text1.setText(bean.getName());

			return layout;
		}
	}
}
