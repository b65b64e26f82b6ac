/*
 * Binds one large-picture news row (a title, a wide picture and a brief below it) from a data
 * object, using the ViewDataMapping passed to init. One of the init methods must run first,
 * because it looks up pic_container in the inflated holder. The five-argument init also styles the
 * title, the brief and the card background from ModuleData. setData then sizes the container and
 * the picture to a fixed aspect ratio, loads the picture through the inherited loader and routes
 * picture taps back to this item.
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
 * 大图新闻条目，底下有摘要
 */
public class ItemSys04 extends CssItem {


    /**
     * Frame around the picture; setData resizes it to the picture's computed size.
     */
    private RelativeLayout pic_container;

    public ItemSys04() {
        latoutId = R.layout.item_sys_04;

    }

    @Override
    public void init(Context mContext, ViewDataMapping mMapping, AnimateFirstDisplayListener mAfd, FinalDb fb) {
        super.init(mContext, mMapping, mAfd, fb);
        pic_container = (RelativeLayout) holder.findViewById(R.id.pic_container);
        // The row itself gets no click listener; setData attaches this item to the picture
        // instead, so only picture taps reach onClick here.
        holder.setOnClickListener(null);
    }

    @Override
    public void setData(int i, Object obj) {
        super.setData(i, obj);
        ImageData image = (ImageData) mMapping.getImg(obj);
        tv_title.setText(mMapping.getTitle(obj));

        int width = Variable.WIDTH - Util.toDip(20);

        // Height is 0.533 of the width, truncated: a width of 1000 gives 533.
        int height = (int) (width * 0.533);
        RelativeLayout.LayoutParams lpc = (RelativeLayout.LayoutParams) pic_container.getLayoutParams();
        lpc.width = width;
        lpc.height = height;
        pic_container.setLayoutParams(lpc);

        // A fresh LayoutParams replaces the picture's own, giving it exactly the container's size
        // so it fills its frame.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        iv_pic.setLayoutParams(lp);
        if (null != image) {
            // The URL is built for the computed display width and height through
            // Util.getImageUrlByWidthHeight.
            String img_src = Util.getImageUrlByWidthHeight(image.url, width, height);
            loader.displayImage(img_src, iv_pic, options, mAfd);
        } else {
            // No image: clear any earlier request and picture on a recycled row.
            loader.displayImage(null, iv_pic, options, mAfd);
        }
        tv_brief.setText(mMapping.getBrief(obj));
        iv_pic.setOnClickListener(this);
        setDataType();
    }

    /**
     * Styling variant: it runs the base init, repeats the pic_container lookup and the row click
     * setup, then applies the ModuleData settings below.
     */
    public void init(Context mContext, ViewDataMapping mMapping, AnimateFirstDisplayListener mAfd, FinalDb fb, ModuleData moduleData) {
        super.init(mContext, mMapping, mAfd, fb);

        pic_container = (RelativeLayout) holder.findViewById(R.id.pic_container);
        holder.setOnClickListener(null);

        tv_title.setMaxLines(ConvertUtils.toInt(moduleData.getTitleLines(), 2));
        tv_title.setTextSize(ConvertUtils.toInt(moduleData.getTitleTextSize(), 44));
        tv_title.setTextColor(Util.parseColor(moduleData.getTitleColor()));
        // A bare number passed to setTextSize is read as sp; setLineSpacing with multiplier 1
        // keeps the normal line height and adds only the extra amount.
        tv_title.setLineSpacing(ConvertUtils.toFloat(moduleData.getTitleTextLeading(), 3), 1);

        tv_brief.setMaxLines(ConvertUtils.toInt(moduleData.getBriefLines(), 4));
        tv_brief.setTextSize(ConvertUtils.toInt(moduleData.getBriefTextSize(), 36));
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
