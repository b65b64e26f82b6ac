/*
 * Fills a grid of navigation cells, each an icon above a title, from a list passed in by the
 * caller. Every cell is sized from the width given to the constructor and, when tapped, passes its
 * entry's title and outlink to ConfigureUtils.gotoDetail.
 */
package com.zenbefen.android.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.bean.OrderHomeBean;
import com.zenbefen.android.main.listeners.OnClickEffectiveListener;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class HomeGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<OrderHomeBean.NaviBean> gridList = null;
	private Context mContext;
	/**
	 * Cell width in pixels; the cell height is derived from it in getView.
	 */
	private int itemWidth;
	private ImageLoader loader;
	private DisplayImageOptions options_circle;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	public HomeGridAdapter(Context context, List<OrderHomeBean.NaviBean> list, int width , ImageLoader getLoader) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		gridList = list;
		itemWidth = width;
		this.loader = getLoader;
		options_circle = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_logo_50)
				.showImageForEmptyUri(R.drawable.default_logo_50)
				.showImageOnFail(R.drawable.default_logo_50).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// The list is held by reference and must be non-null; its size is the number of cells.
		return gridList.size();
	}

	@Override
	public Object getItem(int position) {
		return gridList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is unused, so nothing from an
		// earlier entry can remain in the cell.
		final GridViewHolder gv = new GridViewHolder();
		View view = mInflater.inflate(R.layout.home_griditem, null);
		gv.gridContent = (LinearLayout) view.findViewById(R.id.grid_layout);
		gv.gridIcon = (ImageView) view.findViewById(R.id.grid_icon);

		gv.gridName = (TextView) view.findViewById(R.id.grid_name);
		
		final OrderHomeBean.NaviBean bean = gridList.get(position);
		
		// A null entry leaves the icon and title as inflated, and the click check below then does
		// nothing.
		if (bean != null) {
			loader.displayImage(bean.getImage(), gv.gridIcon,
					options_circle, animateFirstListener);
			gv.gridName.setText(bean.getTitle());
		}
		
	
		// Height is 1.1 times the width, truncated: a width of 95 gives 104.5, stored as 104.
		view.setLayoutParams(new AbsListView.LayoutParams(itemWidth,(int)(itemWidth*1.1)));
		
		view.setOnClickListener(new OnClickEffectiveListener() {
			
			@Override
			public void onClickEffective(View v) {
				// Repeats the null check because the listener is attached whether or not the entry
				// exists.
				if(bean != null){
					ConfigureUtils.gotoDetail(mContext, "", bean.getTitle(), "", bean.getOutlink());
				}
				
			}
		});
		
		return view;
	}

	class GridViewHolder {
		LinearLayout gridContent;
		ImageView gridIcon;
		TextView gridName;
	}

}
