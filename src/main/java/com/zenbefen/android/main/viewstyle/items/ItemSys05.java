/*
 * Binds a row with a half-screen-wide picture whose height follows the picture's own aspect ratio,
 * a title, and a play marker for video items.
 */
package com.zenbefen.android.main.viewstyle.items;

import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.Util;

/**
 * 半屏图，图片按宽高比显示
 *
 */
public class ItemSys05 extends CssItem {

    /**
     * width is fixed at half of Variable.WIDTH when the item is constructed; height is recomputed
     * on every setData.
     */
    int width = 0,  height;
    public ItemSys05() {
        latoutId = R.layout.item_sys_05;
        width = Variable.WIDTH / 2;
    }

    @Override
    public void setData(int i, Object obj) {
        super.setData(i, obj);
        tv_title.setText(mMapping.getTitle(mData));
        ImageData imageData = mMapping.getImg(mData);
        int w=0,h=0;
        if(null!=imageData){
            w=imageData.width;
            h=imageData.height;
        }else{
            w=h=width;
        }
        height=width;
        if(w>0){
            // Integer scaling: a width of 540 with an 800×600 picture gives 540*600/800 = 405.
            // Without picture data, w and h both equal width, so the slot is square, and a zero
            // picture width also keeps it square.
            height=width*h/w;
        }
        // The play icon shows only when the module id is exactly "vod".
        if("vod".equals(mMapping.getModuleid(mData))){
            iv_play.setVisibility(View.VISIBLE);
        }else{
            iv_play.setVisibility(View.GONE);
        }
        ViewGroup.LayoutParams lp=iv_pic.getLayoutParams();
        lp.width=width;
        lp.height=height;
        iv_pic.setLayoutParams(lp);
        if (null != imageData) {
            String img_src = Util.getImageUrlByWidthHeight(imageData.url, width, height);
            loader.displayImage(img_src, iv_pic, options, mAfd);
        } else {
            // No picture data: show the bundled default logo.
            iv_pic.setImageResource(R.drawable.default_logo_50);
        }
    }
}
