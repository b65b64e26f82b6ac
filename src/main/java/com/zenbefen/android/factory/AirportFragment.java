/*
 * Flight search form: it picks a departure and an arrival airport city and opens AirportDetail
 * with them. initView attaches debounced watchers to the arrival field etTermainl (message 0) and
 * the departure field tvDeparture (message 1), then loads a default departure city. The handler
 * turns each settled text into a city lookup, stores the results in citis and shows them as a
 * dropdown, and picking an entry sets endStation or startStation. search requires both stations
 * and passes their airport codes, the date, the title and en in a bundle.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.main.trans.TransportBaseFragment;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.BeanUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("HandlerLeak")
public class AirportFragment extends TransportBaseFragment {
	
	private List<Airport> citis;
	
	
	private Airport startStation;
	private Airport endStation;

	/**
	 * Menu id handled in onMenuClick; it opens the quick lookup screen instead of using the form.
	 */
	private final int MENU_SHARE = 0x03;
	private String title;
	private String englishName;
	
	
	
	/**
	 * Set when a dropdown entry is picked, because the chosen entry changes the field text and
	 * fires its watcher. The handler then drops the next message it receives, from either field,
	 * so no lookup runs for the text just chosen.
	 */
	private boolean isdstItemSelect = false;
	private boolean isdptItemSelect = false;

	/**
	 * 构造函数
	 * 
	 * @param englishName
	 *            请求时附带的en参数
	 * @param title
	 *            标题
	 */
	public AirportFragment(String englishName,String title) {
		super(title);
		this.title = title;
		this.englishName = englishName;

	}

	@Override
	protected void initView() {
		btnSearch.setText(TextUtils.isEmpty(title) ? "查询航班" : "查询" + title);
		actionBar.setTitle(TextUtils.isEmpty(title) ? "查询航班" : "查询" + title);
		TextView tv = new TextView(mContext);
		tv.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		tv.setPadding(0, 0, Util.toDip(5), 0);
	
		tv.setText("快速查询");
		tv.setTextColor(Color.parseColor("#ffffff"));
		tv.setGravity(Gravity.CENTER);		
		
		etTermainl.addTextChangedListener(watcher0);
		tvDeparture.addTextChangedListener(watcher);
		loadDeparture();
		
	}
	
	@Override
	public void onMenuClick(int id, View v) {
		super.onMenuClick(id, v);
		switch (id) {
		case MENU_SHARE:
			search("quick");
			break;

		default:
			break;
		}
	}
	

	private void loadDeparture(){
		String url = ConfigureUtils.getUrl(api_data, "get_airport_started_city")+"&en="+englishName;	
		
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {			
			@Override
			public void successResponse(String result) {
				try {
					JSONArray jsonArray = new JSONArray(result);
					
                    // Only the first returned object becomes the default departure. Setting its
                    // name on tvDeparture also fires the departure watcher, so a lookup with that
                    // name follows 200 ms later.
                    startStation = new Airport();
                    BeanUtils.parseBeanFromJson(
                    		startStation,
                            jsonArray.getJSONObject(0));
                    tvDeparture.setText(startStation.city_name);
					
				} catch (JSONException e) {					
					e.printStackTrace();
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				if (!Util.isConnected()) {
					showToast(R.string.no_connection, 100);
				} else {
					showToast(R.string.error_connection, 100);
				}
				
			}
		});		
	}
	

	protected void showCity(String[] citys, int what) {
		// An empty result only shows a toast and leaves the previous adapter in place.
		if (citys.length == 0) {
			showToast("未找到相关城市", Toast.LENGTH_SHORT);
		} else {
			switch (what) {
			case 0:
				etTermainl.setAdapter(new ArrayAdapter<String>(mContext,
						android.R.layout.simple_dropdown_item_1line, citys));
				etTermainl
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(
									AdapterView<?> parent, View view,
									int position, long id) {
								isdstItemSelect = true;

								// position indexes citis, which holds the most recent lookup
								// result of either field.
								endStation = citis.get(position);
							}

						});
				// getActivity() is null once the fragment is detached; the exception is swallowed,
				// so a late response shows nothing.
				try {
					if (!getActivity().isFinishing()) {
						etTermainl.showDropDown();
					}
				} catch (Exception e) {

				}

				break;
			case 1:
				tvDeparture.setAdapter(new ArrayAdapter<String>(
						mContext, android.R.layout.simple_dropdown_item_1line,
						citys));
				tvDeparture
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(
									AdapterView<?> parent, View view,
									int position, long id) {
								isdptItemSelect = true;
								startStation = citis.get(position);
							}
						});
				try {
					if (!getActivity().isFinishing()) {
						tvDeparture.showDropDown();
					}
				} catch (Exception e) {

				}
				break;
			default:
				break;
			}
		}

	}
	
	
	/**
	 * Departure watcher: each change cancels the pending message 1 and posts a new one 200 ms
	 * later. A lookup runs only once the text has stayed unchanged for 200 ms; for example, three
	 * letters typed quickly send one request.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (handler.hasMessages(1)) {
				handler.removeMessages(1);
			}
			Message message = handler.obtainMessage(1, s);
			handler.sendMessageDelayed(message, 200);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	/**
	 * Same debounce for the arrival field, using message 0.
	 */
	private TextWatcher watcher0 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (handler.hasMessages(0)) {
				handler.removeMessages(0);
			}
			Message message = handler.obtainMessage(0, s);
			handler.sendMessageDelayed(message, 200);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Captured so the callbacks know which field the lookup serves: 0 is arrival, 1 is
			// departure.
			final int what = msg.what;
			if (isdstItemSelect) { // 当前选中的是终点站城市
				isdstItemSelect = false;
				return;
			}

			if (isdptItemSelect) { // 当前选中的是起点站城市
				isdptItemSelect = false;
				return;
			}

			String url = "";
			try {
				url = ConfigureUtils.getUrl(api_data, "airport_city")
						+ "&keywords=" + Util.enCodeUtf8(msg.obj + "")+"&en="+englishName;
			} catch (UnsupportedEncodingException e) {
			}
			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

				@Override
				public void successResponse(String result) {
					try {
						// endStation is cleared when an arrival lookup responds, failures
						// included. So after typing in the arrival field it stays null until an
						// item is picked.
						if (what == 0) {
							endStation = null;
						}
						JSONArray jsonArray = new JSONArray(result);						
						// Names and Airport beans are built in the same order, so dropdown
						// position i maps to citis.get(i).
						citis = new ArrayList<Airport>();
						String[] capacity = new String[jsonArray.length()];
						for(int i=0;i<jsonArray.length();i++){
		                    Airport airport = new Airport();
		                    BeanUtils.parseBeanFromJson(
		                            airport,
		                            jsonArray.getJSONObject(i));
		                    
		                    capacity[i] = jsonArray.getJSONObject(i).getString("city_name");
		                    citis.add(airport);
						}
						showCity(capacity, what);
					} catch (JSONException e) {					
						e.printStackTrace();
					}
					
				}
			}, new DataRequestUtil.ErrorResponseListener() {
				
				@Override
				public void errorResponse(String error) {
					if (what == 0) {
						endStation = null;
					}
					if (!Util.isConnected()) {
						showToast(R.string.no_connection, 100);
					} else {
						showToast(R.string.error_connection, 100);
					}
				}
			});

		}
	};
	

	@Override
	protected void search(String tag) {
		if("quick".equals(tag)){
			Go2Util.goTo(mContext, Go2Util.join(sign,"AirportQuickDetail", null), "", "", null);
		}else{
			// startStation normally comes from loadDeparture, but it is null if that request
			// failed and no departure was picked.
			if (endStation == null) {
				showToast("请选择终点站",Toast.LENGTH_SHORT);
				return;
			}

			if (startStation == null) {
				showToast("未获取到起点站",Toast.LENGTH_SHORT);
				return;
			}
			
			// AirportDetailActivity reads depart_aircode, arrive_aircode, depart_date, title and
			// en; it does not read depart_name or arrive_name.
			Bundle bundle = new Bundle();
			bundle.putString("depart_aircode",startStation.air_port_code);
			bundle.putString("arrive_aircode",endStation.air_port_code);
			bundle.putString("depart_name",startStation.city_name);
			bundle.putString("arrive_name",endStation.city_name);
			bundle.putString("depart_date",getDate());
			bundle.putString("title", title);		
			bundle.putString("en", englishName);	
			Go2Util.goTo(mContext, Go2Util.join(sign,"AirportDetail", null), "", "", bundle);
		}					
	}
	
	/**
	 * Filled by BeanUtils.parseBeanFromJson from one object of a city response.
	 */
	public class Airport{
		public String city_code;
		public String air_port_code;		
		public String city_name;
				
	}

}
