/*
 * Shows the bus transfer routes between two stations and lets the user swap the endpoints, open a
 * route's detail screen, or toggle a route as a favorite. The first response comes from the
 * launching intent; the reverse button fetches a new one over HTTP. setData turns either JSON text
 * into TransitChangeBean rows. The nested adapter renders each row as one to three ride legs with
 * optional walking steps. Favorites are read and written through the fdb store, matched on
 * position, start and end.
 */
package com.zenbefen.android.main.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.TransitChangeBean;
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
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusTransferResultActivity extends BaseSimpleActivity{

	private TextView mTitleText;
	private ImageView mReverseBtn;
	private XListView mListView;
	private View line;
	/**
	 * Rebuilt on every successful setData call; the adapter keeps this same list instance, so the
	 * two always hold the same beans in the same order.
	 */
	private ArrayList<TransitChangeBean> list;
	private ModuleData moduleData;
	private ChangeSearchResultAdapter adapter;
	private String data;
	/**
	 * Together with end_station, this holds the pair last passed to setData, so the reverse button
	 * always swaps whatever route is currently shown.
	 */
	private String start_station;
	private String end_station;

	private MyProgressDialog myProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_transfer_result);
		actionBar.setActionView(R.drawable.back_selector);
		// The module data only drives the action bar color here.
		moduleData = (ModuleData) getIntent().getSerializableExtra(Variable.MODULE_DATE);
		actionBar.setBackgroundColor(ButtonColorUtil.getModuleNavBarColor(moduleData));
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		actionBar.setTitle("换乘方案");
		getViews();
		setListeners();
		// The initial route data arrives already fetched as raw text, together with the two
		// station names it was queried for.
		data = getIntent().getStringExtra("data");
		start_station = getIntent().getStringExtra("start");
		end_station = getIntent().getStringExtra("end");
		// Any parse failure is only logged, leaving the list empty while the title may already
		// show the station pair.
		try {
			setData(start_station, end_station, data);
		} catch(Exception e) {
			Log.d("xz", "e = " + e);
		}	
	}
	
	private void getViews() {
		mTitleText = (TextView) findViewById(R.id.bus_transfer_name);
		mReverseBtn = (ImageView) findViewById(R.id.bus_transfer_reverse_btn);
		mListView = (XListView) findViewById(R.id.list_view);
		mListView.init(Util.toDip(35), 0);
		line =  findViewById(R.id.line);
		line.setBackgroundColor(ConfigureUtils.navBarBackground);
		// The dialog is shown by the reverse button and dismissed on every exit path of
		// getTransferResult.
		myProgressDialog = new MyProgressDialog(BusTransferResultActivity.this, R.style.MyDialogStyle);
		myProgressDialog.setCanceledOnTouchOutside(false);
		myProgressDialog.setMessage("正在查询");
	}
	
	private void setListeners () {
		mReverseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myProgressDialog.show();
				// Passing end before start swaps the endpoints; the fields are only updated once
				// setData runs on a successful reply.
				getTransferResult(end_station, start_station);
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Adapter positions are taken as the click position minus two, so clicks at
				// positions 0 and 1 are ignored; for example position 2 opens item 0.
				int i = position - 2;
				if (i >= 0 ) {
					TransitChangeBean dataBean = (TransitChangeBean) adapter.getItem(i);
					Intent intent = new Intent(BusTransferResultActivity.this, BusTransferResultDetailActivity.class);
					// The whole bean is passed to the detail screen, so TransitChangeBean must
					// stay serializable or parcelable for putExtra.
					intent.putExtra("datas", dataBean);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Requests the "change" action of the bus module for the given pair and, on a successful
	 * reply, replaces the shown list through setData.
	 */
	private void getTransferResult (final String start, final String end) {
		String url = null;
		// With no connection the dialog is closed right away, because no callback will run to
		// close it.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
			myProgressDialog.dismiss();
			return ;
		}
		try {
			// The station names go out URL-encoded as UTF-8 in the q and q1 parameters.
			url = ConfigureUtils.getModuleDataUrl("moduleapi_gongjiao", "change", "") + "&q=" + 
					URLEncoder.encode(start, "utf-8") + "&q1=" + URLEncoder.encode(end, "utf-8");
		}catch (UnsupportedEncodingException e) {
		}
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String t) {
			    // Dismissed before parsing, so the dialog closes even if the JSON is malformed.
			    myProgressDialog.dismiss();
				try {
					JSONObject obj = new JSONObject(t);
					// Only a reply with a non-empty error_message is acted on; "0" counts as
					// success, and any other value is shown to the user as a toast.
					if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "error_message"))) {
						if ("0".equals(obj.getString("error_message"))) {
							try {
								setData(start, end, t);
							} catch (Exception e) {
							}
						}else {
							showToast(obj.getString("error_message"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				myProgressDialog.dismiss();
				// A failure while still connected shows a generic error; if the connection was
				// lost, no toast is shown.
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}


		});

	}
	
	/**
	 * Parses the route reply into beans and installs a fresh adapter, storing the station pair
	 * first so the title and a later reverse tap use it.
	 */
	private void setData (String start, String end, String data) throws Exception {
		Log.d("xz", "data = " + data);
		this.start_station = start;
		this.end_station = end;
		mTitleText.setText(start_station + "——" + end_station);
		// Anything up to and including the first "/>" is dropped before parsing, e.g. "<x/>{...}"
		// becomes "{...}".
		if (data.contains("/>")) {
			int index2 = data.indexOf("/>");
			data = data.substring(index2 + 2, data.length());
		}
		JSONObject obj = new JSONObject (data);
 		list = new ArrayList<TransitChangeBean>();
 		// The "data" value is read as a string and parsed again, so it may be nested JSON text or
 		// a real object.
 		JSONObject typeObj = new JSONObject(obj.getString("data"));
 		String type = typeObj.getString("type");
 		JSONArray resultArray = new JSONArray(typeObj.getString("result"));
 		for (int i = 0; i < resultArray.length(); i++) {
 			JSONObject res = resultArray.getJSONObject(i);
 			// Type "0" marks a direct route with one line; any other type is read as a transfer
 			// route with up to three lines and two transfer stations.
 			if (type.equals("0")) {
 				String line = res.getJSONArray("line").getString(0);
 				String start_name = getJsonString(res, "start", true);
 				String end_name = getJsonString(res, "end", true);
 				String distance = getJsonString(res, "distance", true);
 				TransitChangeBean bean = new TransitChangeBean();
 				bean.setStart(start_name);
 				bean.setEnd(end_name);
 				bean.setLine_name(line);
 				bean.setDistance(distance);
 				// The position stored is the index in the result array, which is also the adapter
 				// position, so favorite lookups by adapter position match these beans.
 				bean.setPosition(String.valueOf(i));
 				bean.setType(type);
 				list.add(bean);
 			}else {
 				TransitChangeBean bean = new TransitChangeBean();
 				bean.setPosition(String.valueOf(i));
 				bean.setType(type);
 				bean.setDistance(getJsonString(res, "distance", true));
 				bean.setStation1(getJsonArrayData(res, "station1"));
 				bean.setStation2(getJsonArrayData(res, "station2"));
 				bean.setStart(getJsonString(res, "start", true));
 				bean.setEnd(getJsonString(res, "end", true));
 				bean.setLine1(getJsonArrayData(res, "line1"));
 				bean.setLine2(getJsonArrayData(res, "line2"));
 				bean.setLine3(getJsonArrayData(res, "line3"));
 				bean.setDistance1(getJsonString(res, "distance1", true));
 				bean.setDistance2(getJsonString(res, "distance2", true));
 				bean.setDistance3(getJsonString(res, "distance3", true));
 				list.add(bean);
 			}
 		}
 		// Pull-to-load and pull-to-refresh are turned off after the adapter is set, because all
 		// results arrive in one reply.
 		adapter = new ChangeSearchResultAdapter(list);
 		mListView.setAdapter(adapter);
 		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
	}
	
	/**
	 * Reads key mid from a station value given as JSON object text; returns null when the key is
	 * absent or the text is not a JSON object, which callers use as the signal to fall back or
	 * hide a step.
	 */
	public String getStationMid (String station, String mid) {
		JSONObject obj;
		String s = null;
		try {
			obj = new JSONObject(station);
			if (obj.has(mid)) {
				s = obj.getString(mid);
			}
		} catch (JSONException e) {
		}
		return s;
	}
	/**
	 * Returns the first element of the JSON array stored under key, or null when the key is
	 * missing; an empty array makes getString(0) throw JSONException.
	 */
	private String getJsonArrayData (JSONObject obj, String key) throws JSONException {
		String s;
		if (!obj.has(key)) {
			s = null;
		}else {
			String data = obj.getString(key);
			JSONArray arr = new JSONArray(data);
			s = arr.getString(0);
		}
		return s;
	}
	
	//需要进一步处理的json
	private String getJsonString (JSONObject obj, String key, boolean flag) throws JSONException {
		// With flag set, a value containing a quote has all brackets and quotes stripped, e.g.
		// ["Foo"] becomes Foo; a blank result is replaced by the key in brackets, e.g. "start"
		// gives "[START]"; a missing key gives null.
		String s;
		if (obj.has(key)) {
			s = obj.getString(key);
			if (flag) {
				if (s.contains("\"")) {
					s = s.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\"", "");
				}
			}
			if (s.trim().equals("")) {
				s = "[" + key.toUpperCase() + "]";
			}
		}else {
			s = null;
		}
		return s;
	}

	// Escapes single quotes for use inside a quoted SQL literal
	private static String escapeSql (String s) {
		// A null input stays null; for example it's becomes it''s, so the value can sit between
		// the single quotes of the where clauses below.
		return s == null ? null : s.replace("'", "''");
	}

	/**
	 * Renders each TransitChangeBean as one list row; item ids are simply positions.
	 */
	private class ChangeSearchResultAdapter extends BaseAdapter {
		private ArrayList<TransitChangeBean> mChangeResults;

		public ChangeSearchResultAdapter(ArrayList<TransitChangeBean> changeResults) {
			super();
			mChangeResults = changeResults;
		}

		@Override
		public int getCount() {
			return mChangeResults.size();
		}

		@Override
		public Object getItem(int position) {
			return mChangeResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the holder stored in the tag, so bindView must reset every view
			// whose visibility differs between route types.
			View view = convertView;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.bus_transfer_result_list_item, null);
				ChangeSearchResultHoldView hv = new ChangeSearchResultHoldView();
				hv.index = (TextView) view.findViewById(R.id.bus_transfer_result_list_item_index);
				hv.allStandsAndType = (TextView) view.findViewById(R.id.bus_transfer_result_list_item_total_stations);
				hv.addFavorite = (ImageView) view.findViewById(R.id.bus_transfer_result_list_item_collection_btn);
				hv.removeFavorite = (ImageView) view.findViewById(R.id.bus_transfer_result_list_item_collectioned_btn);
				hv.line1 = (LinearLayout) view.findViewById(R.id.bus_transfer_result_list_line1);
				hv.line2 = (LinearLayout) view.findViewById(R.id.bus_transfer_result_list_line2);
				hv.line3 = (LinearLayout) view.findViewById(R.id.bus_transfer_result_list_line3);
				hv.walk1 = (LinearLayout) view.findViewById(R.id.bus_transfer_result_list_walk1);
				hv.walk2 = (LinearLayout) view.findViewById(R.id.bus_transfer_result_list_walk2);
				hv.line1_txt = (TextView) view.findViewById(R.id.bus_transfer_result_list_line1_text);
				hv.line2_txt = (TextView) view.findViewById(R.id.bus_transfer_result_list_line2_text);
				hv.line3_txt = (TextView) view.findViewById(R.id.bus_transfer_result_list_line3_text);
				hv.walk1_txt = (TextView) view.findViewById(R.id.bus_transfer_result_list_walk1_text);
				hv.walk2_txt = (TextView) view.findViewById(R.id.bus_transfer_result_list_walk2_text);
				hv.line1_img = (ImageView) view.findViewById(R.id.bus_transfer_result_list_line1_img);
				hv.line2_img = (ImageView) view.findViewById(R.id.bus_transfer_result_list_line2_img);
				hv.line3_img = (ImageView) view.findViewById(R.id.bus_transfer_result_list_line3_img);
				view.setTag(hv);
			}
			bindView(position, view);
			return view;
		}

		private void bindView(int position, View view) {

			// The shown index is one-based, e.g. position 0 shows "1".
			final ChangeSearchResultHoldView hv = (ChangeSearchResultHoldView) view.getTag();
			hv.index.setText(String.valueOf(position + 1));

			TransitChangeBean bean = mChangeResults.get(position);	
			StringBuilder sb = new StringBuilder();
			String type = bean.getType();
			// The type doubles as the transfer count, e.g. type "2" gives " 换乘2次", and the total
			// reads "共有" plus the bean's distance plus "站".
			String change = " 换乘"+ type + "次";
			String allStands = "共有" + bean.getDistance() + "站";
			String station1 = bean.getStation1();
			String station2 = bean.getStation2();
			// A direct route uses only the first line row and hides both walking steps and the
			// other two legs.
			if (type.equals("0")) {
				sb.append("从 ").append("<font color=#6ECBF6>" + bean.getStart() + "</font>").append(" 坐 ").
				append("<font color=#6ECBF6>"+ bean.getLine_name() + "</font>").append(" 到 ").
				append("<font color=#6ECBF6>" + bean.getEnd() + "</font>");
				hv.allStandsAndType.setText(allStands + " 直达");
				hv.line1_txt.setText(Html.fromHtml(sb.toString()));
				hv.line2.setVisibility(View.GONE);
				hv.line3.setVisibility(View.GONE);
				hv.walk1.setVisibility(View.GONE);
				hv.walk2.setVisibility(View.GONE);
			}else if (type.equals("1")) {
				// When station1 has no mid1 key, the whole station1 string is shown as the
				// transfer stop.
				String s1Mid1 = getStationMid(station1, "mid1") == null ?  station1 :  getStationMid(station1, "mid1");
				sb.append("从 ").append("<font color=#6ECBF6>" + bean.getStart() +"</font>")
				.append(" 坐 ").append("<font color=#6ECBF6>"+ bean.getLine1() +"</font>")
				.append(" 到 ").append("<font color=#6ECBF6>"+ s1Mid1 + "</font>")
				.append(bean.getDistance1() == null ? "" : "(" + bean.getDistance1() + "站)");
				hv.line1_txt.setText(Html.fromHtml(sb.toString()));
				
				StringBuilder sb1 = new StringBuilder();
				// A walking step is shown only when station1 names a mid2 stop.
				if (getStationMid(station1, "mid2") == null) {
					hv.walk1.setVisibility(View.GONE);
				}else {
					hv.walk1.setVisibility(View.VISIBLE);
					sb1.append(" 步行至 ").append("<font color=#6ECBF6>"+ getStationMid(station1, "mid2") + "</font>");
					hv.walk1_txt.setText(Html.fromHtml(sb1.toString()));
				}
				
				// The second leg ends at the final stop for one transfer.
				sb1 = new StringBuilder();
				sb1.append(" 换乘 ").append("<font color=#6ECBF6>"+ bean.getLine2() + "</font>")
				.append(" 到 ").append("<font color=#6ECBF6>"+ bean.getEnd()+"</font>")
				.append(bean.getDistance1() == null ? "" : "(" + bean.getDistance2() + "站)");
				hv.line2.setVisibility(View.VISIBLE);
				hv.line2_txt.setText(Html.fromHtml(sb1.toString()));
				hv.allStandsAndType.setText(allStands + change);
				hv.line3.setVisibility(View.GONE);
				hv.walk2.setVisibility(View.GONE);
			}else if (type.equals("2")) {
				// Two transfers need both transfer stations; each falls back to its whole string
				// when it has no mid1 key.
				String s1Mid1 = getStationMid(station1, "mid1") == null? station1 : getStationMid(station1, "mid1");
				String s2Mid1 = getStationMid(station2, "mid1") == null ? station2 : getStationMid (station2, "mid1");
				sb.append("从 ").append("<font color=#6ECBF6>" + bean.getStart() + "</font>")
				.append(" 坐 ").append("<font color=#6ECBF6>"+ bean.getLine1() + "</font>")
				.append(" 到 ").append("<font color=#6ECBF6>"+ s1Mid1 + "</font>")
				.append(bean.getDistance1() == null ? "" : "(" + bean.getDistance1() + "站)");
				hv.line1_txt.setText(Html.fromHtml(sb.toString()));
				
				if (getStationMid(station1, "mid2") == null) {
					hv.walk1.setVisibility(View.GONE);
				}else {
					hv.walk1.setVisibility(View.VISIBLE);
					hv.walk1_txt.setText(Html.fromHtml(new StringBuilder(" 步行至 ")
					.append("<font color=#6ECBF6>"+ getStationMid(station1, "mid2") + "</font>").toString()));
				}
				
				StringBuilder sb1 = new StringBuilder();
				sb1.append(" 换乘 ").append("<font color=#6ECBF6>"+ bean.getLine2() + "</font>")
				.append(" 到 ").append("<font color=#6ECBF6>" + s2Mid1 + "</font>")	
				.append(bean.getDistance1() == null ? "" : "(" + bean.getDistance2() + "站)");
				hv.line2.setVisibility(View.VISIBLE);
				hv.line2_txt.setText(Html.fromHtml(sb1.toString()));
				
				// The second walking step depends on station2 having a mid2 stop, just as the
				// first depends on station1.
				if (getStationMid(station2, "mid2") == null) {
					hv.walk2.setVisibility(View.GONE);
				}else {
					hv.walk2.setVisibility(View.VISIBLE);
					String walk = getStationMid(station2, "mid2");
					hv.walk2_txt.setText(Html.fromHtml(new StringBuilder(" 步行至")
					.append("<font color=#6ECBF6>" + walk + "</font>").toString()));
				}
				
				// The third leg always ends at the route's final stop.
				StringBuilder sb2 = new StringBuilder();
				sb2.append(" 换乘 ").append("<font color=#6ECBF6>" + bean.getLine3() + "</font>")
				.append(" 到 ").append("<font color=#6ECBF6>" + bean.getEnd() + "</font>")
				.append(bean.getDistance1() == null ? "" : "(" + bean.getDistance3() + "站)");
				hv.line3.setVisibility(View.VISIBLE);
				hv.line3_txt.setText(Html.fromHtml(sb2.toString()));
				hv.allStandsAndType.setText(allStands + change);
			}
			
			//添加收藏
			List<TransitChangeBean> favors = fdb.findAllByWhere(TransitChangeBean.class,
					"position='" + String.valueOf(position )+  "' and start='" + escapeSql(bean.getStart()) + "' and end='" + escapeSql(bean.getEnd()) + "'");
			// Any stored bean with the same position, start and end counts as a favorite and
			// selects which of the two buttons is shown.
			if (favors.size() > 0) {
				hv.removeFavorite.setVisibility(View.VISIBLE);
				hv.addFavorite.setVisibility(View.GONE);	
			}else {
				hv.removeFavorite.setVisibility(View.GONE);
				hv.addFavorite.setVisibility(View.VISIBLE);
	
			}
			hv.removeFavorite.setVisibility(View.GONE);
			hv.addFavorite.setVisibility(View.GONE);
			// A final copy is captured so the click listeners act on the bean bound to this row,
			// not on a later one after recycling.
			final TransitChangeBean dataBean = bean;
			hv.addFavorite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {	
					// Saving the bean makes the lookup above match it the next time this row is
					// bound.
					fdb.save(dataBean);
					hv.removeFavorite.setVisibility(View.VISIBLE);
					hv.addFavorite.setVisibility(View.GONE);
				}
			});
			
			hv.removeFavorite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {	
					// The delete matches on the same three columns as the lookup, so it removes
					// every stored copy of this route, not just one.
					fdb.deleteByWhere(TransitChangeBean .class, 
							"position='"+ dataBean.getPosition()  + "' and start='" + escapeSql(dataBean.getStart()) + "' and end='" + escapeSql(dataBean.getEnd()) + "'");
					hv.removeFavorite.setVisibility(View.GONE);
					hv.addFavorite.setVisibility(View.VISIBLE);
				}
			});
			
		}

	}
	
	/**
	 * Holds the row's views so getView finds them once per inflated row instead of on every bind.
	 */
	public final class ChangeSearchResultHoldView {
		public TextView index;
		public TextView allStandsAndType;
		public LinearLayout line1, line2, line3, walk1, walk2;
		public ImageView addFavorite;
		public ImageView removeFavorite;
		public TextView line1_txt, line2_txt, line3_txt, walk1_txt, walk2_txt;
		public ImageView line1_img, line2_img, line3_img;
	}

}
