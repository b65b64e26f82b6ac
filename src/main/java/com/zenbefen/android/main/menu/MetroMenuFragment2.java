/*
 * Shows a home menu screen: a carousel of slide news fetched over HTTP on top, a swipeable grid of
 * subscribed modules below, and header icons that open the login or user center, settings,
 * favorites and subscription screens. onCreateView inflates the layout once, and init starts the
 * slide request. Each onResume then refreshes the background and avatar and rebuilds the module
 * pages from ConfigureUtils.module_list. The page list pagerViews is shared by the rebuild step,
 * the DataAdapter and the dot indicator, and mPos carries the selected page across rebuilds.
 */
package com.zenbefen.android.main.menu;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseFragment;
import com.zenbefen.android.main.MainMetroActivity2;
import com.zenbefen.android.main.MetroItemView;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.NewsBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.favor.FavoriteActivity;
import com.zenbefen.android.main.setting.SettingForZakerActivity;
import com.zenbefen.android.main.setting.SubscriptionActivity;
import com.zenbefen.android.main.setting.UserCenterActivity;
import com.zenbefen.android.main.setting.UserCenterActivity2;
import com.zenbefen.android.main.setting.UserInfo;
import com.zenbefen.android.main.share.AuthUtils;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.views.RoundImageView;
import com.zenbefen.android.main.views.SlideImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class MetroMenuFragment2 extends BaseFragment{
	
	/**
	 * Inflated once and kept for the fragment's lifetime, so later onCreateView calls return the
	 * same view tree with its listeners and loaded slides.
	 */
	private View metroView;
	
	private ViewPager viewPager;
	private TextView pageIndex;
	
	/**
	 * Modules per grid page; initPagerView fills the slots tagged "0" to "5" whatever this value
	 * is, so a page never shows more than six modules.
	 */
	private int PAGE_SIZE=6;
	
	/**
	 * One inflated page per group of modules; cleared and refilled on every resume, and read by
	 * DataAdapter and the indicator code.
	 */
	private List<View> pagerViews;
	/**
	 * Last selected page, set by the page listener and reapplied after each rebuild.
	 */
	private int mPos;
	
	private View progressBar;
	private View requestFail;
	
	private RelativeLayout pager_topic;
	private SlideImageView slideImageView;
	
	private ImageLoader loader = ImageLoader.getInstance();

	private List<ModuleData> allTags;
	
	private RoundImageView headIcon;
	UserInfo user;
	
	private ImageView bg_view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates and wires listeners; init also fires the slide request, so
		// it runs once rather than on every view recreation.
		if(metroView==null){
			metroView=inflater.inflate(R.layout.main_metro2, null);
			init();
			setListener();
		}		
		// A view can have only one parent, so the cached view is detached from its old container
		// before being returned; otherwise adding it again would throw.
		ViewGroup parent=(ViewGroup) metroView.getParent();
		if(parent!=null){
			parent.removeView(metroView);
		}

		return metroView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so background and avatar reflect the latest configuration and
		// login state.
		bg_view.setBackgroundDrawable(ConfigureUtils.getMetroBg());
		// A null user means nobody is logged in, and the default icon is shown instead of an
		// avatar.
		user = new AuthUtils().getLoginUserInfo(getActivity());
		if(user != null){
			try {
				loader.displayImage(user.getAvatarUrl(), headIcon);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			headIcon.setImageResource(R.drawable.metro_default_icon);
		}
		
		adapterModuleData();
		
	}
	private void setListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Indicator dots are HTML font tags, white for the current page and grey for the
				// others; with a single page the indicator is blanked.
				mPos = position;
				if(pagerViews.size()>1){
					StringBuilder builder = new StringBuilder();
					for (int i = 0; i < pagerViews.size(); i++)
						builder.append("<font color='" + (position == i ? "#FFFFFF"
								: "#cdcdcd") + "'>● </font>");
					pageIndex.setText(Html.fromHtml(builder.toString()));
				}else{
					pageIndex.setText("");
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		metroView.findViewById(R.id.user_center_head_img).setVisibility(ConfigureUtils.isHasUserCenter()?View.VISIBLE:View.GONE);
		metroView.findViewById(R.id.user_center_head_img).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty token sends the user to login; otherwise an empty userTemplateSet picks
				// UserCenterActivity, and a non-empty one picks UserCenterActivity2.
				if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
					getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
				}else{
					if(TextUtils.isEmpty(ConfigureUtils.userTemplateSet)){
						getActivity().startActivity(new Intent(getActivity(), UserCenterActivity.class));
					}else{
						getActivity().startActivity(new Intent(getActivity(), UserCenterActivity2.class));
					}
				}
			}
		});
		metroView.findViewById(R.id.iv_setting).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), SettingForZakerActivity.class));
			}
		});
		metroView.findViewById(R.id.iv_collect).setVisibility(ConfigureUtils.isCanFaver() ? View.VISIBLE : View.GONE);
		metroView.findViewById(R.id.iv_collect).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), FavoriteActivity.class));
			}
		});
		metroView.findViewById(R.id.iv_add).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), SubscriptionActivity.class));
			}
		});
		
	}

	private void init() {
		bg_view = (ImageView)metroView.findViewById(R.id.bg_view);
		requestFail = metroView.findViewById(R.id.requestFail);
		progressBar = metroView.findViewById(R.id.progressBar);
		viewPager = (ViewPager) metroView.findViewById(R.id.pager_menu);
		headIcon=(RoundImageView) metroView.findViewById(R.id.user_center_head_img);
		pageIndex = (TextView) metroView.findViewById(R.id.tv_index);
		pager_topic = (RelativeLayout) metroView.findViewById(R.id.pager_topic);
		pagerViews = new ArrayList<View>();
		
		// Tapping the failure view retries the slide request, showing the progress view while it
		// runs.
		requestFail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestFail.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				initTopic();
			}
		});
		
		initTopic();//初始化轮播图
	}
	
	
	/**
	 * topic
	 */
	private void initTopic()
	{
		// Builds a comma-separated column id list with a trailing comma, e.g. column ids 3 and 7
		// give "3,7,"; an empty module list gives "".
		List<ModuleData> ms = ConfigureUtils.module_list;
		String cid = "";
		for (int i = 0; i < ms.size(); i++) {
			cid = cid + ms.get(i).getColumn_id() +",";	
		}
		
		String url = ConfigureUtils.getApi("publish", "getSlideInfo_url", "")+"&count="+ConfigureUtils.slidePicCount+"&offset=0&c_id="+cid;
		// Asynchronous GET; the callbacks below update the carousel and the progress and failure
		// views.
		fh.get(url,new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t,String url) {
				
				try {
					final ArrayList<NewsBean> newItems = JsonUtil.getNewsBeanList(fdb, t);

					// The carousel is sized to full width and 40% of the screen height, e.g. a
					// height of 1280 gives 512 pixels.
					if(newItems .size()>0){
						slideImageView = new SlideImageView(getActivity(),null);
						slideImageView.setSize(Variable.WIDTH, (int)(Variable.HEIGHT*0.4));
						slideImageView.setLayoutId(R.layout.main_metro2_topic);
						pager_topic.setVisibility(View.VISIBLE);
						// Old children are removed first so a retry replaces the carousel instead
						// of stacking a second one.
						pager_topic.removeAllViews();
						pager_topic.addView(slideImageView);
						slideImageView.setImageSelectedCallback(new SlideImageView.ImageSelectedCallback() {
							// Updates the caption for the slide being shown, e.g. the third of
							// five slides shows "3/5" with that item's title and brief.
							@Override
							public void imageSelected(int posCur, int posNext,View holder) {
								((TextView)holder.findViewById(R.id.index)).setText((posNext+1) + "/" + newItems.size());
								((TextView)holder.findViewById(R.id.title)).setText(newItems.get(posNext).getTitle());
								((TextView)holder.findViewById(R.id.brief)).setText(newItems.get(posNext).getBrief());
							}
						});
						slideImageView.setImages(newItems.size(),
								new SlideImageView.LoadImageCallback() {
								@Override
								public void loadImage(final int pos, ImageView imageView) {
									// Items without an image skip loading but still get a click
									// handler.
									if(newItems.get(pos).getImg()!=null){
										String url=Util.getImageUrlByWidthHeight(newItems.get(pos).getImg().url,Variable.WIDTH,(int) (Variable.HEIGHT*0.4));
										loader.displayImage(url,imageView);
									}
									imageView.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											NewsBean bean=newItems.get(pos);
											// Vote items open by their content_fromid; all other
											// modules open by their own id.
											String conId="vote".equals(bean.getModule_id())?bean.getContent_fromid():bean.getId();
											ConfigureUtils.gotoDetail(mContext,conId,bean.getTitle(),
													bean.getModule_id(),bean.getOutlink());
										}
									});
								}

						});
					}else{
						// INVISIBLE rather than GONE keeps the carousel's space in the layout when
						// there are no slides.
						pager_topic.setVisibility(View.INVISIBLE);	
					}
					
				} catch (Exception e) {
					// A parse exception is swallowed here, and the finally block still hides both
					// the progress view and the failure view.
					return ;
				}finally
				{
					requestFail.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
				}
				
		
				
			}
			
			@Override 
			public void onFailure(Throwable t,String strMsg,String url)  
			{ 
				// Shows the error message and reveals the failure view so the user can tap to
				// retry.
				ValidateHelper.showFailureError(getActivity(), strMsg);
				requestFail.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}
		});
	}


	private void adapterModuleData() {
		// Only modules flagged as subscribed go into the grid.
		allTags = new ArrayList<ModuleData>();
		List<ModuleData> ms = ConfigureUtils.module_list;
		for (int i = 0; i < ms.size(); i++) {
			if(ms.get(i).isIs_sub()){
				allTags.add(ms.get(i));
			}
		}

		pagerViews.clear();
		// The page count is the ceiling of tags divided by PAGE_SIZE, e.g. 13 tags give 13/6 = 2
		// plus 1 for the remainder, so 3 pages; 12 tags give exactly 2.
		for (int i = 0; i < allTags.size() / PAGE_SIZE+(allTags.size()%PAGE_SIZE==0?0:1); i++) {
			View pagerView = getActivity().getLayoutInflater().inflate(R.layout.main_metro_item2, null);
			// A 10 dp padding is converted to pixels with the screen density.
			int p = (int) (10 * Variable.DESITY);
			pagerView.setPadding(p, p, p, p);
			// The last page is clamped to the list size, e.g. page index 2 of 13 tags takes
			// subList(12, 13).
			int end = ((i + 1) * PAGE_SIZE)>allTags.size()?allTags.size():((i+1)*PAGE_SIZE);
			List<ModuleData> tTags = allTags.subList(i * PAGE_SIZE, end);
			initPagerView(pagerView, tTags);
			pagerViews.add(pagerView);
		}
		// A fresh adapter is set on every rebuild so the pager picks up the new page list.
		viewPager.setAdapter(new DataAdapter());
		//如果position大于Pager的个数，取第一个
		if(mPos>(allTags.size()/PAGE_SIZE+(allTags.size()%PAGE_SIZE==0?0:1))){
			mPos=0;
		}
		// With one page or none the builder stays empty, which clears the indicator.
		StringBuilder builder = new StringBuilder();
		if(pagerViews.size()>1){
			for (int i = 0; i < pagerViews.size(); i++)
				builder.append("<font color='" + (mPos == i ? "#FFFFFF" : "#cdcdcd")
						+ "'>● </font>");
		}
		pageIndex.setText(Html.fromHtml(builder.toString()));
		// setCurrentItem runs only when at least one page exists.
		if((allTags.size()/PAGE_SIZE+(allTags.size()%PAGE_SIZE==0?0:1))>0){
			viewPager.setCurrentItem(mPos);
		}
	}

	private void initPagerView(View pagerView, List<ModuleData> tTags) {

		// Walks all six slots of the page layout; slots past the end of tTags are resized but
		// otherwise left as the layout defines them.
		for (int i = 0; i < 6; i++) {
			MetroItemView v = (MetroItemView) pagerView.findViewWithTag(i+"");
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();			
			//设置图标比列
			lp.width = Util.parseSize320(ConfigureUtils.menuSize);
			lp.height=lp.width;
			v.setLayoutParams(lp);
			
			if (i < tTags.size()) {
				v.setData(tTags.get(i));
				ImageView iocn = v.getModualIcon();
				TextView txt = v.getModualName();
				// The click reads the module stored in the slot and logs an analytics event named
				// after its English name. It then asks the host activity to open the module, so
				// the host must be a MainMetroActivity2.
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ModuleData bean = ((MetroItemView) v).getData();
						MobclickAgent.onEvent(mContext, bean.getEnglish_name());
						((MainMetroActivity2) getActivity()).gotoChild(bean);
					}
				});//点击事件
				
				v.setVisibility(View.VISIBLE);
				v.getModualIcon().setImageDrawable(ConfigureUtils.getModuleIconSelector(tTags.get(i).getModule_id()));
				v.getModualName().setText(tTags.get(i).getName());
				LinearLayout.LayoutParams lp_iocn = (LinearLayout.LayoutParams) iocn.getLayoutParams();
				lp_iocn.width = Util.parseSize320(ConfigureUtils.menuIconSize);
				lp_iocn.height=lp_iocn.width;
				iocn.setLayoutParams(lp_iocn);
				
				// The pressed state is listed first because ColorStateList uses the first matching
				// entry; the negated attribute matches the not-pressed state.
				int colors[][] = new int[][] { 
						 new int[] { android.R.attr.state_pressed }, 
				         new int[] { -android.R.attr.state_pressed }  
				       }; 
				int color[] = new int[] { ConfigureUtils.menuTextPressColor,
										  ConfigureUtils.menuTextNormalColor };
				
				ColorStateList colorStateList = new ColorStateList(colors, color);
				txt.setTextColor(colorStateList);
				txt.setTextSize(ConfigureUtils.menuTextSize);
				
			}
		}
	}

	/**
	 * Serves pages straight from pagerViews; each page view is also the key object, so
	 * isViewFromObject compares identity.
	 */
	private class DataAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pagerViews.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The position is checked because pagerViews may have been rebuilt with fewer pages
			// before the pager destroys an old item.
			if (pagerViews.size() > position)
				container.removeView(pagerViews.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			// The default implementation reports positions as unchanged, so existing pages are not
			// recreated when the data changes.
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

	@Override
	public void showToast(String msg) {
		// Routes the base fragment's toasts through CustomToast with the short duration.
		CustomToast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	} 

}
