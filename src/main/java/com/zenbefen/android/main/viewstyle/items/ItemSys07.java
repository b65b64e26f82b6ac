/*
 * Binds a vertical text-and-picture row that shows a title, a picture, an author and a source,
 * with buttons to share the title and to open the item's comment list. The four-argument init
 * finds the extra views and attaches the row click plus the share and comment listeners. The
 * five-argument init runs it, then styles the text, sets the picture height and the author/source
 * visibility from ModuleData, and stores the picture request size. setData requests the picture at
 * that stored size, so the five-argument init has to run before setData. Both button listeners
 * read mData when tapped, so they act on whichever item was bound last.
 */
package com.zenbefen.android.main.viewstyle.items;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.comment.CommentListActivity;
import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.share.AuthUtils;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.viewstyle.ViewDataMapping;

import net.tsz.afinal.FinalDb;

/**
 * 竖图文，带作者、来源、评论、分享
 *
 */
public class ItemSys07 extends CssItem {

    private RelativeLayout pic_container;
    private TextView tv_author, tv_from;
    private ImageView btn_comment, btn_share;
    /**
     * Picture request size; both values stay 0 until the five-argument init sets them.
     */
    private int width, height;

    public ItemSys07() {
        latoutId = R.layout.item_sys_07;
    }

    @Override
    public void init(Context _context, ViewDataMapping _mapping,
                     AnimateFirstDisplayListener _afd, FinalDb _db) {

        super.init(_context, _mapping, _afd, _db);

        pic_container = (RelativeLayout) holder.findViewById(R.id.pic_container);
        tv_author = (TextView) holder.findViewById(R.id.tv_author);
        tv_from = (TextView) holder.findViewById(R.id.tv_from);
        btn_comment = (ImageView) holder.findViewById(R.id.btn_comment);
        btn_share = (ImageView) holder.findViewById(R.id.btn_share);
        // Taps anywhere on the row go to this item's own onClick.
        holder.setOnClickListener(this);
        // The listener fields are initialized when the instance is created, before init runs, so
        // they are already non-null here.
        btn_share.setOnClickListener(shareListener);
        btn_comment.setOnClickListener(commentsListener);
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
            // No picture data: show the bundled default logo.
            iv_pic.setImageResource(R.drawable.default_logo_50);
        }
        tv_author.setText(mMapping.getPublish_user(obj));
        tv_from.setText(mMapping.getSource(obj));
    }

    public void init(Context mContext, ViewDataMapping mMapping, AnimateFirstDisplayListener mAfd, FinalDb fb, ModuleData moduleData) {
        // Calls this class's four-argument init, so the views are found and the listeners wired
        // before any styling is applied.
        init(mContext, mMapping, mAfd, fb);

        tv_title.setMaxLines(ConvertUtils.toInt(moduleData.getTitleLines(), 2));
        tv_title.setTextSize(ConvertUtils.toInt(moduleData.getTitleTextSize(), 44));
        tv_title.setTextColor(Util.parseColor(moduleData.getTitleColor()));
        tv_title.setLineSpacing(ConvertUtils.toFloat(moduleData.getTitleTextLeading(), 3), 1);

        tv_author.setTextColor(Util.parseColor(moduleData.getAuthorTextColor()));
        tv_from.setTextColor(Util.parseColor(moduleData.getSourceTextColor()));

        tv_author.setTextSize(ConvertUtils.toInt(moduleData.getAuthorTextSize(), 16));
        tv_from.setTextSize(ConvertUtils.toInt(moduleData.getSourceTextSize(), 16));

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_pic.getLayoutParams();
        // Picture height is the module's item height, converted through ConvertUtils (second
        // argument 150) and then Util.parseSize320; setData also uses it as the request height.
        lp.height = Util.parseSize320(ConvertUtils.toInt(moduleData.getItemHeight(), 150));
        iv_pic.setLayoutParams(lp);

        // Request width is the screen width minus Util.toDip(20), the same width the full-width
        // rows use.
        width = Variable.WIDTH - Util.toDip(20);
        height = lp.height;


        tv_author.setVisibility(ConvertUtils.toBoolean(moduleData.getAuthorVisible()) ? View.VISIBLE : View.GONE);
        tv_from.setVisibility(ConvertUtils.toBoolean(moduleData.getSourceVisible()) ? View.VISIBLE : View.GONE);
    }


    private View.OnClickListener shareListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The share text is the title followed directly by the share client name, with no
            // separator.
            String content = String.valueOf(mMapping.getTitle(mData)) + ConfigureUtils.getShareClientName();
            AuthUtils mAuth = new AuthUtils();
            // mContext must be an Activity or this cast throws ClassCastException; the three
            // trailing arguments are passed as empty strings.
            mAuth.share((Activity) mContext, mMapping.getTitle(mData), content,
                    "", "",
                    "");
        }

    };


    private View.OnClickListener commentsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent it = new Intent(mContext, CommentListActivity.class);
            // The comment screen receives the current item's id under the key "cmid".
            it.putExtra("cmid", mMapping.getId(mData));
            mContext.startActivity(it);
        }

    };

}
