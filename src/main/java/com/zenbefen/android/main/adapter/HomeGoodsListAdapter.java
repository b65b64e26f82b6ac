/*
 * Backs an appendable list of goods entries, one row each, showing image, title, brief, two
 * prices, a sold count and an optional status badge. Callers feed it through appendData, which
 * adds items and refreshes the view, and empty it through clearData. getView recycles rows via
 * GridViewHolder, and a click on any row passes the entry's title and outlink to
 * ConfigureUtils.gotoDetail.
 */
package com.zenbefen.android.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.bean.OrderHomeBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class HomeGoodsListAdapter extends DataListAdapter{

	private LayoutInflater mInflater;
	private Context mContext;
	private ImageLoader loader;
	/**
	 * Owned by the adapter and filled only through appendData; it starts empty, so getCount is
	 * zero until data arrives.
	 */
	private List<OrderHomeBean.GoodsBean> goodsList = new ArrayList<OrderHomeBean.GoodsBean>();
	private DisplayImageOptions options_circle;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	public HomeGoodsListAdapter(Context context ,ImageLoader loader) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		this.loader = loader;
		
		// Like the other image options here, but bitmaps decode as RGB_565, which drops alpha and
		// uses two bytes per pixel instead of four.
		options_circle = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_logo_50)
				.showImageForEmptyUri(R.drawable.default_logo_50)
				.showImageOnFail(R.drawable.default_logo_50).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	 /** 添加数据 **/
	@Override
    public void appendData(ArrayList itemList) {
         // The raw list's elements must be GoodsBean; any other type fails with a
         // ClassCastException when getView reads that position.
         goodsList.addAll(itemList);
         notifyDataSetChanged();
    }

	 /** 清除数据 ***/
	@Override
    public void clearData() {
         // Only empties the list; the view is not notified here, so it updates on the next
         // appendData or other notifyDataSetChanged.
         goodsList.clear();
    }

	@Override
	public int getCount() {
		return goodsList.size();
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
		GridViewHolder gv ;
		if (view == null) {
			gv = new GridViewHolder();
			view = mInflater.inflate(R.layout.allgoods_listitem, null);
			gv.allgoods_listitem_pic = (ImageView) view
					.findViewById(R.id.allgoods_listitem_pic);
			gv.allgoods_listitem_picmark = (ImageView) view
					.findViewById(R.id.allgoods_listitem_picmark);
			gv.allgoods_listitem_name = (TextView) view
					.findViewById(R.id.allgoods_listitem_name);
			gv.allgoods_listitem_info = (TextView) view
					.findViewById(R.id.allgoods_listitem_info);
			gv.allgoods_listitem_ll = (LinearLayout) view
					.findViewById(R.id.allgoods_listitem_ll);
			gv.allgoods_listitem_price = (TextView) view
					.findViewById(R.id.allgoods_listitem_price);
			gv.allgoods_listitem_originalprice = (TextView) view
					.findViewById(R.id.allgoods_listitem_originalprice);
			gv.allgoods_listitem_saled = (TextView) view
					.findViewById(R.id.allgoods_listitem_saled);
			view.setTag(gv);
		} else {
			gv = (GridViewHolder) view.getTag();
		}
		final OrderHomeBean.GoodsBean bean = goodsList.get(position);
		
		if (bean != null) {
			loader.displayImage(bean.getImage(), gv.allgoods_listitem_pic,
					options_circle, animateFirstListener);
			gv.allgoods_listitem_name.setText(bean.getTitle());
			gv.allgoods_listitem_info.setText(bean.getBrief());
			gv.allgoods_listitem_price.setText(bean.getTeam_price());
			gv.allgoods_listitem_originalprice.setText(bean
					.getMarket_price());
			
			// TextUtils.isEmpty treats null and the empty string alike, and the text is cleared in
			// that case so a recycled row shows no old count.
			if(!TextUtils.isEmpty(bean.getCurrent_point())){
				gv.allgoods_listitem_saled.setText("已售"+bean.getCurrent_point());
			}else{
				gv.allgoods_listitem_saled.setText("");
			}
			// Shown first so a row hidden for an earlier item becomes visible again when its new
			// status maps to a badge.
			gv.allgoods_listitem_picmark.setVisibility(View.VISIBLE);
			// Status codes 1, 2 and 3 each select one badge drawable; any other value, null
			// included, hides the badge but keeps its space.
			if("1".equals(bean.getHot_status())){
				gv.allgoods_listitem_picmark.setImageResource(R.drawable.icon_jinrituijan);
			}else if("2".equals(bean.getHot_status())){
				gv.allgoods_listitem_picmark.setImageResource(R.drawable.icon_mianyuyue);
			}else if("3".equals(bean.getHot_status())){
				gv.allgoods_listitem_picmark.setImageResource(R.drawable.icon_remeng);
			}else{
				gv.allgoods_listitem_picmark.setVisibility(View.INVISIBLE);
			}
		}
		
		// setFlags replaces every paint flag with strike-through plus anti-aliasing, so the
		// original price is drawn struck out on every bind.
		gv.allgoods_listitem_originalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		
		
		// Width is Variable.WIDTH; height is 78 times Variable.DESITY, truncated, so a value of
		// 2.0 gives 156 pixels.
		view.setLayoutParams(new AbsListView.LayoutParams(Variable.WIDTH, (int)(78 * Variable.DESITY)));
		
		// Replaced on each bind so the listener captures the entry now at this position.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ConfigureUtils.gotoDetail(mContext, "", bean.getTitle(), "",bean.getOutlink());
			}
		});
		return view;
	}

	static class GridViewHolder {

		ImageView allgoods_listitem_pic;
		ImageView allgoods_listitem_picmark;
		TextView allgoods_listitem_name;
		TextView allgoods_listitem_info;
		LinearLayout allgoods_listitem_ll;
		TextView allgoods_listitem_price;
		TextView allgoods_listitem_originalprice;
		TextView allgoods_listitem_saled;
	}

}
