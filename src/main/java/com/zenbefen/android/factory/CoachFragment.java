/*
 * Coach-search form. initView fetches the departure stations from the "bus_start_stations" API,
 * preselects the first, and lets a dialog pick another. search checks the chosen departure and the
 * typed terminal, then opens the "CoachDetail" screen. It passes the keys rst_name, dst_name,
 * drive_date, title and en, which CoachDetailActivity reads.
 */
package com.zenbefen.android.factory;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenbefen.android.main.trans.TransportBaseFragment;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.BeanUtils;
import com.zenbefen.android.widget.uikit.MMAlert;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 长途汽车
 * 
 */
public class CoachFragment extends TransportBaseFragment {

	/**
	 * Refilled on each successful response; its order matches the names shown in the picker, so a
	 * dialog index selects the same entry here.
	 */
	private List<StartStation> items = new ArrayList<StartStation>();
	
	private String englishName;
	
	/**
	 * Stays null until a response contains at least one station or the user picks one; search
	 * refuses to proceed while it is null.
	 */
	private StartStation startStation;
	private String title;

	public CoachFragment(String englishName,String title) {
		super(title);
		this.englishName = englishName;
		this.title = title;
	}

	@Override
	protected void initView() {

		// An empty title gives "查询客运"; otherwise "查询" is prefixed to the title.
		btnSearch.setText(TextUtils.isEmpty(title) ? "查询客运" : "查询"+title);
		actionBar.setTitle(TextUtils.isEmpty(title) ? "查询客运" : "查询"+title);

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
		String url = ConfigureUtils.getUrl(api_data, "bus_start_stations", null)+"&en="+englishName;
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {
					@Override
					public void successResponse(String result) {
						try {
							// Cleared before parsing; a JSONException partway through leaves only
							// the entries parsed so far, and startStation keeps its old value.
							items.clear();
							JSONArray jsonArray = new JSONArray(result);
							StartStation entity = null;
							for (int i = 0, len = jsonArray.length(); i < len; i++) {
								entity = new StartStation();
								BeanUtils.parseBeanFromJson(entity,
										jsonArray.getJSONObject(i));
								items.add(entity);
							}
							// The first station is preselected, so a search can run without
							// opening the picker.
							if (items.size() > 0) {
								startStation = items.get(0);
								tvDeparture.setText(startStation.name);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {
					@Override
					public void errorResponse(String message) {
						// The error toast depends on whether a connection exists.
						if (!Util.isConnected()) {
							showToast(R.string.no_connection,
									100);
						} else {
							showToast(R.string.error_connection,
									100);
						}
					}
				});
	}

	private void showDeparture() {
		// The picker needs at least one station.
		if(items.size()==0){
			showToast("未获取到数据", 0);
			return;
		}
		// The names are built in list order, so whichButton indexes both arrays alike.
		final String[] names = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			names[i] = items.get(i).name;
		}
		MMAlert.showDefaultAlert(mContext, names,
				new MMAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						tvDeparture.setText(names[whichButton]);
						startStation = items.get(whichButton);
					}
				});
	}

	@Override
	protected void search(String terminalStr) {
		// Appending "" turns the CharSequence into a String.
		String departureStr = tvDeparture.getText() + "", terminalName = etTermainl
				.getText() + "";
		// The departure sent is the displayed station name; StartStation.code is not used here.
		if(startStation==null||TextUtils.isEmpty(departureStr)){
			showToast("请选择出发站",0);
			return;
		}
		
		if(TextUtils.isEmpty(terminalName)){
			showToast("请输入终点站",0);
			return;
		}
		
		Bundle bundle = new Bundle();
		bundle.putString("rst_name",departureStr);
		bundle.putString("dst_name",terminalName);
		bundle.putString("drive_date",getDate());
		bundle.putString("title", title);
		bundle.putString("en", englishName);
		Go2Util.goTo(
				mContext,
				Go2Util.join(sign, "CoachDetail", null), "",
				"", bundle);
	}

	/**
	 * Parsed from each JSON object of the station list; name is shown and sent on.
	 */
	public class StartStation {
		public String code;
		public String name;
	}
}
