/*
 * Shows a points history grouped by date. Each MyJiFenBean becomes one row with a date header and
 * a container, and bindView inflates one card per MyJiFenItemBean into that container. Because the
 * container is emptied before it is refilled, recycled rows never keep cards from an earlier
 * position. Each card shows a title, an optional remark with an icon, and a points value coloured
 * by its sign.
 */
package com.zenbefen.android.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.bean.MyJiFenBean;
import com.zenbefen.android.main.bean.MyJiFenItemBean;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class MyJiFenAdapter extends DataListAdapter {

	private Context mContext;
	public ImageLoader loader;
	private DisplayImageOptions options_56;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * The caller's list is held directly, and appendData adds into this same list.
	 */
	private ArrayList<MyJiFenBean> mMyJiFenBean;

	public MyJiFenAdapter(Context mContext,
			ArrayList<MyJiFenBean> mMyJiFenBean, ImageLoader loader) {
		super();
		this.mContext = mContext;
		this.mMyJiFenBean = mMyJiFenBean;
		this.loader = loader;
		// Uses the same drawable while the image loads, for an empty URI and on failure. Images
		// are cached in memory and on disc, scaled EXACTLY and decoded as RGB_565.
		options_56 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.jifen_icon_sure)
				.showImageForEmptyUri(R.drawable.jifen_icon_sure)
				.showImageOnFail(R.drawable.jifen_icon_sure).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void appendData(ArrayList data) {
		mMyJiFenBean.addAll(data);
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView mJiFenDate;
		LinearLayout mJiFenLayout;
	}

	/**
	 * Built fresh for each card inside bindView and never stored in a tag, so card views are not
	 * reused.
	 */
	static class CardHolder {
		TextView mJiFenName;
		LinearLayout mJiFenDetailLL;
		ImageView mJiFenDetailIv;
		TextView mJiFenDetail;
		TextView mJiFenNo;
	}

	@Override
	public int getCount() {
		return mMyJiFenBean.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.myjifen_checkout_listitem, null);
			holder.mJiFenLayout = (LinearLayout) convertView
					.findViewById(R.id.myjifen_list_content);
			holder.mJiFenDate = (TextView) convertView
					.findViewById(R.id.jifen_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyJiFenBean jBean = mMyJiFenBean.get(position);
		if (jBean != null) {
			holder.mJiFenDate.setText(jBean.getDateline() + "");
			// Without clearing, a recycled row would keep the previous group's cards and add the
			// new ones after them.
			holder.mJiFenLayout.removeAllViews();
			ArrayList<MyJiFenItemBean> items = jBean.getLists();
			for (MyJiFenItemBean itembean : items) {
				bindView(holder, itembean);
			}
		}
		return convertView;
	}

	/**
	 * Inflates a card, adds it to the row's container first, and only then fills its text, image
	 * and colours.
	 */
	private void bindView(ViewHolder holder, MyJiFenItemBean jBean) {
		CardHolder vh = new CardHolder();
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.myjifeng_list_carditem, null);
		vh.mJiFenName = (TextView) view.findViewById(R.id.jifen_name);
		vh.mJiFenDetailLL = (LinearLayout) view
				.findViewById(R.id.jifen_detail_layout);
		vh.mJiFenDetailIv = (ImageView) view.findViewById(R.id.jifen_detail_iv);
		vh.mJiFenDetail = (TextView) view.findViewById(R.id.jifen_detail_tv);
		vh.mJiFenNo = (TextView) view.findViewById(R.id.jifen_num_tv);
		holder.mJiFenLayout.addView(view);

		vh.mJiFenName.setText(jBean.getTitle());
		// The icon loads only when the remark is non-empty. Otherwise the whole detail block is
		// GONE, so it takes no space.
		if (!TextUtils.isEmpty(jBean.getRemark())) {
			vh.mJiFenDetail.setText(jBean.getRemark());
			if (jBean.getIcon() != null) {
				loader.displayImage(jBean.getIcon().getUrl(),
						vh.mJiFenDetailIv, options_56, animateFirstListener);
			}
			vh.mJiFenDetailLL.setVisibility(View.VISIBLE);
		} else {
			vh.mJiFenDetailLL.setVisibility(View.GONE);
		}

		String credit1 = jBean.getCredit1();
		if (!TextUtils.isEmpty(credit1)) {
			// Strips the 积分 text so only the signed number remains. For example, "-20积分" becomes
			// "-20" in #dd5858, and "+5积分" becomes "+5" in #3bc697.
			credit1 = credit1.replace("积分", "");
			if(credit1.contains("-")){
				vh.mJiFenNo.setTextColor(Color.parseColor("#dd5858"));
			}else{
				vh.mJiFenNo.setTextColor(Color.parseColor("#3bc697"));
			}
			vh.mJiFenNo.setText(credit1);
		}else{
			// An empty or null credit shows "+0" in the same colour used for non-negative values.
			vh.mJiFenNo.setText("+0");
			vh.mJiFenNo.setTextColor(Color.parseColor("#3bc697"));
		}
	}

}
