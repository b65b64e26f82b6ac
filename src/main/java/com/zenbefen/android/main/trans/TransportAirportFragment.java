/*
 * Airport search screen on top of TransportBaseFragment. initView adds a quick-search menu item,
 * attaches debounced watchers to the destination and departure fields, and fetches a default
 * departure city. Each keystroke schedules a handler message 200 ms ahead (what 0 for destination,
 * 1 for departure). The handler requests matching cities, stores them in citis, and showCity fills
 * that field's dropdown. Picking an entry sets endStation or startStation. search sends both
 * airport codes, both names and the chosen date to the detail screen.
 */
package com.zenbefen.android.main.trans;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.detail.AirportDetailActivity;
import com.zenbefen.android.main.detail.AirportDetailActivity2;
import com.zenbefen.android.main.util.BeanUtils;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;

public class TransportAirportFragment extends TransportBaseFragment {
	/**
	 * Menu id for the custom action-bar text, which onMenuClick turns into the quick search; 3
	 * differs from the base class's ids 1 and -2.
	 */
	private final int MENU_SHARE = 3;
	/**
	 * Result of the latest lookup for either field, in the same order as the strings shown in the
	 * dropdown; each success replaces it, so an item click reads whichever list arrived last.
	 */
	private List<Airport> citis;
	private String title;

	public TransportAirportFragment(String title) {
		super(title);
		this.title=title;
	}

