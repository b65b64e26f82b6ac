/*
 * A CssItem for item_sys_02 that shows a title over a wide picture whose height follows the screen
 * width, with a play icon for video items.
 */
package com.zenbefen.android.main.viewstyle.items;

import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.Util;

public class ItemSys02 extends CssItem {

	public ItemSys02() {
		latoutId = R.layout.item_sys_02;
	}
	
	@Override
	public void setData(int position, Object data) {
		super.setData(position, data);

		ImageData imageData = mMapping.getImg(data);

		tv_title.setText(mMapping.getTitle(data));
		
		// The height is 0.482 of the screen width, truncated; for example, 1080 gives 520. The
		// width is used only for the image request, and only the height is applied to the view.
		int width = Variable.WIDTH - Util.toDip(20);
		int height = (int) (Variable.WIDTH*0.482);

		ViewGroup.LayoutParams lp = iv_pic.getLayoutParams();
		lp.height = height;
		iv_pic.setLayoutParams(lp);

		// The play icon needs an exact "vod" module id, not a prefix. iv_play is used without a
		// null check, so the layout must contain it.
		if ("vod".equals(mMapping.getModuleid(data))) {
			iv_play.setVisibility(View.VISIBLE);
		} else {
			iv_play.setVisibility(View.GONE);
		}

		if (imageData != null) {
			String picUrl = Util.getImageUrlByWidthHeight(imageData.url, width, height);
			loader.displayImage(picUrl, iv_pic, options, mAfd);
		}
	}
}
