/*
 * Builds the home menu: a grid of module tiles under a header bar, with a slide carousel of news
 * items above it. On the first onCreateView the layout is inflated once. The grid is filled from
 * the module config cached in the local database, then refreshed from the server. Each successful
 * source runs init, which rebuilds the static ConfigureUtils.module_list, sets up the header and
 * grid, and starts the carousel request. The adapter, the grid click handler and initTopic all
 * read that shared list, so they reflect whichever init ran last.
 */
package com.zenbefen.android.main.menu;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.MainGridActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBAppBean;
import com.zenbefen.android.main.bean.ModuleBean;
import com.zenbefen.android.main.bean.NewsBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.MyGridView;
import com.zenbefen.android.main.setting.SettingForTabActivity;
import com.zenbefen.android.main.setting.SettingForZakerActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.views.SlideImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class MenuGridFragment extends BaseSimpleFragment {

	
	/**
	 * Kept across onCreateView calls, so the inflated view and its state survive when the
	 * fragment's view is recreated.
	 */
	private View menuView,progressBar,requestFail;
	
	private RelativeLayout layout_header;
	private ImageView iv_right;
	private ImageView header_left;
	private ImageView header_center;
	private RelativeLayout pager_topic;
	private SlideImageView slideImageView;
	private ScrollView scroll;
	/**
	 * Set in init to 0.56 of the screen width, and used both for the carousel container and for
	 * the requested image size.
	 */
	private int slideHeight;
	
	private MyGridView gridView;
	/**
	 * Becomes false only when the cached row parses into at least one module.
	 */
	private boolean mDBIsNull = true;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflating and loading happen only the first time; later calls reuse the same view and
		// skip both requests.
		if(menuView == null){			
			menuView = inflater.inflate(R.layout.main_grid, null);
			
			// The database is read before the network request, so cached modules can appear at
			// once; a successful response then runs init again with fresh data.
			getAppDataFromDB();
			getAppData();
		}
		
		// A view can have only one parent, so the cached view is detached from its old container
		// before it is returned for the new one.
		ViewGroup parent = (ViewGroup) menuView.getParent();
	    if (parent != null) {
	    	parent.removeView(menuView);
	    }
		
		return menuView;
	}
	
	
	private void getAppDataFromDB() {
		
		// Only the first stored row is used; the stored config is read back here on later starts.
		List<DBAppBean> appDatas = fdb.findAll(DBAppBean.class);
		if(appDatas!=null && appDatas.size() > 0){
			DBAppBean bean = appDatas.get(0);
			if(bean != null){
				String data = bean.getData();
				if(!TextUtils.isEmpty(data) ){
					List<ModuleBean> list =ConfigureUtils.parseModule(bean.getData());
					// An empty or unparsable cache leaves the screen uninitialised until the
					// network response arrives.
					if(list != null && list.size() > 0){
						mDBIsNull = false;
						init(list);
						setListener();
					}					
				}				
			}
		}
	}

    /**
            * 获取首页导航接口数据
            */
    private void getAppData(){
            // The request carries the app version code and name, the debug flag, and the saved
            // AD_IMG preference, which defaults to an empty string.
            String url=ConfigureUtils.app+"&version_code="+Util.getVersionCode(mContext)+"&version="+Util.getVersionName(mContext)+"&debug="+Util.getDebug()+"&adimg="+mSharedPreferenceService.get("AD_IMG", "");
            fh.get(url, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t,String url) {
            
            		// An empty response is ignored, so the grid built from the cache stays in
            		// place.
            		if(!Util.isEmpty(t)){
            			DBAppBean dbAppBean = new DBAppBean();
            			dbAppBean.setData(t);
            			dbAppBean.setUrl(url);
            			// The raw response is stored before it is parsed, so getAppDataFromDB can
            			// rebuild the grid on a later start without network.
            			fdb.deleteByWhere(DBAppBean.class, null);
                    	fdb.save(dbAppBean);
                    	List<ModuleBean> list =ConfigureUtils.parseModule(t);
                    	init(list);
            			setListener();
            		}
            }

            @Override
            public void onFailure(Throwable t, String strMsg, String url) {
        		// The toast tells a missing connection apart from a failed request.
        		if(!Util.isConnected()){
        			showToast(R.string.no_connection);
                }else{
                	showToast(R.string.error_connection);
                }
            }
    });
    }

	
	private void setListener() {
		// Must run after init, because iv_right is only looked up there.
		iv_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same user-center flag also picks the icon for this button in init.
				if(ConfigureUtils.isHasUserCenter()){
					startActivity(new Intent(mActivity,SettingForTabActivity.class));
				}else{
					startActivity(new Intent(mActivity,SettingForZakerActivity.class));
				}
				
			}
		});
		
	}
	
	private void init(List<ModuleBean> list) {
		// A fresh list is created on every call, so running init a second time, from the cache and
		// then the network, does not duplicate tiles.
		ConfigureUtils.module_list = new ArrayList<ModuleData>();
    	for(ModuleBean bean : list){
    		// Modules already known in module_datas are reused and get the server's icon, plus its
    		// outlink when type is "2". Unknown modules are added only when type is "2", built
    		// from the bean's own fields. For example, known A, unknown type-2 B and unknown
    		// type-1 C give a list of [A, B], and C is dropped.
    		if(ConfigureUtils.module_datas.get(bean.getModule_id()) == null){
    			if(bean.getType().equals("2")){
    				ModuleData m = new ModuleData();
    				m.setModule_id(bean.getModule_id());//ID
    				m.setWebUrl(bean.getOutlink());//link
    				m.setName(bean.getTitle());//标题
    				m.setIcon(bean.getIcon());//图片

    				ConfigureUtils.module_list.add(m);
    			}
    			
    		}else{
    			if(bean.getType().equals("2")){
    				ConfigureUtils.module_datas.get(bean.getModule_id()).setWebUrl(bean.getOutlink());
    			}
    			ConfigureUtils.module_datas.get(bean.getModule_id()).setIcon(bean.getIcon());
    			ConfigureUtils.module_list.add(ConfigureUtils.module_datas.get(bean.getModule_id()));
    		}
    		
    	}
		requestFail = menuView.findViewById(R.id.requestFail);
		progressBar = menuView.findViewById(R.id.progressBar);
		layout_header = (RelativeLayout) menuView.findViewById(R.id.layout_header);
		iv_right = (ImageView) menuView.findViewById(R.id.iv_right);
		
		header_left = (ImageView) menuView.findViewById(R.id.header_left);
		header_center = (ImageView) menuView.findViewById(R.id.header_center);
		
		
		// Width is 35 dp scaled by navigate_magin_percent; a height of -1 is MATCH_PARENT. With a
		// factor of 2 the logo is twice the 35 dp base.
		RelativeLayout.LayoutParams left_params = new RelativeLayout.LayoutParams(Util.toDip(35)*ConfigureUtils.navigate_magin_percent, -1);
		left_params.topMargin = Util.toDip(5);
		left_params.bottomMargin = Util.toDip(5);
		header_left.setLayoutParams(left_params);
		
		RelativeLayout.LayoutParams center_params = new RelativeLayout.LayoutParams(Util.toDip(35)*ConfigureUtils.navigate_magin_percent, -1);
		center_params.topMargin = Util.toDip(5);
		center_params.bottomMargin = Util.toDip(5);
		center_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		header_center.setLayoutParams(center_params);
		
		// Only the value "center" puts the logo in the middle; any other value shows it at the
		// left and hides the centered one.
		if(ConfigureUtils.navigate_magin_left.equals("center")){
			header_center.setImageResource(R.drawable.daohanglogo);
			header_left.setVisibility(View.GONE);
		}else{
			header_left.setImageResource(R.drawable.daohanglogo);
			header_center.setVisibility(View.GONE);
		}
		layout_header.setBackgroundColor(ConfigureUtils.navBarBackground);
		if (ConfigureUtils.isHasUserCenter()){
			iv_right.setBackgroundResource(R.drawable.navbar_icon_info_selector);
		}else {
			iv_right.setBackgroundResource(R.drawable.navbar_icon_settingselector);
		}
		
		
		pager_topic = (RelativeLayout) menuView.findViewById(R.id.pager_topic);
		
		// Retry fetches only the carousel, not the module config.
		requestFail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestFail.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				initTopic();
			}
		});
		
		scroll = (ScrollView) menuView.findViewById(R.id.scroll);
		// For example, a 1080 px wide screen gives 604 px, because 604.8 is truncated.
		slideHeight = (int) (Variable.WIDTH * 0.56);
		gridView = (MyGridView) menuView.findViewById(R.id.gridView);
		
		
		gridView.setNumColumns(ConfigureUtils.lineModuleNums);
		gridView.setAdapter(new DataAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position maps directly onto module_list, the same list whose size the
				// adapter reports.
				ModuleData bean = ConfigureUtils.module_list.get(position);			
				MobclickAgent.onEvent(mContext, bean.getEnglish_name());
				((MainGridActivity)getActivity()).gotoChild(bean);
			}
		});
		
		// The cast requires pager_topic's parent to be a RelativeLayout.
		android.widget.RelativeLayout.LayoutParams lps = (android.widget.RelativeLayout.LayoutParams) pager_topic
				.getLayoutParams();
		lps.height = slideHeight;
		pager_topic.setLayoutParams(lps);
		
		initTopic();
	}
	
	/**
	 * Reads module_list on every call instead of keeping its own copy.
	 */
	private class DataAdapter extends BaseAdapter{

		public int getCount() {
			return ConfigureUtils.module_list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ItemView itemView = null;
			
			// Size, colour and text size are applied only to newly inflated views; recycled views
			// keep them and only get new text and a new icon.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_grid_item, null);
				itemView = new ItemView();
				itemView.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				itemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				
				LinearLayout.LayoutParams lp_iocn = (LinearLayout.LayoutParams) itemView.iv_icon.getLayoutParams();
				// The icon is square, and its side comes from the configured menu icon size.
				lp_iocn.width = Util.parseSize320(ConfigureUtils.menuIconSize);
				lp_iocn.height = lp_iocn.width;
				itemView.iv_icon.setLayoutParams(lp_iocn);
				
				// The first matching state wins: pressed uses the press colour, and every other
				// state uses the normal colour.
				int[][] states = new int[][] {
					    new int[] { android.R.attr.state_pressed}, // pressed
					    new int[] { -android.R.attr.state_pressed},  // not pressed
					};

					int[] color = new int[] {
					    ConfigureUtils.menuTextPressColor,
					    ConfigureUtils.menuTextNormalColor,
					};
					ColorStateList colorStateList = new ColorStateList(states, color);
				itemView.tv_name.setTextColor(colorStateList);	
				itemView.tv_name.setTextSize(ConfigureUtils.menuTextSize);
				
				convertView.setTag(itemView);
			}else{
				itemView = (ItemView) convertView.getTag();
			}
			
			ModuleData moduleData = ConfigureUtils.module_list.get(position);
			itemView.tv_name.setText(moduleData.getName());
			loader.displayImage(moduleData.getIcon(), itemView.iv_icon,ImageOption.def_50);
			
			
			return convertView;
		}
		
	}
	
	private class ItemView {
		public ImageView iv_icon;
		public TextView tv_name;
	}

	protected void initTopic() {

		// Column ids are joined with a trailing comma: ids 3 and 7 give "3,7,", and an empty list
		// gives "".
		List<ModuleData> ms = ConfigureUtils.module_list;
		String cid = "";
		for (int i = 0; i < ms.size(); i++) {
			cid += ms.get(i).getColumn_id() + ",";
		}
		
		String url = null;
		// Always requests from offset 0, with the slide count taken from config.
		url =  ConfigureUtils.getApi("publish", "getSlideInfo_url", "")+ "&count="+ ConfigureUtils.slidePicCount + "&offset=" + 0+"&c_id="+cid;
		
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t,String url) {
				
				try
				{
					final ArrayList<NewsBean> newItems = JsonUtil.getNewsBeanList(fdb,t);
					// With no items the container is made INVISIBLE, so it still keeps its height
					// in the layout.
					if(newItems.size()>0){
						
						// If the fragment is detached, the finally block still hides the progress
						// and retry views before returning.
						if (getActivity() == null) {
							return;
						}
						// Each successful response builds a new carousel and replaces whatever
						// pager_topic held.
						slideImageView = new SlideImageView(getActivity(), null);
						slideImageView.setSize(Variable.WIDTH, slideHeight);
						slideImageView.setLayoutId(R.layout.main_metro2_topic);
						
						pager_topic.setVisibility(View.VISIBLE);
						pager_topic.removeAllViews();
						pager_topic.addView(slideImageView);
						slideImageView
								.setImageSelectedCallback(new SlideImageView.ImageSelectedCallback() {

									// The caption shows a 1-based index, so posNext 0 of 5 items
									// reads "1/5".
									@Override
									public void imageSelected(int posCur,
											int posNext, View holder) {

										((TextView) holder.findViewById(R.id.index))
												.setText((posNext + 1) + "/"
														+ newItems.size());
										((TextView) holder.findViewById(R.id.title))
												.setText(newItems.get(posNext)
														.getTitle());
										((TextView) holder.findViewById(R.id.brief))
												.setText(newItems.get(posNext)
														.getBrief());
									}
								});

						slideImageView.setImages(newItems.size(),
								new SlideImageView.LoadImageCallback() {

									@Override
									public void loadImage(final int pos,
											ImageView imageView) {
										// Items without an image get no load, but still get the
										// click handler; the URL asks for an image sized to the
										// screen width and slideHeight.
										if (newItems.get(pos).getImg() != null) {
											String url = Util.getImageUrlByWidthHeight(newItems.get(pos).getImg().url, Variable.WIDTH, slideHeight);
											loader.displayImage(url, imageView);
										}
										
										imageView.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												NewsBean bean = newItems.get(pos);

												// Vote items open by their content_fromid; all
												// others open by their own id.
												String id = "vote".equals(bean.getModule_id())?bean.getContent_fromid(): bean.getId();
												ConfigureUtils.gotoDetail(mContext,id,bean.getTitle(),bean.getModule_id(),bean.getOutlink());
											}
										});
										
									}
								});
					}else{
						pager_topic.setVisibility(View.INVISIBLE);
					}
				}catch(Exception e)
				{
					// Parse errors are swallowed; the finally block still hides the progress and
					// retry views.
					return;
				}finally{
					requestFail.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				// Shows the error, then reveals the retry view whose click calls initTopic again.
				ValidateHelper.showFailureError(getActivity(),
						strMsg);
				requestFail.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}
		});
	}

}
