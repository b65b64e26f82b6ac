/*
 * Shows a list of search history strings, one text row each, fed through appendData and emptied
 * through clearData.
 */
package com.zenbefen.android.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.xlistview.DataListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeSearchHistoryListAdapter extends DataListAdapter{

	private LayoutInflater mInflater;
	private Context mContext;
	private List<String> historyList = new ArrayList<String>();
	
	
	public HomeSearchHistoryListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}
	
	 /** 添加数据 **/
	@Override
    public void appendData(ArrayList itemList) {
         // Elements of the raw list must be Strings; another type fails when getView reads that
         // position.
         historyList.addAll(itemList);
         notifyDataSetChanged();
    }

	 /** 清除数据 ***/
	@Override
    public void clearData() {
         // Empties the list without notifying the view; the next appendData refreshes it.
         historyList.clear();
    }

	@Override
	public int getCount() {
		return historyList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder gv ;
		if (view == null) {
			gv = new ViewHolder();
			view = mInflater.inflate(R.layout.order_home_searchhistory_item, null);
			gv.order_home_search_history_tv = (TextView) view
					.findViewById(R.id.order_home_search_history_tv);
			view.setTag(gv);
		} else {
			gv = (ViewHolder) view.getTag();
		}
		
		// Recycled rows always get new text, so no old entry stays visible.
		gv.order_home_search_history_tv.setText(historyList.get(position));
		
		// Row width is Variable.WIDTH and height 45 times Variable.DESITY, truncated, so a value
		// of 3.0 gives 135 pixels.
		view.setLayoutParams(new AbsListView.LayoutParams(Variable.WIDTH, (int)(45 * Variable.DESITY)));
		
		return view;
	}

	static class ViewHolder {
		TextView order_home_search_history_tv;
	}

}
