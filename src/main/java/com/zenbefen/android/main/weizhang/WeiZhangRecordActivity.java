/*
 * Queries the violation records for one vehicle and shows the totals and the record list. The
 * vehicle details arrive as intent extras and are sent as query parameters appended to the module
 * URL. When the server answers with error code "0", the screen fills the header and the list,
 * saves a history row that replaces any earlier row for the same plate, and sends the
 * WeiZhangAddActivity.DESTORYACTBR broadcast. Pull-to-refresh repeats the query after a short
 * delay; load-more is switched off and does nothing. Tapping a record opens
 * WeiZhangRecordDetailActivity with that record.
 */
package com.zenbefen.android.main.weizhang;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.WeiZhangHistoryBean;
import com.zenbefen.android.main.bean.WeiZhangRecodBean;
import com.zenbefen.android.main.bean.WeizhangBaseList;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JSONUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.zenbefen.android.main.xlistview.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxCallBack;

public class WeiZhangRecordActivity extends BaseSimpleActivity implements IXListViewListener{

	private TextView mCarNo;
	private TextView mRecordNo;
	private TextView mRecordMark;
	private TextView mRecordMoney;
	private TextView mNoRecord;
	private XListView mRecordList;
	private RecordListAdapter adapter;
	private WeizhangBaseList<WeiZhangRecodBean> mBaseBean;

	private LinearLayout mContentView,mTitleTopView;
	private RelativeLayout mListLayout;
	
	private String filepath = "";
	private String city,hphm,hpzl,engineno,classno,note,car_province,last_date;
	private String total,totalmoney,totalfen;
	
	private List<WeiZhangRecodBean.WeiZhangRecodDetailBean> recordList =
			new ArrayList<WeiZhangRecodBean.WeiZhangRecodDetailBean>();
	
	public static final String GET_WEIZHANG_URL = "getWeiZhangHistory";
	
