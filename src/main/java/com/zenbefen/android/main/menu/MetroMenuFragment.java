/*
 * Builds a paged grid menu of the modules marked as subscribed, with a header avatar and buttons
 * for settings, favorites and subscriptions. onCreateView inflates the layout once and reuses it,
 * while init and setListener look up the views and wire the listeners. Each onResume refreshes the
 * background and avatar, then adapterModuleData filters ConfigureUtils.module_list, cuts it into
 * pages of eight, fills each page with initPagerView and installs a fresh DataAdapter over
 * pagerViews. mPos keeps the selected page across these rebuilds.
 */
package com.zenbefen.android.main.menu;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.MainMetroActivity;
import com.zenbefen.android.main.MetroItemView;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.favor.FavoriteActivity;
import com.zenbefen.android.main.setting.SettingForZakerActivity;
import com.zenbefen.android.main.setting.SubscriptionActivity;
import com.zenbefen.android.main.setting.UserCenterActivity;
import com.zenbefen.android.main.setting.UserCenterActivity2;
import com.zenbefen.android.main.setting.UserInfo;
import com.zenbefen.android.main.share.AuthUtils;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MetroMenuFragment extends  Fragment {

	/**
	 * Pages are cut at this size, while initPagerView always looks up eight tagged cells per page.
	 */
	private int PAGE_SIZE = 8;
	private ImageLoader loader= ImageLoader.getInstance();
	private View metroView;
	private List<ModuleData> allTags;
	private int LEFT_MIN_SPACE= 15;
	private int RIGHT_MIN_SPACE= 70;
	private int TB_MARGIN=40;
	private int CELL_SPACE=3;
	
	int right_width;
	int left_width; 
	private RoundImageView headIcon;
	UserInfo user;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The view is inflated only for the first call, so init and setListener run once per
		// fragment instance even when the view is recreated.
		if(metroView==null){
			metroView =  inflater.inflate(R.layout.main_metro, null);
			init();
			setListener();
		}
		// A reused view may still be attached to the previous container, and adding a view that
		// already has a parent throws IllegalStateException.
		ViewGroup parent = (ViewGroup) metroView.getParent();
		if(parent!=null){
			parent.removeView(metroView);
		}
		
		return metroView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		metroView.setBackgroundDrawable(ConfigureUtils.getMetroBg());
		
		AuthUtils auth = new AuthUtils();
		// A null result means no logged-in user, so the default icon is shown instead of the
		// avatar.
		user = auth.getLoginUserInfo(getActivity());
		if(user!=null){
			try {
				loader.displayImage(user.getAvatarUrl(), headIcon);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			headIcon.setImageResource(R.drawable.metro_default_icon);
		}
		// The pages are rebuilt on every resume, so changes to the subscribed set made in other
		// screens show up on return.
		adapterModuleData();
	}
	
	private void setListener(){
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mPos = position;
				// The counter is 1-based, so the second of three pages reads "2/3".
				pageIndex.setText((position + 1) + "/" + pagerViews.size());
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		metroView.findViewById(R.id.user_center_head_img).setVisibility(
				ConfigureUtils.isHasUserCenter()?0:8);
		
		metroView.findViewById(R.id.user_center_head_img).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// An empty token opens the login screen. Otherwise userTemplateSet chooses between
				// the two user center screens.
				if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
					getActivity().startActivity(new Intent(getActivity(),
							LoginActivity.class));
				}else {
					if(TextUtils.isEmpty(ConfigureUtils.userTemplateSet)) {
						getActivity().startActivity(new Intent(getActivity(),UserCenterActivity.class));
					}else {
						getActivity().startActivity(new Intent(getActivity(),UserCenterActivity2.class));
					}
				}
			}
		});
		
		metroView.findViewById(R.id.iv_setting).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(),
						SettingForZakerActivity.class));
			}
		});
		
		//收藏
		metroView.findViewById(R.id.iv_collect).setVisibility(ConfigureUtils.isCanFaver()?View.VISIBLE:View.GONE);
		
		metroView.findViewById(R.id.iv_collect).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(),
						FavoriteActivity.class));
			}
		});
		metroView.findViewById(R.id.iv_add).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(),SubscriptionActivity.class));
			}
		});
	}
	
   /**
    * Converts by the screen density and truncates, so 15 at density 2.0 gives 30.
    */
   private static  int getDIP(int value){
		return (int)(value*Variable.DESITY);
	}
	private void init() {
		viewPager = (ViewPager) metroView.findViewById(R.id.viewpager);
		metroView.findViewById(com.dingdone.lib.R.id.right);
		pageIndex = (TextView) metroView.findViewById(R.id.pageIndex);
		headIcon =  (RoundImageView) metroView.findViewById(R.id.user_center_head_img);
		pagerViews = new ArrayList<View>();
		int Cell_Size=Util.toDip(ConfigureUtils.menuSize);
        // This is the screen width minus two cells and the left spacing.
        right_width=Variable.WIDTH-Cell_Size*2-getDIP(LEFT_MIN_SPACE);
        left_width= getDIP(LEFT_MIN_SPACE+CELL_SPACE);
	}

	private ViewPager viewPager;
	private TextView pageIndex;
	private List<View> pagerViews;
	private int mPos;
	private void adapterModuleData() {
		allTags = new ArrayList<ModuleData>();
		List<ModuleData> ms = ConfigureUtils.module_list;
		for (int i = 0; i < ms.size(); i++) {
			// Only modules whose isIs_sub flag is true become menu cells.
			if (ms.get(i).isIs_sub()){
				allTags.add(ms.get(i));
			}
		}
		pagerViews.clear();
		// Ceiling division: 17 modules give 2 + 1 = 3 pages, 16 give 2 and none give 0.
		int pageCount = allTags.size() / PAGE_SIZE
				+ (allTags.size() % PAGE_SIZE == 0 ? 0 : 1);
		for (int i = 0; i < pageCount; i++) {
			View pagerView = getActivity().getLayoutInflater().inflate(
					R.layout.main_metro_item, null);
			// The last page's end is clamped, so with 17 modules the third page takes indices 16
			// to 17, which is a single item.
			int end = (i + 1) * PAGE_SIZE > allTags.size() ? allTags.size()
					: (i + 1) * PAGE_SIZE;

			// subList is a view over allTags. It is used only while this page is filled, and
			// allTags is replaced by a new list on the next rebuild.
			List<ModuleData> tTags = allTags.subList(PAGE_SIZE * i, end);
			initPagerView(pagerView, tTags);
			pagerViews.add(pagerView);
		}
		// A new adapter makes the ViewPager drop its old pages and instantiate the newly built
		// ones.
		viewPager.setAdapter(new DataAdapter());
		// After unsubscribing, the old page may be gone. For example, mPos 2 with 2 pages falls
		// back to 0.
		if (mPos>= pageCount) {
			mPos= 0;
		}
		// only select a page when there is at least one
		if(pageCount>0){
			viewPager.setCurrentItem(mPos);
		}
	}

	private void initPagerView(View pagerView, List<ModuleData> tTags) {
		// Cells past the end of tTags are only resized. They get no data, click listener or
		// visibility change here.
		for (int i = 0; i < 8; i++) {

			final MetroItemView v = (MetroItemView) pagerView.findViewWithTag(i+"");
			RelativeLayout.LayoutParams lp=(android.widget.RelativeLayout.LayoutParams) v.getLayoutParams();
			lp.width= Util.parseSize320(ConfigureUtils.menuSize);
			// The height copies the width, so every cell is square.
			lp.height=lp.width;
			v.setLayoutParams(lp);
			if (i < tTags.size()) {
				v.setData(tTags.get(i));
				ImageView iocn=v.getModualIcon();
				TextView txt= v.getModualName();
				v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The module is read from the clicked view's own data, not from the loop
						// variables.
						ModuleData bean = ((MetroItemView)v).getData();
						// The module's English name serves as the analytics event id.
						MobclickAgent.onEvent(getActivity(), bean.getEnglish_name());
						((MainMetroActivity)getActivity()).gotoChild(bean);
					}
				});
				v.setVisibility(View.VISIBLE);
				v.getModualIcon().setImageDrawable(ConfigureUtils.getModuleIconSelector(
						tTags.get(i).getModule_id()));
				v.getModualName().setText(tTags.get(i).getName());
				LinearLayout.LayoutParams lp_iocn=(android.widget.LinearLayout.LayoutParams) iocn.getLayoutParams();
				lp_iocn.width=Util.parseSize320(ConfigureUtils.menuIconSize);
				lp_iocn.height=lp_iocn.width;
				iocn.setLayoutParams(lp_iocn);
				// A ColorStateList uses the first matching state, so the text shows the press
				// color while pressed and the normal color otherwise.
				int[][] states = new int[][] {
						new int[] { android.R.attr.state_pressed },
						new int[] { -android.R.attr.state_pressed }
				};
				int[] colors = new int[] { ConfigureUtils.menuTextPressColor,
						ConfigureUtils.menuTextNormalColor
						};
				ColorStateList colorStateList = new ColorStateList(states, colors);
				txt.setTextColor(colorStateList);
				txt.setTextSize(ConfigureUtils.menuTextSize);
			}
			
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Pages are built ahead of time in pagerViews. The adapter only attaches and detaches those
	 * views, and each view is its own page key.
	 */
	private class DataAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pagerViews.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// pagerViews may have been rebuilt shorter before the pager destroys old positions, so
			// out-of-range positions are skipped.
			if (pagerViews.size() > position) {
				container.removeView(pagerViews.get(position));
			}
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pagerViews.get(position));
			return pagerViews.get(position);
		}
	}

}
