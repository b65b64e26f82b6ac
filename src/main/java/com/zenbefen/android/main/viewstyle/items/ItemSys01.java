/*
 * A CssItem for the item_sys_01 layout that shows a title, a brief and an 80x60 thumbnail, with
 * the title coloured by read state. A click opens the detail screen through CssItem and then marks
 * the item read.
 */
package com.zenbefen.android.main.viewstyle.items;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.ReadedUtil;
import com.zenbefen.android.main.util.Util;

public class ItemSys01 extends CssItem {
	public ItemSys01() {
		latoutId = R.layout.item_sys_01;
		options = ImageOption.def_50;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// The recolour and the read save are posted to the current thread's looper, so they run
		// after onClick returns. The read record is stored in mDb under the module id and item id.
		new Handler().post(new Runnable() {
			public void run() {
				tv_title.setTextColor(mContext.getResources().getColor(R.color.list_item_after_click));
				ReadedUtil.saveReaded(mDb, mMapping.getModuleid(mData), mMapping.getId(mData));
			}
		});
	}

	@Override
	public void setData(int position, Object data) {
		super.setData(position, data);

		tv_title.setText(mMapping.getTitle(mData));
		tv_brief.setText(mMapping.getBrief(mData));

		// Both colours are set explicitly, because rows are reused. Read items use the after-click
		// colour and unread ones use a fixed dark grey.
		if (mMapping.getRead(mData)) {
			tv_title.setTextColor(mContext.getResources().getColor(R.color.list_item_after_click));
		} else {
			tv_title.setTextColor(0xff333333);
		}

		// The same sizes go to both the view and the image URL request, so the fetched image
		// matches the view.
		int width = Util.toDip(80);
		int height = Util.toDip(60);

		ViewGroup.LayoutParams lp = iv_pic.getLayoutParams();
		lp.width = width;
		lp.height = height;
		iv_pic.setLayoutParams(lp);

		ImageData imageData = mMapping.getImg(mData);
		if (imageData != null) {
			String url = Util.getImageUrlByWidthHeight(imageData.url, width, height);
			loader.displayImage(url, iv_pic, options, mAfd);
		} else {
			iv_pic.setImageResource(R.drawable.default_logo_50);
		}

		// Runs last, because super.setData hid the type label before it is recomputed for this
		// mData.
		setDataType();
	}
}
