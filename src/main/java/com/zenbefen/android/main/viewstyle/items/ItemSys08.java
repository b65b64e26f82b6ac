/*
 * Binds a row with a title, a picture and an optional author/source strip, hiding each label, and
 * the whole strip, when its text is empty. The four-argument init finds the extra views and makes
 * the whole row send taps to this item. The five-argument init runs it, then styles the labels and
 * sets the picture height and request size from ModuleData. setData requests the picture at that
 * stored size, so the five-argument init needs to come first.
 */
package com.zenbefen.android.main.viewstyle.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.viewstyle.ViewDataMapping;

import net.tsz.afinal.FinalDb;

public class ItemSys08 extends CssItem {

	private RelativeLayout pic_container;
	private TextView tv_author, tv_from;
	/**
	 * Container of the author and source labels; it is hidden when both are empty.
	 */
	private View extra;
	/**
	 * Picture request size, 0 until the five-argument init sets it.
	 */
	private int width, height;

	public ItemSys08() {
		latoutId = R.layout.item_sys_08;
	}

	@Override
	public void init(Context _context, ViewDataMapping _mapping,
			AnimateFirstDisplayListener _afd, FinalDb _db) {

		super.init(_context, _mapping, _afd, _db);

		pic_container = (RelativeLayout) holder.findViewById(R.id.pic_container);
		tv_author = (TextView) holder.findViewById(R.id.tv_author);
		tv_from = (TextView) holder.findViewById(R.id.tv_from);
		extra = holder.findViewById(R.id.extra);
		holder.setOnClickListener(this);
	}

	@Override
	public void setData(int i, Object obj) {
		super.setData(i, obj);
		ImageData image = (ImageData) mMapping.getImg(obj);
		tv_title.setText(mMapping.getTitle(obj));

		if (null != image) {
			final String img_src = Util.getImageUrlByWidthHeight(image.url, width, height);
			loader.displayImage(img_src, iv_pic, options, mAfd);
		} else {
			iv_pic.setImageResource(R.drawable.default_logo_50);
		}
		String auth = mMapping.getPublish_user(obj);
		String from = mMapping.getSource(obj);

		// Visibility is decided here for each item from the text itself (null and "" both count as
		// empty). It replaces what the module flags set in init, so an item with an author shows
		// it even when getAuthorVisible was false.
		if (TextUtils.isEmpty(auth)) {
			tv_author.setVisibility(View.GONE);
		} else {
			tv_author.setVisibility(View.VISIBLE);
			tv_author.setText(auth);
		}
		if (TextUtils.isEmpty(from)) {
			tv_from.setVisibility(View.GONE);
		} else {
			tv_from.setVisibility(View.VISIBLE);
			tv_from.setText(from);
		}

		// The strip stays visible as long as at least one of the two labels has text.
		if (TextUtils.isEmpty(auth) && TextUtils.isEmpty(from)) {
			extra.setVisibility(View.GONE);
		} else {
			extra.setVisibility(View.VISIBLE);
		}
	}

	public void init(Context mContext, ViewDataMapping mMapping, AnimateFirstDisplayListener mAfd, FinalDb fb, ModuleData moduleData) {
		// Calls this class's four-argument init first, so the labels and the extra strip exist
		// before they are styled.
		init(mContext, mMapping, mAfd, fb);

		tv_author.setTextColor(Util.parseColor(moduleData.getAuthorTextColor()));
		tv_from.setTextColor(Util.parseColor(moduleData.getSourceTextColor()));

		tv_author.setTextSize(ConvertUtils.toInt(moduleData.getAuthorTextSize(), 16));
		tv_from.setTextSize(ConvertUtils.toInt(moduleData.getSourceTextSize(), 16));
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_pic.getLayoutParams();
		// Picture height is the module's item height converted through ConvertUtils (second
		// argument 150) and Util.parseSize320; it is also stored as the request height.
		lp.height = Util.parseSize320(ConvertUtils.toInt(moduleData.getItemHeight(), 150));
		iv_pic.setLayoutParams(lp);
		width = Variable.WIDTH - Util.toDip(20);
		height = lp.height;

		// These flag-based settings hold only until the first setData, which sets visibility from
		// the data.
		tv_author.setVisibility(ConvertUtils.toBoolean(moduleData.getAuthorVisible()) ? View.VISIBLE : View.GONE);
		tv_from.setVisibility(ConvertUtils.toBoolean(moduleData.getSourceVisible()) ? View.VISIBLE : View.GONE);

	}
}