	@Override
	protected void initView() {
		// A null or empty title falls back to the fixed flight-search label; otherwise the title
		// is prefixed with the query word.
		btnSearch.setText(TextUtils.isEmpty(title)?"查询航班":"查询"+title);
		actionBar.setTitle(TextUtils.isEmpty(title)?"查询航班":"查询"+title);
		TextView text=new TextView(mContext);
		text.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		text.setPadding(0, 0, Util.toDip(5), 0);
		text.setText("快速查询");
		text.setTextColor(Color.parseColor("#ffffff"));
		text.setGravity(Gravity.CENTER);
		actionBar.addCustomerMenu(MENU_SHARE, text);
		etTermainl.addTextChangedListener(watcher0);
		tvDeparture.addTextChangedListener(watcher);
		// Watchers are attached first, so when loadDeparture later sets the fetched city into
		// tvDeparture, watcher fires and a departure lookup follows as well.
		loadDeparture();
	}

	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		switch (mid) {
		case MENU_SHARE:
			search("quick");
			break;
		default:
			break;
		}
	}

	/**
	 * Only the first element of the returned array is used as the default start city.
	 */
	private void loadDeparture() {
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduleData.getSign(), "get_airport_started_city", "");
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				try {
					JSONArray array = new JSONArray(t);
					startStation = new Airport();
					BeanUtils.parseBeanFromJson(startStation, array.getJSONObject(0));
					tvDeparture.setText(startStation.city_name);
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

	private Airport startStation;
	private Airport endStation;
	/**
	 * Set by a dropdown item click. The next handler message of either kind is then dropped once
	 * and the flag cleared, because choosing an item rewrites the field text, which would
	 * otherwise trigger a fresh lookup.
	 */
	private boolean isdstItemSelect = false;
	private boolean isdptItemSelect = false;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final int what = msg.what;
			if (isdstItemSelect) {
				isdstItemSelect = false;
				return;
			}
			if (isdptItemSelect) {
				isdptItemSelect = false;
				return;
			}
			String url = "";
			try {
				// msg.obj is the CharSequence posted by a watcher; concatenating it with "" turns
				// it into a String before UTF-8 encoding.
				url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduleData.getSign(), "airport_city", "")
						+ ("&keywords=" + Util.enCodeUtf8("" + msg.obj));
			} catch (UnsupportedEncodingException e1) {}
			fh.get(url, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t, String url) {
					try {
						// A destination lookup clears endStation, success or failure,
						// so an earlier pick is dropped once the destination text changes.
						if (what == 0) {
							endStation = null;
						}
						JSONArray array = new JSONArray(t);
						citis = new ArrayList<TransportAirportFragment.Airport>();
						// cities[i] and citis.get(i) come from the same JSON object, so a dropdown
						// position maps straight to its Airport.
						String[] cities = new String[array.length()];
						for (int i = 0; i < array.length(); i++) {
							Airport airport = new Airport();
							BeanUtils.parseBeanFromJson(airport, array.getJSONObject(i));
							cities[i] = array.getJSONObject(i).getString("city_name");
							citis.add(airport);
						}
						showCity(cities, what);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				};
				@Override
				public void onFailure(Throwable t, String strMsg) {
					if (what == 0) {
						endStation = null;
					}
					if(!Util.isConnected()){
						showToast(R.string.no_connection);
					}else{
						showToast(R.string.error_connection);
					}
				};

			});
		}
	};

	public class Airport{
		public String air_port_code;
		public String city_name;
		public String city_code;
	}

	/**
	 * what 0 fills the destination field and 1 the departure field. An empty result only shows a
	 * toast and keeps the previous adapter. The dropdown opens only while the host activity exists
	 * and is not finishing, since the response may arrive late.
	 */
	protected void showCity(String[] cities, int what) {
		if (cities.length == 0) {
			showToast("未找到相关城市");
		} else {
			switch (what) {
			case 0:
				ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mContext,
						android.R.layout.simple_dropdown_item_1line, cities);
				etTermainl.setAdapter(adapter2);
				etTermainl.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						isdstItemSelect = true;
						endStation = citis.get(position);
					}
				});
				if (getActivity() != null && !getActivity().isFinishing()) {
					etTermainl.showDropDown();
				}
				break;
			case 1:
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
						android.R.layout.simple_dropdown_item_1line, cities);
				tvDeparture.setAdapter(adapter);
				tvDeparture.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						isdptItemSelect = true;
						startStation = citis.get(position);
					}
				});
				if (getActivity() != null && !getActivity().isFinishing()) {
					tvDeparture.showDropDown();
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Debounce for departure: each change cancels any pending what-1 message and posts a new one
	 * 200 ms out, so typing three letters quickly sends one lookup for the full text after the
	 * last key.
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (handler.hasMessages(1)) {
				handler.removeMessages(1);
			}
			Message message = handler.obtainMessage(1, s);
			handler.sendMessageDelayed(message, 200);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Same debounce for the destination field, using what 0 so the two fields' pending lookups
	 * never cancel each other.
	 */
	private TextWatcher watcher0 = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (handler.hasMessages(0)) {
				handler.removeMessages(0);
			}
			Message message = handler.obtainMessage(0, s);
			handler.sendMessageDelayed(message, 200);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * "quick" opens the quick-query screen without checks. Any other value needs both stations,
	 * with the destination checked first. The slide transition follows either start but is skipped
	 * after the early returns.
	 */
	@Override
	protected void search(String terminalStr) {
		if ("quick".equals(terminalStr)) {
			startActivity(new Intent(getActivity(), AirportDetailActivity.class));
		} else {
			if (endStation == null) {
				showToast("请选择终点站");
				return;
			}
			if (startStation == null) {
				showToast("未获取到起点站");
				return;
			}
			Intent i = new Intent(getActivity(), AirportDetailActivity2.class);
			i.putExtra("depart_aircode", startStation.air_port_code);
			i.putExtra("arrive_aircode", endStation.air_port_code);
			i.putExtra("depart_name", startStation.city_name);
			i.putExtra("arrive_name", endStation.city_name);
			i.putExtra("depart_date", getDate());
			i.putExtra("title", title);
			startActivity(i);
		}
		getActivity().overridePendingTransition(com.dingdone.lib.R.anim.slide_in_right, com.dingdone.lib.R.anim.slide_out_left);
	}
}
