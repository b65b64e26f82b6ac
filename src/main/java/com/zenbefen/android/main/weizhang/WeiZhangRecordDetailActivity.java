/*
 * Shows one record passed in by intent: its time, area, amount, points, handled status,
 * description and an optional picture. onCreate reads the record, builds the image-loading options
 * and sets up the action bar, then fills the views in setDate, which runs last because it needs
 * both the record and the options. Tapping the picture opens a full-screen viewer with all of the
 * record's picture URLs.
 */
package com.zenbefen.android.main.weizhang;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.WeiZhangRecodBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.pub_module.ImageViewerActivity2;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class WeiZhangRecordDetailActivity extends BaseSimpleActivity {
	
	public static final String RecordDetail = "RecordDetail";
	private TextView mTime,mPlace,mMoney,mFen,mStatus,mDetail;
	private ImageView mImg;
	private DisplayImageOptions mOptions;
	private WeiZhangRecodBean.WeiZhangRecodDetailBean mBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weizhang_detaillayout);
		// The record arrives under the RecordDetail key and may be null; every view fill in
		// setDate checks for that first.
		mBean = (WeiZhangRecodBean.WeiZhangRecodDetailBean) getIntent().getSerializableExtra(RecordDetail);
		// All three placeholder cases use the same drawable, and RGB_565 decoding takes two bytes
		// per pixel instead of four.
		mOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_logo_loading_400) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.default_logo_loading_400) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.default_logo_loading_400) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
		.imageScaleType(ImageScaleType.EXACTLY) // 设置图片以如何的编码方式显示
		.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
		.build();
		initActionBar();
		initBaseViews();
		setDate();
	}

	protected void initActionBar() {
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle("违章详情");//title 
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA); 
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	};

	@Override
	public void onMenuClick(int mid, View v) {
		// Only id -2 is handled; any other menu id does nothing.
		switch (mid) {
		case -2:
			left2Right();
			break;
		}
	}
	
	private void setDate(){

		mTime = (TextView) findViewById(R.id.weizhangdetail_time);
		mPlace = (TextView) findViewById(R.id.weizhangdetail_area);
		mMoney = (TextView) findViewById(R.id.weizhangdetail_money);
		mFen = (TextView) findViewById(R.id.weizhangdetail_fen);
		mStatus = (TextView) findViewById(R.id.weizhangdetail_handel);
		mDetail = (TextView) findViewById(R.id.weizhangdetail_detail);
		mImg = (ImageView) findViewById(R.id.weizhangdetail_image);
		
		if(mBean != null){
			// Appending "" turns each value into text, so a null field shows as the word null.
			mTime.setText(mBean.getDate()+"");
			mPlace.setText(mBean.getArea()+"");
			mMoney.setText(mBean.getMoney()+"");
			mFen.setText(mBean.getFen()+"");
			// Only the exact string "1" counts as handled; any other value, including null, shows
			// the unhandled text.
			if("1".equals(mBean.getHandled())){
				mStatus.setText("已处理");
			}else{
				mStatus.setText("未处理");
			}
			mDetail.setText(mBean.getAct()+"");
		}
		// Only the first picture is shown inline; with a null or empty list the image is GONE, so
		// the click handler below cannot be reached.
		if(mBean != null && mBean.getPic()!= null && mBean.getPic().size() > 0){
			mImg.setVisibility(View.VISIBLE);
			loader.displayImage(mBean.getPic().get(0), mImg, mOptions);
		}else{
			mImg.setVisibility(View.GONE);
		}
		mImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The viewer gets every picture URL as a String array under "urls"; without
				// storage a toast is shown instead.
				if(Util.hasStorage()){
					String[] imgUrls = mBean.getPic().toArray(
							new String[mBean.getPic().size()]);
					Intent intent = new Intent(mContext,
							ImageViewerActivity2.class);
					intent.putExtra("urls", imgUrls);
					startActivity(intent);
				}else{
					CustomToast.showToast(mActivity, "未检测到存储卡,无法查看");
				}
			}
		});
	}

}
