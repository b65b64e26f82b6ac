/*
 * Shows a paged list of flights for the departure airport, arrival airport and date passed in the
 * launching bundle. onCreate builds an AirportDataList with this activity as its DataLoadListener,
 * adds its view and reads the query extras. onStart calls loadTab after 500 ms until a response
 * has been handled once, and the list then calls back into onLoadMore for each page. onLoadMore
 * first shows any cached response when refreshing an empty list, then queries the server. Refresh
 * responses are saved as the new cache, and the total field decides whether more pages can be
 * loaded.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.interfaces.BaseDataList;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.util.json.BeanUtils;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class AirportDetailActivity extends BaseSimpleActivity implements DataLoadListener{


	/**
	 * Item count from the server's total field; pulling for more is enabled only while the adapter
	 * holds fewer items. It keeps its old value when a response has no total, and it starts at 0.
	 */
	private int total;
    
    
	private BaseDataList dataView;

	private String title;
	private String depart_aircode;
	private String arrive_aircode;
	private String depart_date;
	private String englishName;
	/**
	 * 标记对应tab是否已经将数据显示
	 */
	private boolean dataIsInView = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout mContentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.main_layout, null);
		mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "globalBackground", "#ffffff"));
		initBaseViews(mContentView);
		
		
		// Registering this activity routes the list's refresh and load-more actions to onLoadMore.
		dataView = new AirportDataList(this, false, "air", module_data);
		dataView.setDataLoadListener(this);
		dataView.enableTabBar(false);
		View space = mContentView.findViewById(R.id.space);
		space.setVisibility(View.GONE);
		View v = dataView.getView();
		// Index 0 puts the list first in mContentView, so children added later are drawn over it.
		mContentView.addView(v, 0);
		
		setContentView(mContentView,false);
		
		// A missing key yields null, which is then appended to the request URL as the text null.
		depart_aircode =bundle.getString("depart_aircode");		
		arrive_aircode =bundle.getString("arrive_aircode");
		depart_date =bundle.getString("depart_date");
		title =bundle.getString("title");
		englishName = bundle.getString("en");
		actionBar.setTitle(TextUtils.isEmpty(title) ? "航班查询" : title);
		setListener();
	}

	/**
	 * The layouts are set before loadTab, which hides mRequestLayout, so a retry tap does not leave
	 * the request layout shown over the list.
	 */
	protected void setListener() {
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				loadTab();
			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();

		if (!dataIsInView) {// 如果有数据显示则过滤刷新
			mLoadingFailureLayout.setVisibility(View.GONE);
			// Once dataIsInView is true, coming back to this screen does not reload, but reinit
			// below still runs on every start.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					loadTab();
				}
			},500);
		}
		if (dataView != null) {
			dataView.reinit();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dataView != null) {
			dataView.destory();;
		}
	}

	/**
	 * Replaces the list's tabs with two fixed entries, both with value 0, shows the list and hides
	 * the request and failure layouts. It serves both the first load and the retry tap.
	 */
	public void loadTab() {

		List<TabData> datas = new ArrayList<TabData>();		
		datas.add(new TabData("国内出发", "0"));
		datas.add(new TabData("国内到达", "0"));
		dataView.setTabs(datas);
		dataView.show(false);
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
	}

	/**
	 * 加载航班列表数据，刷新且列表为空时先显示缓存
	 */
	@Override
	public void onLoadMore(final DataListView xListLayout,final boolean isRefresh) {
		DataListAdapter adapter = xListLayout.getAdapter();
		if (adapter != null) {
			// A refresh starts at offset 0, while load-more uses the current item count; for
			// example, 20 items shown gives offset=20 for the next page of count=20.
			int offset = 0;
			if (!isRefresh) {// 如果是加载更多则偏移量为当前数据条数
				offset = adapter.getCount();
			}
			// The whole URL, offset included, is also the cache key. Only refreshes save or look
			// up the cache, so only offset-0 URLs are ever stored.
			final String url = ConfigureUtils.getUrl(api_data,"airport_query")+"&count="+20+"&depart_aircode="+depart_aircode+"&arrive_aircode="+arrive_aircode+"&depart_date="+depart_date+"&offset=" + offset+"&en="+englishName;
            // Cached rows are shown only when refreshing an empty list, and the cache's save time
            // becomes the refresh time. A malformed cache is skipped silently and leaves the
            // adapter as it was.
            if (isRefresh && xListLayout.getAdapter().isEmpty()) {
                DBListBean listCache = (DBListBean) Util.find(fdb, DBListBean.class,url);
                if (listCache != null) {
                    List<ItemBean> itemBeans = new ArrayList<ItemBean>();
                    try {
                        JSONArray jsonArray = new JSONArray(listCache.getData());
                        JSONArray array = jsonArray.getJSONObject(0).getJSONArray("data");
                        int size = array.length();
                        for (int i = 0; i < size; i++) {
                        	ItemBean bean = new ItemBean();
                            BeanUtils.parseBeanFromJson(
                                    bean,
                                    array.getJSONObject(i));
                            itemBeans.add(bean);
                        }
                        adapter.clearData();
                        xListLayout.showRefreshProgress((int) (60 * Variable.DESITY));
                        xListLayout.setRefreshTime(listCache.getSave_time());
                        adapter.appendData(itemBeans);
                        xListLayout.showData(false);
                    } catch (JSONException e) {
                    }
                }
            }
			// When the list reports isLocal, no request is sent and only the cache, if any, is
			// shown.
			if (!xListLayout.isLocal()) {
				mDataRequestUtil.request(url,
						new DataRequestUtil.SuccessResponseListener() {

							@Override
							public void successResponse(String response) {
								try {
                                    // Invalid responses return early, but the finally block still
                                    // marks data as shown and calls showData(true).
                                    if (!ValidateHelper.isValidData(mActivity, response)) {
                                        return ;
                                    }
                                    JSONArray jsonArray = new JSONArray(response);
                                    JSONObject jObj = jsonArray.getJSONObject(0);
                                    if(jObj == null)
                                    {
                                        return ;
                                    }
                                    
                                    if(!Util.isEmpty(JsonUtil.parseJsonBykey(jObj, "total")))
                                    {
                                    	total = Integer.parseInt(JsonUtil.parseJsonBykey(jObj, "total"));
                                    }
                                    
                                    if (isRefresh) {// 如果是刷新，则将数据进行保存
                                        Util.save(fdb,
                                                DBListBean.class, response,
                                                url);
                                    }
                                    List<ItemBean> itemBeans = new ArrayList<ItemBean>();
                                    
                                    JSONArray array = jsonArray.getJSONObject(0).getJSONArray("data");
                                    int size = array.length();
                                    for (int i = 0; i < size; i++) {
                                    	ItemBean bean = new ItemBean();
                                        BeanUtils.parseBeanFromJson(
                                                bean,
                                                array.getJSONObject(i));
                                        itemBeans.add(bean);
                                    }
                                    // An empty page on refresh keeps the existing rows; on
                                    // load-more it only shows a toast.
                                    if (itemBeans.size() == 0) {
                                        if (!isRefresh) {// 加载更多时
                                            CustomToast.showToast(mContext, "没有更多数据", Toast.LENGTH_SHORT);
                                        }
                                    } else {
                                        if (isRefresh) {// 如果是刷新，则要将前面的数据清除
                                            adapter.clearData();
                                            xListLayout.updateRefreshTime();
                                        }
                                        adapter.appendData(itemBeans);
                                    }
                                    // Example: with total 45, two pages of 20 give 40 < 45, so
                                    // load-more stays on; the next 5 items bring it to 45 and turn
                                    // it off. If total was never set it stays 0, and load-more is
                                    // off.
                                    if(adapter.getCount() < total){
                                        xListLayout.setPullLoadEnable(true);// 设置可以加载更多
                                    }else{
                                        xListLayout.setPullLoadEnable(false);// 设置不可以加载更多
                                    }
                                } catch (Exception e) {
                                } finally {
                                    // Runs even when parsing throws, so a bad response still ends
                                    // the loading state and stops onStart from loading again.
                                    dataIsInView = true;
                                    xListLayout.showData(true);
                                }
							}
						}, new DataRequestUtil.ErrorResponseListener() {

							@Override
							public void errorResponse(String error) {
								// dataIsInView is not set here, so if no response has been handled
								// yet, the next onStart loads again.
								xListLayout.showFailure();
								ValidateHelper.showFailureError(mActivity,
										error);
							}
						});
			}
		}
	}
	
	 /**
	  * One flight row, filled by BeanUtils.parseBeanFromJson from one object of the data array,
	  * for both cached and fresh responses.
	  */
	 public class ItemBean{
			public String DepartAirportName;
	    	public String DepartAirportCode;
	    	public String FlightNo;
	    	public String StatusRemark;
	    	public String StatusRemarkColor;
	    	public String PlanArriveTime;
	    	public String ActualArriveTime;
	    	public String EstimateArriveTime;
	    	public String ArriveAirportName;
	    	public String ArriveAirportCode;
	    	public String PlanDepartTime;	   		   		
	 }
	
}
