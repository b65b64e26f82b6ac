/*
 * Shows a swipeable run of guide images whose asset paths come from
 * ConfigureUtils.getGuidePicPath(), then hands over to the configured main activity through
 * go2Main. An empty path list skips straight to main. Otherwise the ViewPager adapter inflates one
 * image page per path. right2Left moves on only from the last page, and goBack moves on when
 * Variable.IS_FIRST_OPEN is set, clearing that flag first. go2Main stores the current version name
 * under "APP_VERSION_NAME" before starting main and finishing this activity.
 */
package com.zenbefen.android.main.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ConfigureUtils;

import java.util.List;

public class GuideActivity extends BaseActivity {

	private ViewPager mViewPager;
	private LayoutInflater mInflater;
	private List<String> guidesPicPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		mInflater=getLayoutInflater();
		guidesPicPath = ConfigureUtils.getGuidePicPath();
		// With no guide pictures configured, the pager is never set up and main opens at once.
		if(guidesPicPath.size()==0){
			go2Main();
		}else{
			initView();
			setListener();
		}
	}

	private void initView(){
		mCanR2L=false;
		mViewPager = (ViewPager)findViewById(R.id.viewpager);
		mViewPager.setAdapter(new GuideViewPagerAdapter());
	}
	
	private void setListener(){}
	
	@Override
	public void left2Right() {}

	@Override
	public void right2Left() {
		// Only the last page (index size-1, e.g. 2 when there are 3 pictures) leads on to main; on
		// earlier pages this does nothing.
		if(mViewPager.getCurrentItem()==guidesPicPath.size()-1){
			go2Main();
		}
	}
	
	@Override
	public void goBack() {
		if( Variable.IS_FIRST_OPEN){
			Variable.IS_FIRST_OPEN = false;
			go2Main();
		}
		// This runs even after go2Main, so on first open both main is started and the base back
		// handling runs.
		super.goBack();
	}
	
	private class GuideViewPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}

		@Override
		public int getCount() {
			return guidesPicPath.size();
		}

		@Override
		public Object instantiateItem(View container, int position){
			View view = mInflater.inflate(R.layout.guide_img, null);
			ImageView imageView = (ImageView)view.findViewById(R.id.guide_pager_img);
			// A failed image load is only logged; the page is still added to the pager, just
			// without a picture.
			try {
				imageView.setImageDrawable(ConfigureUtils.getAssertDrawable(guidesPicPath.get(position)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			((ViewPager) container).addView(view, 0);
			return view;
		}

		@Override
		public boolean isViewFromObject(View collection, Object view) {
			return collection == view;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
			// so all pages are rebuilt.
			return POSITION_NONE;
		}
	}
	
	private void go2Main() {
		// If any step throws, the exception is logged and finish is skipped, so the guide stays
		// open.
		try {
		    mSharedPreferenceService.put("APP_VERSION_NAME", Variable.APP_VERSION_NAME);
			Intent intent = new Intent(this,ConfigureUtils.getMainActivity());
			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
		
}
