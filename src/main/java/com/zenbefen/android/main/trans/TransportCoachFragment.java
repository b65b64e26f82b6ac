/*
 * Coach search screen. initView sets the labels, fetches the departure stations, and lets a tap on
 * the departure field choose among them in a dialog. The first fetched station becomes the
 * default. search sends the departure field text, the typed destination and the chosen date to the
 * detail screen.
 */
package com.zenbefen.android.main.trans;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.detail.CoachDetailActivity;
import com.zenbefen.android.main.util.BeanUtils;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;

public class TransportCoachFragment extends TransportBaseFragment {

	/**
	 * Stations from the last successful fetch, cleared and refilled on each response; dialog
	 * positions index into it, so names and items stay aligned.
	 */
	private List<StartStation> items = new ArrayList<TransportCoachFragment.StartStation>();
	private StartStation startStation;
	private String title;

	public TransportCoachFragment(String title) {
		super(title);
		this.title=title;
	}

	@Override
	protected void initView() {
		btnSearch.setText(TextUtils.isEmpty(title)?"查询客运":"查询"+title);
		actionBar.setTitle(TextUtils.isEmpty(title)?"查询客运":"查询"+title);
		// Placeholder until the fetch writes the first station's name; search still rejects it
		// while startStation is null.
		tvDeparture.setText("点击选择");
		loadDeparture();
		tvDeparture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeparture();
			}
		});
	}

	private void loadDeparture() {
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduleData.getSign(), "bus_start_stations", "");
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				try {
					items.clear();
					JSONArray array = new JSONArray(t);
					for (int i = 0; i < array.length(); i++) {
						StartStation bean = new StartStation();
						BeanUtils.parseBeanFromJson(bean, array.getJSONObject(i));
						items.add(bean);
					}
					// An empty list leaves startStation null and the placeholder text in place.
					if(items.size()>0){
						startStation = items.get(0);
						tvDeparture.setText(startStation.name);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
			@Override
			public void onFailure(Throwable t, String strMsg) {
				if(!Util.isConnected()){
					showToast(R.string.no_connection);
				}else{
					showToast(R.string.error_connection);
				}
			};
		});
	}

	private void showDeparture() {
		// With no stations loaded, only a toast is shown.
		if (items.size() != 0) {
			String[] names = new String[items.size()];
			for (int i = 0; i < items.size(); i++) {
				names[i] = items.get(i).name;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					tvDeparture.setText(names[which]);
					startStation = items.get(which);
				}
			});
			builder.create().show();
		} else {
			showToast("未获取到数据");
		}
	}

	public class StartStation {

		public String code;
		public String name;
	}

	@Override
	protected void search(String terminalStr) {
		// Both names come from the field text, so the extras carry what is displayed; startStation
		// only gates the search. The "" prefix turns each CharSequence into a String.
		String rst_name = "" + tvDeparture.getText();
		String dst_name = "" + etTermainl.getText();
		if (startStation == null || TextUtils.isEmpty(rst_name)) {
			showToast("请选择出发站");
		} else if (TextUtils.isEmpty(dst_name)) {
			showToast("请输入终点站");
		} else {
			Intent i = new Intent(getActivity(), CoachDetailActivity.class);
			i.putExtra("rst_name", rst_name);
			i.putExtra("dst_name", dst_name);
			i.putExtra("drive_date", getDate());
			i.putExtra("title", title);
			startActivity(i);
			getActivity().overridePendingTransition(com.dingdone.lib.R.anim.slide_in_right, com.dingdone.lib.R.anim.slide_out_left);
		}
	}
}
