/*
 * Binds a list of paired entries to rows, one row per pair, each showing up to two image cells
 * side by side. getView reuses row views through GridViewHolder and loads each entry's image
 * through the shared ImageLoader. A click on a cell passes that entry's title and outlink to
 * ConfigureUtils.gotoDetail. The list from the constructor is kept by reference, so the caller
 * must notify the adapter after changing it.
 */
package com.zenbefen.android.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.bean.DoubleBaseBean;
import com.zenbefen.android.main.bean.OrderHomeBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class HomeAdvGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Each element fills one row; either half may be null, which hides that cell.
	 */
	private List<DoubleBaseBean<OrderHomeBean.AdvBean>> beanList = null;
	private Context mContext;
	private ImageLoader loader;
	private DisplayImageOptions options_circle;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	public HomeAdvGridAdapter(Context context, List<DoubleBaseBean<OrderHomeBean.AdvBean>> list ,ImageLoader getLoader) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		beanList = list;
		this.loader = getLoader;
		// The same default drawable stands in while loading, for an empty image address and after
		// a failed load; images are cached in memory and on disk and scaled with EXACTLY.
		options_circle = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_logo_50)
				.showImageForEmptyUri(R.drawable.default_logo_50)
				.showImageOnFail(R.drawable.default_logo_50).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).build();
	}
	@Override
	public int getCount() {
		// Counts pairs, not single entries: three pairs give three rows even if the last pair has
		// only one entry.
		return beanList.size();
	}

	@Override
	public Object getItem(int position) {
		return beanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		GridViewHolder gv ;
		// A null view means nothing to recycle, so the row is inflated and its views looked up
		// once and kept in the tag.
		if (view == null) {
			gv = new GridViewHolder();
			view = mInflater.inflate(R.layout.order_grid_item, null);
			gv.order_grid_item_view01 = view.findViewById(R.id.order_grid_item_view01);
			gv.order_grid_item_01 = (RelativeLayout) view.findViewById(R.id.order_grid_item_01);
			gv.order_grid_item_pic01 = (ImageView) view.findViewById(R.id.order_grid_item_pic01);
			
			gv.order_grid_item_view02 = view.findViewById(R.id.order_grid_item_view02);
			gv.order_grid_item_02 = (RelativeLayout) view.findViewById(R.id.order_grid_item_02);
			gv.order_grid_item_pic02 = (ImageView) view.findViewById(R.id.order_grid_item_pic02);
			view.setTag(gv);
		} else {
			gv = (GridViewHolder) view.getTag();
		}
		final DoubleBaseBean<OrderHomeBean.AdvBean> bean = beanList.get(position);
		
		if (bean != null) {
			if (bean.getBean01() != null) {
				// Made visible again because a recycled row may have been hidden for an earlier
				// pair with a missing half.
				gv.order_grid_item_01.setVisibility(View.VISIBLE);
				loader.displayImage(bean.getBean01().getImage(), gv.order_grid_item_pic01,
						options_circle);
				
				// A new listener is set on every bind so a recycled cell opens the entry it now
				// shows, not the one it held before.
				gv.order_grid_item_01.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ConfigureUtils.gotoDetail(mContext, "", bean.getBean01().getTitle(), "", bean.getBean01().getOutlink());
					}
				});
			} else {
				// INVISIBLE, not GONE, keeps the empty half's space so the other cell stays in its
				// column.
				gv.order_grid_item_01.setVisibility(View.INVISIBLE);
			}


			if (bean.getBean02() != null) {
				gv.order_grid_item_02.setVisibility(View.VISIBLE);
				loader.displayImage(bean.getBean02().getImage(), gv.order_grid_item_pic02,
						options_circle);
				
				
				gv.order_grid_item_02.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ConfigureUtils.gotoDetail(mContext, "", bean.getBean02().getTitle(),"", bean.getBean02().getOutlink());
					}
				});
			} else {
				gv.order_grid_item_02.setVisibility(View.INVISIBLE);
			}
		}
		// The two extra views are hidden on the first row only and shown on all others.
		if(position == 0){
			gv.order_grid_item_view01.setVisibility(View.INVISIBLE);
			gv.order_grid_item_view02.setVisibility(View.INVISIBLE);
		}else{
			gv.order_grid_item_view01.setVisibility(View.VISIBLE);
			gv.order_grid_item_view02.setVisibility(View.VISIBLE);
		}
		
		// Row height is 80 times Variable.DESITY, truncated to int: with a value of 1.5 that is
		// 120 pixels; width fills the parent.
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int)(80 * Variable.DESITY)));
		
		return view;
	}
	static class GridViewHolder {
		private View order_grid_item_view01;
		private View order_grid_item_view02;
		
		private RelativeLayout order_grid_item_01;
		private RelativeLayout order_grid_item_02;
		
		private ImageView order_grid_item_pic01;
		private ImageView order_grid_item_pic02;
		
	}

}
