/*
 * A CssItem that uses the item_sys_04 layout to show a title, a brief and a 100x150 portrait
 * picture, followed by the type label.
 */
package com.zenbefen.android.main.viewstyle.items;

import android.view.ViewGroup;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.util.Util;

public class ItemSys03 extends CssItem {

	public ItemSys03() {
		latoutId = R.layout.item_sys_04;
	}

	@Override
	public void setData(int position, Object data) {
		super.setData(position, data);

		tv_title.setText(mMapping.getTitle(mData));
		tv_brief.setText(mMapping.getBrief(mData));

		// The same sizes go to both the view and the image URL request. The default logo is shown
		// when there is no image data.
		int width = Util.toDip(100);
		int height = Util.toDip(150);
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

		setDataType();
	}
}
