/*
 * Displays one row of a registration list. The constructor inflates register_list_item and binds
 * its views. init stores the mapping, image options, loader and display listener, and restyles the
 * row as a spaced card when the module data sets a horizontal card space. setData fills the logo,
 * title, review-status badge and type line for one record, choosing the title layout by tab. It
 * also keeps the record for the click listener, which opens a detail screen with the record's
 * title and outlink. init has to run before setData, which uses the loader and mapping it stores.
 */
package com.zenbefen.android.main.viewstyle;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.FinalDb;

public class RegisterItemView extends ItemView {

    protected ImageView mLogo;
    /** 大标题 */
    protected TextView mName;
    /** 小标题 */
    protected TextView mType;
    /** 报名状态 */
    protected TextView mStatus;
    /** 布局 */
    protected LinearLayout mLayout;

    protected View mLine1, mLine2, mLine3;

    private ViewDataMapping mapping;
    private DisplayImageOptions options;
    private ImageLoader loader;
    private AnimateFirstDisplayListener afd;
    private Object data;
    private ViewTreeObserver.OnGlobalLayoutListener titleListener;

    public void init(ViewDataMapping mapping, DisplayImageOptions options,
                     ImageLoader loader, AnimateFirstDisplayListener afd, FinalDb db,
                     ModuleData mModuleData) {
        this.mapping = mapping;
        this.options = options;
        this.loader = loader;
        this.afd = afd;
        // Card style: outer dividers 1 and 3 are hidden, divider 2 becomes a 1 dp line in the
        // module's divider colour, and the row gets the card colour plus side and top margins from
        // Util.parseSize320 of the card spacing. A space of 0 or less leaves the inflated layout
        // as is; the module data must not be null.
        if (mModuleData.getCard_horizontal_space() > 0) {
            mLine1.setVisibility(View.GONE);
            mLine3.setVisibility(View.GONE);
            LinearLayout.LayoutParams line2_lp = (LinearLayout.LayoutParams) mLine2
                    .getLayoutParams();
            line2_lp.height = Util.dip2px(mContext, 1);
            mLine2.setLayoutParams(line2_lp);
            mLine2.setBackgroundColor(Color.parseColor(mModuleData
                    .getDividerColor()));

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLayout
                    .getLayoutParams();
            lp.leftMargin = Util.parseSize320(mModuleData
                    .getCard_horizontal_space());
            lp.rightMargin = Util.parseSize320(mModuleData
                    .getCard_horizontal_space());
            lp.topMargin = Util.parseSize320(mModuleData
                    .getCard_vertical_space());
            mLayout.setLayoutParams(lp);
            mLayout.setBackgroundColor(mModuleData.getCard_color());
        }
    }

    /**
     * tab picks the text layout used by setData. Mode 0 puts a shortened title in the name line
     * and clears the type line. Any other value puts the brief in the name line and the title in
     * the type line.
     */
    public RegisterItemView(Context context, int tab) {
        super(context);
        this.tab = tab;
        holder = LayoutInflater.from(mContext).inflate(
                R.layout.register_list_item, null);
        mLayout = (LinearLayout) holder.findViewById(R.id.list_item_layout);
        mLogo = (ImageView) holder.findViewById(R.id.item_preview);
        mName = (TextView) holder.findViewById(R.id.item_title);
        mStatus = (TextView) holder.findViewById(R.id.item_status);
        mType = (TextView) holder.findViewById(R.id.item_type);
        mLine1 = holder.findViewById(R.id.list_item_line1);
        mLine2 = holder.findViewById(R.id.list_item_line2);
        mLine3 = holder.findViewById(R.id.list_item_line3);
    }

    /**
     * Leaves the child view fields null, so init and setData need the other constructor.
     */
    public RegisterItemView(View holder) {
        super(holder);
    }

    /**
     * This initializer runs before the constructor body, so the constructor's assignment is kept.
     */
    int tab = 0;

    @Override
    public void setData(int position, final Object data) {
        this.data = data;
        // The logo loads asynchronously through the shared loader, with afd as the display
        // listener.
        loader.displayImage(mapping.getLogo(data), mLogo, options, afd);
        if (tab == 0) {
            // Rows are reused for other records, so the previous record's layout listener is
            // removed first; otherwise it would keep writing the old title.
            if (titleListener != null) {
                mName.getViewTreeObserver().removeGlobalOnLayoutListener(titleListener);
            }
            titleListener =
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // Cut the title to what fits in about two lines
                            String Msg = mapping.getTitle(data);
                            int length = Msg.length();
                            int row2 = (int) (mName.getMeasuredWidth() / mName
                                    .getTextSize());
                            int row1 = Math.max(0, (int) ((mName.getMeasuredWidth() - 40) / mName
                                    .getTextSize()));
                            int len12 = row1 + row2;
                            if (length > len12) {
                                mName.setText(Msg.substring(0, len12));
                            } else {
                                mName.setText(Msg);
                            }
                        }
                    };
            // The listener stays registered and runs on every global layout pass until the next
            // setData replaces it.
            mName.getViewTreeObserver().addOnGlobalLayoutListener(titleListener);
        } else {
            // An empty brief leaves the name text unchanged.
            if (!Util.isEmpty(mapping.getBrief(data))) {
                mName.setText(mapping.getBrief(data));
            }
        }

        // Type "0" shows a grey "未审核" (not reviewed) badge and "1" a main-colour "已审核" (reviewed)
        // badge. An empty or any other value hides the badge.
        String process = mapping.getType(data);
        if (Util.isEmpty(process)) {
            mStatus.setVisibility(View.GONE);
        } else {
            mStatus.setVisibility(View.VISIBLE);
            if (process.equals("0")) {
                mStatus.setBackgroundColor(Color.parseColor("#aaaaaa"));
                mStatus.setText("未审核");
            } else if (process.equals("1")) {
                mStatus.setBackgroundColor(ConfigureUtils.colorScheme_main);
                mStatus.setText("已审核");
            } else {
                mStatus.setVisibility(View.GONE);
            }

        }

        if (tab != 0) {
            if (!Util.isEmpty(mapping.getTitle(data))) {
                mType.setText(mapping.getTitle(data));
            } else {
                mType.setText("");
            }
        } else {
            mType.setText("");
        }

        // The same listener is set on each bind. It reads the data field when clicked, so it
        // follows the latest setData.
        holder.setOnClickListener(listener);

    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // new Handler() binds to the calling thread's looper, so the navigation runs as a
            // separate message after the click callback returns.
            new Handler().post(new Runnable() {

                @Override
                public void run() {

                    // Empty strings fill the first and third text arguments.
                    ConfigureUtils
                            .gotoDetail(mContext, "", mapping.getTitle(data),"", mapping.getOutlink(data));
                }
            });

        }
    };
}
