/*
 * Lays out one card in a module list from a style description: init reads mStyle.showViews, a
 * comma-separated list of element names, and for each named element that also has a style entry it
 * positions, sizes and shows the matching view. setData then fills only the views that are
 * visible. All style sizes pass through Util.parseSize320. The picture sizes worked out in init
 * are kept in fields, so setData can request images at those sizes and, when the main picture
 * height is zero, derive that height from each image's aspect ratio. init must run before setData,
 * because setData reads viewList, pic_layout and the size fields.
 */
package com.zenbefen.android.main.viewstyle.items;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.HogeBgView;
import com.zenbefen.android.main.views.css.CssStyle;
import com.zenbefen.android.main.views.css.ImgStyle;
import com.zenbefen.android.main.views.css.TextStyle;
import com.zenbefen.android.main.viewstyle.ViewDataMapping;
import com.lib.util.MLog;

import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class MultiItem extends CssItem{
	
	private HogeBgView style_view;
	private View pic_layout;
	/**
	 * True when the module UI is "list" or "slideList". It selects the second layout, skips the
	 * play-icon and type-label overlays in init, and in setData makes setDataType run
	 * unconditionally.
	 */
	private boolean isSildlist = false;
	/**
	 * Main picture size in pixels, set in init. A pic_height of 0 means the height is derived per
	 * item in setData.
	 */
	private int pic_width;
	private int pic_height;
	/**
	 * Child picture sizes in pixels, stored so setData can request each child image at the size
	 * its view was given.
	 */
	private int pic_1_width;
	private int pic_1_height;
	private int pic_2_width;
	private int pic_2_height;
	private int pic_3_width;
	private int pic_3_height;
	/**
	 * Names parsed from showViews. It is set only in init and read again in setData.
	 */
	private List<String> viewList;
	
	public MultiItem(){
		latoutId = R.layout.item_list_strong;
	}
	
	public MultiItem(ModuleData mModuleData){
		this.mModuleData = mModuleData;
		// Comparing from the literal keeps a null UI value false instead of throwing.
		isSildlist = "list".equals(mModuleData.getUi())||"slideList".equals(mModuleData.getUi());
		if(!isSildlist){
			latoutId = R.layout.item_list_strong;
		}else{
			latoutId = R.layout.item_list_strong2;
		}
	}

	@Override
	public void init(Context context, ViewDataMapping mapping, AnimateFirstDisplayListener afd, FinalDb db, CssStyle style,ModuleData moduleData) {
		super.init(context, mapping, afd, db, style,moduleData);
		style_view = (HogeBgView) holder.findViewById(R.id.style_view);
		pic_layout = holder.findViewById(R.id.pic_layout);
		try {
			// Any exception from here on, including a null showViews, skips every remaining layout
			// step and is only logged by the catch below.
			String[] views = mStyle.showViews.split(",");
			viewList = Arrays.asList(views);
			if(viewList.contains("title")&&mStyle.title!=null){
				setText(tv_title, mStyle.title);
			}
			if(viewList.contains("brief")&&mStyle.brief!=null){
				setText(tv_brief, mStyle.brief);
			}
			if(viewList.contains("indexPic")&&mStyle.indexPic!=null){
				pic_width = Util.parseSize320(mStyle.indexPic.width);
				pic_height =  Util.parseSize320(mStyle.indexPic.height);
				
				// The container gets both position and size, while iv_pic inside it gets only the
				// size, so the picture fills the container.
				LayoutParams lp_pic_layout = (LayoutParams) pic_layout.getLayoutParams();
				lp_pic_layout.leftMargin = Util.parseSize320(style.indexPic.x);
				lp_pic_layout.topMargin = Util.parseSize320(style.indexPic.y);
				lp_pic_layout.width = pic_width;
				lp_pic_layout.height = pic_height;
				pic_layout.setLayoutParams(lp_pic_layout);
				pic_layout.setVisibility(View.VISIBLE);
				
				LayoutParams lp_pic = (LayoutParams) iv_pic.getLayoutParams();
				lp_pic.width = pic_width;
				lp_pic.height = pic_height;
				iv_pic.setLayoutParams(lp_pic);
			}
			if(viewList.contains("childPic1")&&mStyle.childPic1!=null){
				pic_1_width = Util.parseSize320(mStyle.childPic1.width);
				pic_1_height = Util.parseSize320(mStyle.childPic1.height);
				setPic(iv_pic_1, mStyle.childPic1, pic_1_width, pic_1_height);
			}
			if(viewList.contains("childPic2")&&mStyle.childPic2!=null){
				pic_2_width = Util.parseSize320(mStyle.childPic2.width);
				pic_2_height = Util.parseSize320(mStyle.childPic2.height);
				setPic(iv_pic_2, mStyle.childPic2, pic_2_width, pic_2_height);
			}
			if(viewList.contains("childPic3")&&mStyle.childPic3!=null){
				pic_3_width = Util.parseSize320(mStyle.childPic3.width);
				pic_3_height = Util.parseSize320(mStyle.childPic3.height);
				setPic(iv_pic_3, mStyle.childPic3, pic_3_width, pic_3_height);
			}
			
			
			if(!isSildlist){
				if(viewList.contains("playInIndexPic")&&mStyle.playInIndexPic!=null){
					setPic(iv_play, mStyle.playInIndexPic, Util.parseSize320(mStyle.playInIndexPic.width), Util.parseSize320(mStyle.playInIndexPic.height));
				}
				if(viewList.contains("typeInIndexPic")&&mStyle.typeInIndexPic!=null){
					setText(tv_type, mStyle.typeInIndexPic);
				}
			}		
			
			MLog.log("style:%0",mStyle.styleView);
			if(mStyle.styleView!=null){
				LayoutParams lp = (LayoutParams) style_view.getLayoutParams();	
				
				// With card spacing, style_view becomes a band twice styleView.height tall along
				// the bottom of the card, and no border is applied. Example: height 100,
				// styleView.height 20, horizontal space 10, width 320 gives topMargin
				// parseSize320(60), width parseSize320(300), height parseSize320(40).
				if(mModuleData.getCard_horizontal_space() > 0 || mModuleData.getCard_vertical_space() > 0){
					lp.topMargin = Util.parseSize320(mStyle.height-mStyle.styleView.height*2);
					lp.width = Util.parseSize320(mStyle.width - mModuleData.getCard_horizontal_space() * 2);
					lp.height = Util.parseSize320(mStyle.styleView.height*2);
					style_view.setBgColor(Util.parseColor(mStyle.styleView.backgroundColor));
				}else{
					lp.leftMargin = Util.parseSize320(mStyle.styleView.x);
					lp.topMargin = Util.parseSize320(mStyle.styleView.y);
					lp.width = Util.parseSize320(mStyle.styleView.width);
					lp.height = Util.parseSize320(mStyle.styleView.height);
					style_view.setBgColor(Util.parseColor(mStyle.styleView.backgroundColor));
					// Widths between 0 and 1 are raised to 1 so a hairline border survives the int
					// cast, which would otherwise turn 0.5 into 0.
					float w = mStyle.styleView.borderWidth;
					if(w>0&&w<1){
						w=1f;
					}
					style_view.setBorderWidth((int)w);
					String borderColor = mStyle.styleView.borderColor;
					if(!TextUtils.isEmpty(borderColor)){
						style_view.setBorderColor(Util.parseColor(mStyle.styleView.borderColor));
					}
				}				
				style_view.setLayoutParams(lp);
			}
			
			// The card is narrowed by the horizontal spacing on both sides and shifted by it, so
			// neighbouring cards keep a gap.
			LayoutParams lp = (LayoutParams) item_layout.getLayoutParams();
			lp.width = Util.parseSize320(mStyle.width - mModuleData.getCard_horizontal_space() * 2);
			lp.height = Util.parseSize320(mStyle.height);
			lp.leftMargin = Util.parseSize320(mModuleData.getCard_horizontal_space());
			lp.topMargin = Util.parseSize320(mModuleData.getCard_vertical_space());
			item_layout.setLayoutParams(lp);	
			item_layout.setBackgroundColor(mModuleData.getCard_color());
			item_layout.setOnClickListener(this);		
		} catch (Exception e) {
			e.printStackTrace();
			MLog.log("布局初始化异常:"+e.getMessage());
		}
	}
	
	/**
	 * Callers pass sizes already converted, because they also keep them in fields for setData.
	 */
	private void setPic(ImageView iv,ImgStyle style,int width,int height){
		iv.setVisibility(View.VISIBLE);
		LayoutParams lp = (LayoutParams) iv.getLayoutParams();
		lp.leftMargin = Util.parseSize320(style.x);
		lp.topMargin = Util.parseSize320(style.y);
		lp.width = width;
		lp.height = height;
		iv.setLayoutParams(lp);
	}
	
	/**
	 * 按样式设置TextView的位置、字体、颜色、对齐方式和背景
	 */
	private void setText(TextView tv,TextStyle style){
		tv.setVisibility(View.VISIBLE);
		LayoutParams lp = (LayoutParams) tv.getLayoutParams();
		lp.leftMargin = Util.parseSize320(style.x);
		lp.topMargin = Util.parseSize320(style.y);
		// Text width is reduced by twice the card horizontal spacing, matching the narrowed card.
		lp.width = Util.parseSize320(style.width - mModuleData.getCard_horizontal_space() * 2);
		lp.height = Util.parseSize320(style.height);
		tv.setLayoutParams(lp);
		// leading is extra spacing added between lines, with the line-height multiplier left at 1.
		tv.setLineSpacing(style.leading, 1f);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.fontSize);
		tv.setMaxLines(style.numberOfLines);
		tv.setEllipsize(TruncateAt.END);
		tv.setTextColor(Util.parseColor(style.textColor));
		// Only codes 1 to 4 set gravity; any other value leaves the view's current gravity.
		switch (style.gravity) {
		case 1:
			//top-left
			tv.setGravity(Gravity.TOP|Gravity.LEFT);
			
			break;
		case 2:
			//left-center
			tv.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			
			break;
		case 3:
			//bottom-left
			tv.setGravity(Gravity.BOTTOM|Gravity.LEFT);
			
			break;
		case 4:
			//center
			tv.setGravity(Gravity.CENTER);
			
			break;
		default:
			break;
		}
		// Codes 1 to 3 map to parent top, vertical centre and parent bottom. Other values add no
		// rule.
		if(style.layoutAlign>0){
			switch (style.layoutAlign) {
			case 1:
				//top
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				
				break;
			case 2:
				//center-vertical
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				
				break;
			case 3:
				//bottom
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				
				break;
			}
		}
		if(!Util.isEmpty(style.backgroundColor)){
			tv.setBackgroundColor(Util.parseColor(style.backgroundColor));
			MLog.log("alpha:%0",(255*style.alpha));
			// alpha is a 0 to 1 fraction scaled to 0 to 255, so 0.5 gives 127. A value of -1 or
			// less leaves the background opaque.
			if(style.alpha>-1){
				tv.getBackground().setAlpha((int)(255*style.alpha));
			}
		}
	}

	@Override
	public void setData(int position, Object data) {
		super.setData(position, data);
		// Title and brief are filled only when init made them visible.
		if(tv_title.getVisibility()==View.VISIBLE){
			tv_title.setText(mMapping.getTitle(data));
		}
		
		if(tv_brief.getVisibility()==View.VISIBLE){
			tv_brief.setText(mMapping.getBrief(data));
		}
		
			if(!TextUtils.isEmpty(mMapping.getOutlink(data))){
				// The phone mark is only ever shown here, never hidden.
				if (mMapping.getOutlink(data).startsWith("tel:")) {
					if(iv_tel_mark != null)
						iv_tel_mark.setVisibility(View.VISIBLE);
				}
			}
		
			if (pic_layout.getVisibility() == View.VISIBLE) {
				
				ImageData imageData = mMapping.getImg(data);
				
				if(imageData!=null){
					// With no configured height, the height follows the image ratio. Example:
					// pic_width 300 and an image of 600x400 give 300*400/600 = 200, applied to the
					// container, the card and the picture. A missing width or height is replaced
					// by pic_width, so an image missing both becomes square. This overwrites the
					// fields of the mapped ImageData.
					if(pic_height==0){
						//height未设定时按图片宽高比计算高度，图片宽或高缺失时以pic_width代替
						if(imageData.width==0){
							imageData.width = pic_width;
						}
						if(imageData.height==0){
							imageData.height = pic_width;
						}
						int height =(int)(pic_width*imageData.height/imageData.width);
	
						LayoutParams lp_pic_layout = (LayoutParams) pic_layout.getLayoutParams();
						lp_pic_layout.height = height;
						pic_layout.setLayoutParams(lp_pic_layout);
						LayoutParams lp = (LayoutParams) item_layout.getLayoutParams();
						lp.height = height;
						item_layout.setLayoutParams(lp);
						
						LayoutParams lp_pic = (LayoutParams) iv_pic.getLayoutParams();
						lp_pic.height = height;
						iv_pic.setLayoutParams(lp_pic);
					}
					// pic_height may still be 0 here, so the URL is built with height 0 even after
					// the layout height was derived.
					String picUrl = Util.getImageUrlByWidthHeight(imageData.url, pic_width, pic_height);
					loader.displayImage(picUrl, iv_pic, options, mAfd);
				}else{
					// An empty URL makes the loader show the default image from options.
					loader.displayImage("", iv_pic, options, mAfd);//显示默认图
				}
			}
			
			// Children are matched to slots by index. A slot with no matching child keeps whatever
			// it displayed before.
			List<ImageData> imgs = mMapping.getChilds(data);
			if(imgs!=null){
				if(iv_pic_1.getVisibility()==View.VISIBLE&&imgs.size()>0){
					ImageData imageData = imgs.get(0);
					String picUrl = Util.getImageUrlByWidthHeight(imageData.url, pic_1_width, pic_1_height);
					loader.displayImage(picUrl, iv_pic_1, options, mAfd);
				}
				if(iv_pic_2.getVisibility()==View.VISIBLE&&imgs.size()>1){
					ImageData imageData = imgs.get(1);
					String picUrl = Util.getImageUrlByWidthHeight(imageData.url, pic_2_width, pic_2_height);
					loader.displayImage(picUrl, iv_pic_2, options, mAfd);
				}
				if(iv_pic_3.getVisibility()==View.VISIBLE&&imgs.size()>2){
					ImageData imageData = imgs.get(2);
					String picUrl = Util.getImageUrlByWidthHeight(imageData.url, pic_3_width, pic_3_height);
					loader.displayImage(picUrl, iv_pic_3, options, mAfd);
				}
			}
			if(!isSildlist){
				// The play icon appears only when it is enabled in the style and the module id
				// starts with "vod"; otherwise it is hidden so a reused view does not keep it.
				if (mStyle != null && viewList.contains("playInIndexPic") && mMapping.getModuleid(data).startsWith("vod")) {
					iv_play.setVisibility(View.VISIBLE);
				} else {
					iv_play.setVisibility(View.GONE);
				}
				if(mStyle!=null&& viewList.contains("typeInIndexPic")) {
					setDataType();
				}
			}else{
				setDataType();
			}
	}
}
