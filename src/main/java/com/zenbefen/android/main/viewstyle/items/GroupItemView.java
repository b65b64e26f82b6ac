/*
 * Renders a list row that can start a titled group section. The Context constructor inflates the
 * layout, finds the views and tints the group label with the main colour scheme. init supplies the
 * data mapping and first-display listener and picks the image loader and options. setData fills
 * the title, group header and thumbnail and sets a click that opens the detail screen. init must
 * run before setData, because the mapping and loader are only set there.
 */
package com.zenbefen.android.main.viewstyle.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.viewstyle.ItemView;
import com.zenbefen.android.main.viewstyle.ViewDataMapping;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.FinalDb;

public class GroupItemView extends ItemView {
	protected ImageView img_picture;
	protected TextView tv_title, tv_group_name;
	protected View layout_group, layout_item;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private ViewDataMapping mapping;
	private AnimateFirstDisplayListener afd;

	public GroupItemView(Context context) {
		super(context);
		holder = LayoutInflater.from(mContext).inflate(R.layout.item_sys_06, null);

		img_picture = (ImageView) holder.findViewById(R.id.img_picture);
		tv_title = (TextView) holder.findViewById(R.id.tv_title);
		tv_group_name = (TextView) holder.findViewById(R.id.tv_group_name);

		layout_group = holder.findViewById(R.id.layout_group);
		layout_item = holder.findViewById(R.id.layout_item);

		// The colour scheme is read once, when the row is constructed.
		tv_group_name.setBackgroundColor(ConfigureUtils.colorScheme_main);
	}

	public void init(ViewDataMapping mapping, AnimateFirstDisplayListener afd, FinalDb fdb) {
		this.mapping = mapping;
		this.afd = afd;

		options = ImageOption.def_50;
		loader = ImageLoader.getInstance();
	}

	public GroupItemView(View holder) {
		super(holder);
	}

	@Override
	public void setData(int position, final Object data) {
	

		tv_title.setText(mapping.getTitle(data));

		// There are three cases. An empty or null name hides the whole group header. The exact
		// text "NULL" shows the header area but hides the label. Any other name shows the label
		// with that text.
		String groupName = mapping.getGroupName(data);
		if (TextUtils.isEmpty(groupName)) {
			layout_group.setVisibility(View.GONE);
		} else if ("NULL".equals(groupName)) {
			layout_group.setVisibility(View.VISIBLE);
			tv_group_name.setVisibility(View.GONE);
		} else {
			layout_group.setVisibility(View.VISIBLE);
			tv_group_name.setVisibility(View.VISIBLE);
			tv_group_name.setText(groupName);
		}

		// The thumbnail is requested at 80x60 density units; for example, DESITY 1.5 gives 120x90.
		// Without image data the default logo is set, so a reused row drops its old picture.
		if (mapping.getImg(data) != null) {

			loader.displayImage(Util.getImageUrlByWidthHeight(mapping.getImg(data).url, (int) (80 * Variable.DESITY), (int) (60 * Variable.DESITY)), img_picture, options, afd);

		} else {
			img_picture.setImageResource(R.drawable.default_logo_50);
		}

		// data is final and captured by the listener, so each bind's listener opens the item it
		// was bound with.
		layout_item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ConfigureUtils.gotoDetail(mContext, mapping.getId(data), mapping.getTitle(data), mapping.getModuleid(data), mapping.getOutlink(data));
			}
		});

	}
}