    private Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weizhang_checkout_layout);
		initActionBar();
		// The extras must be read before getDataFromNet, because the query parameters and the
		// history row are built from these fields.
		getIntentDate();
		initBaseViews();
		initView();
		setDate();
		setListener();
		showProgressView(true, mContentView);
		getDataFromNet();
	}
	
	private void getIntentDate(){
		filepath = getIntent().getStringExtra("filepath");
		city = getIntent().getStringExtra("city");
		hphm = getIntent().getStringExtra("hphm");
		hpzl = getIntent().getStringExtra("hpzl");
		engineno = getIntent().getStringExtra("engineno");
		classno = getIntent().getStringExtra("classno");
		note = getIntent().getStringExtra("note");
		car_province = getIntent().getStringExtra("car_province");
		last_date = getIntent().getStringExtra("last_date");
	}
	
	private void initView(){
		mContentView = (LinearLayout) findViewById(R.id.content_layout);
		mTitleTopView = (LinearLayout) findViewById(R.id.weizhangrecord_top);
		mListLayout = (RelativeLayout) findViewById(R.id.listview_layout);
		mNoRecord = (TextView) findViewById(R.id.weizhang_checkout_norecord);
		mCarNo = (TextView) findViewById(R.id.weizhang_checkout_no);
		mRecordNo = (TextView) findViewById(R.id.weizhang_checkout_num);
		mRecordMark = (TextView) findViewById(R.id.weizhang_checkout_fen);
		mRecordMoney = (TextView) findViewById(R.id.weizhang_checkout_money);
		mRecordList = (XListView) findViewById(R.id.weizhang_checkout_list);
		
		mRecordList.init(0, 0);
		mRecordList.setXListViewListener(this);
		// The refresh indicator height is 60 times Variable.DESITY, for example 120 pixels when
		// that value is 2.
		mRecordList.showRefreshProgress((int)(60*Variable.DESITY));
        
	}
	
	protected void initActionBar(){
		actionBar.setActionView(R.drawable.back_selector);
		
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle("违章记录");
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	}
	
	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2: // 返回
			left2Right();
			break;
		default:

			break;
		}
	}
	
	private void setDate(){
		adapter = new RecordListAdapter(recordList);
		mRecordList.setAdapter(adapter);
	}
	 
	private void setListener(){
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				getDataFromNet();
			}
		});
	}
	
	private void getDataFromNet(){
		// If car_province is empty or encoding fails, the raw value is sent unchanged.
		String province = car_province;
		try {
			// This encodes car_province only when it is not empty.
			if (!TextUtils.isEmpty(car_province)) {
				province = Util.enCodeUtf8(car_province);
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+WeiZhangFragment.moduleData.getSign(), "weizhang_get_query", "");
		// HashMap gives no fixed iteration order, so the parameters can appear in any order in the
		// URL; only car_province is encoded, and a null extra is appended as the text "null".
		Map<String, String> map = new HashMap<String, String>();
		map.put("city", city);
		map.put("hphm", hphm);
		map.put("hpzl", hpzl);
		map.put("car_province", province);
		map.put("engineno", engineno);
		map.put("classno", classno);
		map.put("last_date", last_date);
		StringBuilder urlsb = new StringBuilder(url);
		if (map != null && map.size() > 0) {
			Set<Map.Entry<String, String>> set = map.entrySet();
			Iterator<Map.Entry<String, String>> it = set.iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				// Each pair is appended with a leading "&", for example city=X becomes "&city=X".
				urlsb.append("&").append(entry.getKey()).append("=").append(entry.getValue());
			}
		}
		// Every space in the whole URL is removed, including spaces inside values, so a plate "A
		// 123" is sent as "A123".
		url = urlsb.toString().replace(" ", "");
		fh.get(url, new AjaxCallBack<String>() {
			public void onSuccess(String response, String url)
			{		
				
				try {
					// If parsing throws, mBaseBean keeps the value from the previous response; on
					// the first call that value is null, and the "数据获取失败" branch runs.
					mBaseBean = JSONUtils.fromJson(response,new TypeToken<WeizhangBaseList<WeiZhangRecodBean>>() {
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				showContentView(true,mContentView);
				if (mBaseBean != null) {
					// Only error code "0" fills the screen; any other code hides the list and
					// header and shows the server's response text.
					if ("0".equals(mBaseBean.getError_code())) {
						WeiZhangRecodBean mBean = mBaseBean.getResult();
						// The history row keeps the untreated counts, while the header shows the
						// overall totals for violations, points and fines.
						total = mBean.getUntreated();
						totalmoney = mBean.getUntreated_money();
						totalfen = mBean.getUntreated_fen();
						mCarNo.setText("车牌："+mBean.getHphm());
						mRecordNo.setText(Html.fromHtml("累计违章："+getHtmlStr(mBean.getTotal())));
						mRecordMark.setText(Html.fromHtml("累计扣分："+getHtmlStr(mBean.getTotal_fen())));
						mRecordMoney.setText(Html.fromHtml("累计罚款："+getHtmlStr(mBean.getTotal_money())));
						// A null or empty record list hides the list area and shows the no-record
						// text, but the header totals are still filled.
						if (mBaseBean != null && mBaseBean.getResult() != null && mBaseBean.getResult().getLists() != null && mBaseBean.getResult().getLists().size() > 0) {
							recordList.clear();
							recordList.addAll(mBean.getLists());
							adapter.notifyDataSetChanged();
							mListLayout.setVisibility(View.VISIBLE);
							mNoRecord.setVisibility(View.GONE);
						}else {
							mListLayout.setVisibility(View.GONE);
							mNoRecord.setVisibility(View.VISIBLE);
						}
						mRecordList.setRefreshTime(System.currentTimeMillis()+"");
						mRecordList.stopRefresh();
						// Load-more is disabled because onLoadMore does nothing.
						mRecordList.setPullLoadEnable(false);
						// The history time is stored as epoch milliseconds in a string.
						String time = System.currentTimeMillis()+"";
						WeiZhangHistoryBean whbean = new WeiZhangHistoryBean();	
						whbean.setFilepath(filepath);
						whbean.setCity(city);
						whbean.setHpzl(hpzl);
						whbean.setHphm(hphm);
						whbean.setEngineno(engineno);
						whbean.setCar_province(car_province);
						whbean.setClassno(classno);
						whbean.setNote(note);
						whbean.setTotal(total);
						whbean.setTotalmoney(totalmoney);
						whbean.setTotalfen(totalfen);
						whbean.setTime(time);
						// The history row is saved only on a successful query, and it is saved
						// before the broadcast is sent.
						checkCar(whbean);
						Intent intent = new Intent();
						intent.setAction(WeiZhangAddActivity.DESTORYACTBR);
						sendBroadcast(intent);
					}else {
						mListLayout.setVisibility(View.GONE);
						mTitleTopView.setVisibility(View.GONE);
						mNoRecord.setVisibility(View.VISIBLE);
						mNoRecord.setText(mBaseBean.getResponse()+"");
					}
				}else {
					mListLayout.setVisibility(View.GONE);
					mTitleTopView.setVisibility(View.GONE);
					mNoRecord.setVisibility(View.VISIBLE);
					mNoRecord.setText("数据获取失败");
				}
			}
			public void onFailure(Throwable t, String strMsg){
				// Stopping the refresh here keeps a failed pull-to-refresh from leaving the header
				// spinning.
				showLoadingFailureContainer(true,mContentView);
				mRecordList.stopRefresh();
			}
			
		});
	}
	
	private String getHtmlStr(String content){
		// The value is wrapped in a colored font tag for Html.fromHtml, for example "12" becomes
		// "<font color=#ee6034>12</font>"; an empty or null value shows as 0.
		String mystr = "<font color=#ee6034>"+(TextUtils.isEmpty(content)?"0":content)+"</font>";
		return mystr;
	}

	@Override
	public void onRefresh() {
		// The query is posted to this activity's Handler and runs 300 ms after the pull is
		// released.
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	getDataFromNet();
            }
        }, 300);
	}

	@Override
	public void onLoadMore() {
	
	}
	
	private void checkCar(WeiZhangHistoryBean whbean){
		// fdb is replaced with a new FinalDb bound to this activity before the history table is
		// read.
		fdb = FinalDb.create(this);
		ArrayList<WeiZhangHistoryBean> historylist = (ArrayList<WeiZhangHistoryBean>) fdb.findAll(WeiZhangHistoryBean.class);
		if (historylist != null && historylist.size() > 0) {
			for (WeiZhangHistoryBean b : historylist) {
				// Every stored row with the same plate is deleted before saving, so a repeated
				// query of one plate replaces its history row instead of adding another.
				if (whbean.getHphm().equals(b.getHphm())) {
					fdb.delete(b);
				}
			}
		}
		fdb.save(whbean);
	}
	
	class RecordListAdapter extends BaseAdapter{
		
		/**
		 * This list is the activity's recordList, so the response handler refills it in place and
		 * then notifies.
		 */
		private List<WeiZhangRecodBean.WeiZhangRecodDetailBean> list;
		
		public RecordListAdapter(List<WeiZhangRecodBean.WeiZhangRecodDetailBean> list) {
			super();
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.weizhang_checkout_listitem, null);
				holder.point = convertView.findViewById(R.id.weizhang_list_point);
				holder.status = (TextView) convertView.findViewById(R.id.weizhang_list_status);
				holder.money = (TextView) convertView.findViewById(R.id.weizhang_list_itemmoney);
				holder.fen = (TextView) convertView.findViewById(R.id.weizhang_list_itemfen);
				holder.place = (TextView) convertView.findViewById(R.id.weizhang_list_place);
				holder.type = (TextView) convertView.findViewById(R.id.weizhang_list_type);
				holder.time = (TextView) convertView.findViewById(R.id.weizhang_list_time);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			final WeiZhangRecodBean.WeiZhangRecodDetailBean mBean = list.get(position);
			// Only a handled value of "1" counts as processed and gets green; any other value,
			// including null, shows as unprocessed in red.
			if ("1".equals(mBean.getHandled())) {
				holder.status.setText("已处理");
				holder.status.setTextColor(getResources().getColor(R.color.weizhang_handle));
				holder.point.setBackgroundResource(R.drawable.weizhang_greenpoint);
			}else {
				holder.status.setText("未处理");
				holder.status.setTextColor(getResources().getColor(R.color.weizhang_unhandle));
				holder.point.setBackgroundResource(R.drawable.weizhang_redpoint);
			}
			String money;
			money = mBean.getMoney();
			// An empty or "0" amount shows as "0", and any other amount gets a minus sign, for
			// example "200" becomes "-200"; the points below follow the same rule.
			if (TextUtils.isEmpty(money)|"0".equals(money)) {
				money = "0";
			}else {
				money = "-"+money;
			}
			holder.money.setText(money);
			String fen;
			fen = mBean.getFen();
			if (TextUtils.isEmpty(fen)|"0".equals(fen)) {
				fen = "0";
			}else{
				fen = "-"+fen;
			}
			holder.fen.setText(fen);
			// Concatenating with "" shows a null field as the text "null" instead of throwing.
			holder.place.setText(mBean.getArea()+"");
			holder.type.setText(mBean.getAct()+"");
			holder.time.setText(mBean.getDate()+"");
			// The click listener is set again on every bind, so a recycled row opens the record
			// now at its position and not the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mContext, WeiZhangRecordDetailActivity.class);
					mIntent.putExtra("RecordDetail", mBean);
					startActivity(mIntent);
				}
			});
			return convertView;
		}
		class ViewHolder{
			View point;
			TextView status;
			TextView money;
			TextView fen;
			TextView place;
			TextView type;
			TextView time;
		}
		
	}
}
