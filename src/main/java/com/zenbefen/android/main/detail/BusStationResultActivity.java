/*
 * Lists bus stations from the JSON string in the "data" intent extra and, when a station is
 * tapped, queries the bus line API for it. setData builds a TagBean with the "name" of each
 * element of the "data" array. A tap sends the row's text to getLineResult and shows a progress
 * dialog while the device is connected. A response whose error_message is "0" opens
 * BusLineResultActivity with the raw response; any other non-empty message is shown as a toast.
 */
package com.zenbefen.android.main.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.TagBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.MyProgressDialog;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.xlistview.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusStationResultActivity extends BaseSimpleActivity {

	private XListView mListView;
	private String data;
	private String title;
	private MyProgressDialog myProgressDialog;
	private MyAdapter adapter;
	private ModuleData moduleData;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_station_result);
		actionBar.setActionView(R.drawable.back_selector);
		moduleData = (ModuleData) getIntent().getSerializableExtra(Variable.MODULE_DATE);
		actionBar.setBackgroundColor(ButtonColorUtil.getModuleNavBarColor(moduleData));
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		getViews();
		setListeners();
		data = getIntent().getStringExtra("data");
		// The action bar title comes from the "name" extra.
		title = getIntent().getStringExtra("name");
		actionBar.setTitle(title);
		try {
			setData();
		} catch (Exception e) {
		}
	}

	private void getViews() {
		mListView = (XListView) findViewById(R.id.list_view);
		mListView.init(0, 0);
		myProgressDialog = new MyProgressDialog(this, R.style.MyDialogStyle);
		myProgressDialog.setCanceledOnTouchOutside(false);
		myProgressDialog.setMessage("正在查询");
	}

	private void setListeners() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView name = (TextView) view.findViewById(R.id.list_item_name);
				getLineResult(name.getText().toString());
				// The dialog is shown only when connected, because getLineResult returns with a
				// toast otherwise and would never dismiss it.
				if (Util.isConnected()) {
					myProgressDialog.show();
				}
			}
		});
	}

	private void setData() throws Exception {
		// Expects an object with a "data" array; a parse error is caught in onCreate and leaves
		// the list without an adapter.
		JSONArray array = new JSONObject(data).getJSONArray("data");
		ArrayList<TagBean> list = new ArrayList<TagBean>();
		int len = array.length();
		for (int i = 0; i < len; i++) {
			JSONObject obj = array.getJSONObject(i);
			TagBean bean = new TagBean();
			bean.setName(JsonUtil.parseJsonBykey(obj, "name"));
			list.add(bean);
		}
		// The adapter is set only when at least one station was read.
		if (list.size() > 0) {
			adapter = new MyAdapter(list);
			mListView.setAdapter(adapter);
			mListView.setPullLoadEnable(false);
			mListView.setPullRefreshEnable(false);
		}
	}

	private class MyAdapter extends BaseAdapter {
		private ArrayList<TagBean> list;

		public MyAdapter(ArrayList<TagBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.bus_station_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.list_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			TagBean bean = list.get(position);
			holder.name.setText(bean.getName());
			return convertView;
		}

	}

	static class ViewHolder {
		TextView name;
	}

	private void getLineResult(String stations) {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
			return;
		}
		String url = "";
		try {
			// The station name is URL-encoded as UTF-8 into the q parameter; UTF-8 is always
			// supported, so the catch is not reached in practice.
			url = ConfigureUtils.getModuleDataUrl("moduleapi_gongjiao", "line", "") + "&q="
					+ URLEncoder.encode(stations, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}

		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				myProgressDialog.dismiss();
				try {
					JSONObject obj = new JSONObject(t);
					// error_message "0" marks success, and the whole response is passed on as
					// "data", which BusLineResultActivity parses; a missing or empty message does
					// nothing beyond dismissing the dialog.
					if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "error_message"))) {
						if ("0".equals(JsonUtil.parseJsonBykey(obj, "error_message"))) {
							Intent intent = new Intent(mContext, BusLineResultActivity.class);
							intent.putExtra("data", t);
							startActivity(intent);
						} else {
							showToast(JsonUtil.parseJsonBykey(obj, "error_message"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// The error toast appears only while still connected.
				myProgressDialog.dismiss();
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}

		});
	}
}
