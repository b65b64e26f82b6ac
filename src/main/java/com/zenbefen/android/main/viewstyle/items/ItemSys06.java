/*
 * Binds a visual row that shows a full-width picture at the picture's own aspect ratio, with a
 * title and a brief, and inflates the layout named item_sys_04. init looks up the picture
 * container, and the four-argument version also looks up item_layout. setData computes the picture
 * size from ImageData, sizes the container and the picture to it, and loads the picture. The
 * five-argument init also styles the title, the brief and the card background from ModuleData.
 */
package com.zenbefen.android.main.viewstyle.items;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.viewstyle.ViewDataMapping;

import net.tsz.afinal.FinalDb;

/**
 * 视觉图
 */
public class ItemSys06 extends CssItem {


    /**
     * Frame around the picture; setData resizes it for each item.
     */
    private RelativeLayout pic_container;


    public ItemSys06() {
        latoutId = R.layout.item_sys_04;

    }

    @Override
    public void init(Context mContext, ViewDataMapping mMapping, AnimateFirstDisplayListener mAfd, FinalDb fb) {
        super.init(mContext, mMapping, mAfd, fb);
        pic_container = (RelativeLayout) holder.findViewById(R.id.pic_container);
        item_layout = (RelativeLayout) holder.findViewById(R.id.item_layout);
        // No listener on the row; setData routes picture taps to this item instead.
        holder.setOnClickListener(null);
    }

    @Override
    public void setData(int i, Object obj) {
        super.setData(i, obj);
        tv_title.setText(mMapping.getTitle(obj));
        RelativeLayout.LayoutParams lpc;
        RelativeLayout.LayoutParams lp;
        ImageData imageData = mMapping.getImg(obj);
        int imgWidth,imgHeight;
        // With no ImageData, sizing and loading are skipped, so the picture keeps whatever size
        // and content the view already had.
        if (imageData != null) {
            imgWidth = Variable.WIDTH - Util.toDip(20);
            // 没有图片尺寸时按 2:1 处理
            if (imageData.height == 0 || imageData.width == 0) {
                // The fallback size is written back into the ImageData object, so later bindings
                // of the same object see these values as its real dimensions.
                imageData.height = imgWidth / 2;
                imageData.width = imgWidth;
            }
            // Float arithmetic keeps precision before truncating: a width of 1000 with a 640×360
            // picture gives 562.5, stored as 562.
            imgHeight = (int) (imgWidth * imageData.height * 1f / imageData.width);
            lpc = (RelativeLayout.LayoutParams) pic_container.getLayoutParams();
            lpc.width = imgWidth;
            lpc.height = imgHeight;
            pic_container.setLayoutParams(lpc);
            // A fresh LayoutParams gives the picture exactly the container's size.
            lp = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
            iv_pic.setLayoutParams(lp);
            final String img_src = Util.getImageUrlByWidthHeight(imageData.url, imgWidth, imgHeight);
            loader.displayImage(img_src, iv_pic, options, mAfd);
        }
        tv_brief.setText(mMapping.getBrief(obj));
        iv_pic.setOnClickListener(this);
        setDataType();
    }

    public void init(Context mContext, ViewDataMapping mMapping, AnimateFirstDisplayListener mAfd, FinalDb fb, ModuleData moduleData) {
        // Styling variant: base init, then the pic_container lookup and the row click setup, then
        // the ModuleData styling below.
        super.init(mContext, mMapping, mAfd, fb);

        pic_container = (RelativeLayout) holder.findViewById(R.id.pic_container);
        holder.setOnClickListener(null);

        tv_title.setMaxLines(ConvertUtils.toInt(moduleData.getTitleLines(), 2));
        tv_title.setTextSize(ConvertUtils.toInt(moduleData.getTitleTextSize(), 44));
        tv_title.setTextColor(Util.parseColor(moduleData.getTitleColor()));
        tv_title.setLineSpacing(ConvertUtils.toFloat(moduleData.getTitleTextLeading(), 3), 1);

        tv_brief.setMaxLines(ConvertUtils.toInt(moduleData.getBriefLines(), 4));
        tv_brief.setTextSize(ConvertUtils.toInt(moduleData.getBriefTextSize(), 36));
        // With multiplier 1, line spacing keeps the normal height plus the module's extra leading;
        // text sizes given as plain numbers are read as sp.
        tv_brief.setLineSpacing(ConvertUtils.toFloat(moduleData.getBriefTextLeading(), 2), 1);
        tv_brief.setTextColor(Util.parseColor(moduleData.getBriefColor()));

        View bg = holder.findViewById(R.id.bg);

        // Rounded cards get a drawable background, and all other cards get plain white.
        if (moduleData.isCardCornerIsRound()) {
            bg.setBackgroundResource(R.drawable.round_corners_white_bg);
        } else {
            bg.setBackgroundColor(Color.WHITE);
        }

    }
}
