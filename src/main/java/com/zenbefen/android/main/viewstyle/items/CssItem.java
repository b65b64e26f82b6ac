/*
 * Base for style-driven list items. A subclass sets latoutId in its constructor, then init
 * inflates that layout and looks up a fixed set of view ids; views missing from the layout come
 * back null. setData stores the row data and hides the type label and play icon, and the
 * subclasses shown call it first before filling views through the ViewDataMapping. setDataType and
 * onClick read the stored mData through the same mapping, so both need setData to have run.
 */
package com.zenbefen.android.main.viewstyle.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.views.css.CssStyle;
import com.zenbefen.android.main.viewstyle.ItemView;
import com.zenbefen.android.main.viewstyle.ViewDataMapping;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.FinalDb;

public class CssItem extends ItemView implements View.OnClickListener {
	protected AnimateFirstDisplayListener mAfd;
	protected FinalDb mDb;
	protected Context mContext;
	protected ViewDataMapping mMapping;
	/**
	 * Layout resource chosen by subclass constructors. It must be set before init, because init
	 * inflates it.
	 */
	protected int latoutId;
	protected ImageView iv_pic, iv_pic_1, iv_pic_2, iv_pic_3, iv_play, iv_tel_mark;
	protected RelativeLayout pic_layout, item_layout;
	protected View divider;
	protected TextView tv_title, tv_type, tv_brief;
	/**
	 * The ImageLoader singleton; subclasses may replace options.
	 */
	protected ImageLoader loader = ImageLoader.getInstance();
	protected DisplayImageOptions options = ImageOption.def_50;
	protected Object mData;
	protected CssStyle mStyle;
	protected ModuleData mModuleData;

	@Override
	public void init(Context context, ViewDataMapping mapping, AnimateFirstDisplayListener afd, FinalDb db) {
		mContext = context;
		mMapping = mapping;
		mAfd = afd;
		mDb = db;
		holder = LayoutInflater.from(mContext).inflate(latoutId, null);

		// Any of these ids may be absent from a subclass layout. Only tv_type and iv_play are
		// null-checked here.
		item_layout = (RelativeLayout) holder.findViewById(R.id.item_layout);
		divider = holder.findViewById(R.id.divider);
		iv_pic = (ImageView) holder.findViewById(R.id.iv_pic);
		iv_pic_1 = (ImageView) holder.findViewById(R.id.iv_pic_1);
		iv_pic_2 = (ImageView) holder.findViewById(R.id.iv_pic_2);
		iv_pic_3 = (ImageView) holder.findViewById(R.id.iv_pic_3);
		iv_play = (ImageView) holder.findViewById(R.id.iv_play);

		tv_title = (TextView) holder.findViewById(R.id.tv_title);
		tv_type = (TextView) holder.findViewById(R.id.tv_type);
		tv_brief = (TextView) holder.findViewById(R.id.tv_brief);

		iv_tel_mark = (ImageView) holder.findViewById(R.id.iv_tel_mark);
	}

	/**
	 * Runs the four-argument init first so the views exist, then keeps the style and module data.
	 */
	public void init(Context context, ViewDataMapping mapping, AnimateFirstDisplayListener afd, FinalDb db, CssStyle style, ModuleData moduleData) {
		init(context, mapping, afd, db);
		mStyle = style;
		mModuleData = moduleData;
	}

	@Override
	public void setData(int position, Object data) {
		mData = data;

		// Both views are reset to hidden on every bind, because not every layout has them and rows
		// are reused.
		if (tv_type != null) {
			tv_type.setVisibility(View.GONE);
		}
		if (iv_play != null) {
			iv_play.setVisibility(View.GONE);
		}
	}

	/**
	 * Labels the item by module-id prefix. "news" keeps the label hidden with empty text. "vod",
	 * "vote", "tuji" and "special" show 视频, 投票, 图集 and 专题; for example, "vod_live" gives 视频. Any
	 * other prefix makes the label visible with its previous text. A null id leaves it hidden.
	 */
	protected void setDataType() {
		if (tv_type != null) {
			tv_type.setVisibility(View.GONE);
			String bundle_id = mMapping.getModuleid(mData);
			if (bundle_id != null) {
				if (bundle_id.startsWith("news")) {// 认为是一条普通的信息
					tv_type.setText("");
				} else {
					tv_type.setVisibility(View.VISIBLE);
					if (bundle_id.startsWith("vod")) {
						tv_type.setText("视频");
					} else if (bundle_id.startsWith("vote")) {
						tv_type.setText("投票");
					} else if (bundle_id.startsWith("tuji")) {
						tv_type.setText("图集");
					} else if (bundle_id.startsWith("special")) {
						tv_type.setText("专题");
					}
				}
			}
		}
	}

	/**
	 * Opens the detail screen using the id, title, module id, outlink and sign read from mData.
	 */
	@Override
	public void onClick(View v) {
		ConfigureUtils.gotoDetail(mContext, mMapping.getId(mData), mMapping.getTitle(mData), mMapping.getModuleid(mData), mMapping.getOutlink(mData), mMapping.getSign(mData));
	}
}
