/*
 * Supplies magazine issues to a cover-flow gallery. Each item pairs a cover image with a one-line
 * caption. Item sizes are fixed once in the constructor from Variable.HEIGHT. getCoverFlowItem
 * reuses or creates a CustomViewGroup of that size. It then loads a cover image sized to the
 * preview area and sets the caption to year, issue and formatted publication date.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.ReadMagazineBean;
import com.zenbefen.android.factory.ui.views.gallery.FancyCoverFlow;
import com.zenbefen.android.factory.ui.views.gallery.FancyCoverFlowAdapter;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;

import java.util.ArrayList;

public class ReaderMagazineAdapder extends FancyCoverFlowAdapter {

	private ArrayList<ReadMagazineBean> list;
	/**
	 * height is 53% of Variable.HEIGHT and width is 70% of height; for a height of 1000, that
	 * gives 530 and 371.
	 */
	private int height;
	private int width;

	public ReaderMagazineAdapder(ArrayList<ReadMagazineBean> list) {
		this.list = list;
		height = (int) (Variable.HEIGHT * 0.53);
		width = (int) (height * 0.7);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getCoverFlowItem(int position, View reuseableView,
			ViewGroup viewGroup) {
		CustomViewGroup coverFlowItem;

		// A reused view keeps its layout params; only a new view is given the width by height
		// size.
		if (reuseableView != null) {
			coverFlowItem = (CustomViewGroup) reuseableView;
		} else {
			coverFlowItem = new CustomViewGroup(viewGroup.getContext());
			coverFlowItem.setLayoutParams(new FancyCoverFlow.LayoutParams(
					width, height));
		}

		ReadMagazineBean bean = list.get(position);

		// The image is requested at the preview size: width less 10 dp, and height less the
		// caption's tenth less the 5 dp top margin.
		ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(
				bean.getIndexPic(), width - Util.dip2px(10f),
				height - height / 10 - Util.dip2px(5f)),
				coverFlowItem.getPreview());
		coverFlowItem.getText().setText(
				bean.getYear() + "年第" + bean.getIssue() + "期  "
						+ trans(bean.getPubDate()));
		return coverFlowItem;
	}

	/**
	 * Splits the date on hyphens and joins the first three parts with the 年, 月 and 日 suffixes; any
	 * later parts are ignored. A null value or fewer than three parts throws, which returns an
	 * empty string.
	 */
	private String trans(String time) {
		try {
			String[] arr = time.split("-");
			return arr[0] + "年" + arr[1] + "月" + arr[2] + "日";
		} catch (Exception e) {
			return "";
		}

	}

	/**
	 * The caption fills the bottom tenth of the height. The preview is centered horizontally 5 dp
	 * from the top and stretched with FIT_XY. Both read the outer width and height.
	 */
	private class CustomViewGroup extends RelativeLayout {

		private RelativeLayout.LayoutParams params;
		private RelativeLayout.LayoutParams params2;
		private TextView text;
		private ImageView preview;

		private CustomViewGroup(Context context) {
			super(context);
			text = new TextView(context);
			params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, height / 10);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			text.setGravity(Gravity.CENTER);
			text.setTextColor(0xff999999);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			text.setLayoutParams(params);

			preview = new ImageView(context);
			params2 = new RelativeLayout.LayoutParams(
					width - Util.dip2px(10f), height - height
							/ 10 - Util.dip2px(5f));
			params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params2.topMargin = Util.dip2px(5f);
			preview.setLayoutParams(params2);
			preview.setScaleType(ImageView.ScaleType.FIT_XY);

			// The preview is added before the caption, so the caption is drawn on top wherever the
			// two overlap.
			addView(preview);
			addView(text);

		}

		public ImageView getPreview() {
			return preview;
		}

		public TextView getText() {
			return text;
		}
	}
}
