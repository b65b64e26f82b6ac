/*
 * Shows one module's news list in a fragment: it reads the module's settings from the fragment
 * arguments, fetches the module's column (tag) list, then pages news items into a list view. Each
 * request first shows any response cached under its URL, then fetches over the network and
 * refreshes that cache on success. Until a content load has finished, onStart schedules loadTab
 * after 500 ms, and loadTab calls listViewLayout.firstLoad. onLoadMore, the DataLoadListener
 * callback registered with the list layout, builds each content URL from the column id and the
 * current item count. The action bar's buttons, title and colours depend on the app template name
 * and on the kind of module.
 */
package com.zenbefen.android.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleBackEvent;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.NewsBean;
import com.zenbefen.android.main.bean.TagBean;
import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.viewstyle.ItemView;
import com.zenbefen.android.main.viewstyle.ViewDataMapping;
import com.zenbefen.android.main.viewstyle.items.CssItem;
import com.zenbefen.android.main.viewstyle.items.ItemSys06;
import com.zenbefen.android.main.viewstyle.items.ItemSys07;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.lib.util.MLog;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class VerticalPagerFragment extends BaseSimpleFragment implements DataLoadListener,ModuleBackEvent{
	/**
	 * Read only in onMenuClick, where the left button opens the weather screen only if this is
	 * non-null and reports itself loaded.
	 */
	WeatherView weather;
	/**
	 * Column tags from the last parsed column response; null until loadTab parses one, and
	 * getTagIds and the failure handler treat null like an empty list.
	 */
	private ArrayList<TagBean> tag_list;
	private RelativeLayout mContentView;
	private ListViewLayout listViewLayout;
	private boolean dataIsInView = false;// 是否数据已经展示，确保刚进入页面时只加载一次数据
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Sent as the count parameter of every content request.
	 */
	private int pageCount = 10;
	/**
	 * Set from the "module" argument in onCreateView; the other methods dereference it without a
	 * null check.
	 */
	private ModuleData moduleData;

	@Override
	protected boolean isBelowActionBar() {
		return false;
	}

	
	@Override
	protected View getContentView(LayoutInflater inflater) {
		mContentView = (RelativeLayout) inflater.inflate(R.layout.main_layout, null);
		// The list background comes from the module, so moduleData must already be set when this
		// runs.
		mContentView.setBackgroundColor(moduleData.getListBackground());
		mContentView.findViewById(R.id.space).setVisibility(View.GONE);
		mRequestLayout=(LinearLayout)mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout=(LinearLayout)mContentView.findViewById(R.id.loading_failure_layout);

		listViewLayout = new ListViewLayout(mContext, null,Util.toDip(45), Util.toDip(50));
		listViewLayout.setListLoadCall(this);
		// Rows are built through this factory; the ui value "canSetHeightPicText" selects
		// ItemSys07 initialised with the activity, and any other value falls back to ItemSys06
		// with the context.
		listViewLayout.setAdapter(new DataListAdapter(new DataListAdapter.ItemViewCallBack() {
            @Override
            public ItemView getItemView() {
                CssItem item;
                if ("canSetHeightPicText".equals(moduleData.getUi())) {
                    ItemSys07 sys = new ItemSys07();
                    item = sys;
                    sys.init(mActivity, mapping, animateFirstListener, fdb, moduleData);
                } else {
                    ItemSys06 sys = new ItemSys06();
                    item = sys;
                    sys.init(mContext, mapping, animateFirstListener, fdb, moduleData);
                }
                return item;
            }

        }));
		listViewLayout.setEmptyText("无相关数据");
		listViewLayout.getListView().setPullLoadEnable(false);
		
		// Inserted at index 0 so the RelativeLayout draws it first, beneath the request and
		// failure layouts from the inflated layout.
		mContentView.addView(listViewLayout, 0);
		setListener();
		return mContentView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Read before calling the superclass so moduleData is available to getContentView and
		// initActionBar.
		moduleData = (ModuleData) getArguments().getSerializable("module");
		return super.onCreateView(inflater, container, savedInstanceState);

	}

	 @Override
	    protected void initActionBar() {
	        // The left action view and the info menu depend on the template name; templates not
	        // listed here get neither.
	        if ("drawer".equals(ConfigureUtils.temp_name)) {
	            actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
	            if (ConfigureUtils.isHasUserCenter()) {
	                actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_info_selector);
	            } else {
	                actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_settingselector);
	            }
	        } else if ("magazine".equals(ConfigureUtils.temp_name) || "aihangzhou".equals(ConfigureUtils.temp_name)) {
	            actionBar.setActionView(R.drawable.back_selector);
	        } else if ("tabbed".equals(ConfigureUtils.temp_name)) {
	            // In the tabbed template, modules opened from the "more" list get only a back
	            // button, while others also get the info or settings menu.
	            if (ConfigureUtils.isMoreModule( moduleData.getModule_id())) {
	                actionBar.setActionView(R.drawable.back_selector);
	            } else {
	                if (ConfigureUtils.isHasUserCenter()) {
	                    actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_info_selector);
	                } else {
	                    actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_settingselector);
	                }
	                if (ConfigureUtils.isAppModule(moduleData.getModule_id())) {
	                    actionBar.setActionView(R.drawable.back_selector);
	                } else {

	                    ImageView img = new ImageView(mActivity);
	                    // The logo's width is 35 dp multiplied by navigate_magin_percent, and its
	                    // height fills the bar.
	                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Util.toDip(35) * ConfigureUtils.navigate_magin_percent, RelativeLayout.LayoutParams.MATCH_PARENT);
	                    img.setLayoutParams(params);
	                    img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));
	                    img.setImageResource(R.drawable.daohanglogo);
	                    actionBar.setActionView(img);
	                }
	            }
	        } else if ("wifisz".equals(ConfigureUtils.temp_name)) {
	            actionBar.setActionView(R.drawable.back_selector);
	        }
	        // With "1", app modules still show a text title, and only the others show the logo
	        // image.
	        if (moduleData.getShouldShowNavLogo().equals("1")) {// 显示logo还是显示模块名称
	            if (ConfigureUtils.isAppModule(moduleData.getModule_id())) {
	                // outFirstNotEmpty chooses the navigation bar title when it is set and
	                // otherwise the module name.
	                actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(), moduleData.getName()));
	            } else {
	                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.toDip(40) * ConfigureUtils.navigate_magin_percent, Util.toDip(40));
	                ImageView img = new ImageView(mContext);
	                img.setLayoutParams(params);
	                img.setImageResource(R.drawable.daohanglogo);
	                actionBar.setTitleView(img);
	            }
	        } else {
	            actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(), moduleData.getName()));
	        }

	        // An empty module colour falls back to the app-wide navigation bar colour.
	        if (TextUtils.isEmpty(moduleData.getNavBarBackground())) {
	            actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
	        } else {
	            actionBar.setBackgroundColor(ConfigureUtils.parseColor(moduleData.getNavBarBackground()));
	        }
	        actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
	        actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	    }

		@Override
		public void onMenuClick(int mid,View v) {
	        switch (mid) {
	            case MENU_INFO:
	                ((HomeEvent) getActivity()).rightClick();
	                break;
	            case -2:// 左侧按钮
	                // Under MainTabActivity, "more" and app modules return home, and the other
	                // modules open the weather screen only when weather is both enabled and
	                // available; under any other main activity the left button always returns
	                // home.
	                if (ConfigureUtils.getMainActivity().equals(MainTabActivity.class)) {
	                    if(ConfigureUtils.isMoreModule(moduleData.getModule_id())||ConfigureUtils.isAppModule(moduleData.getModule_id())){
	                        ((HomeEvent) getActivity()).toHome();
	                    }else{
	                        if (ConfigureUtils.showWeather && ConfigureUtils.isHasWeather()) {
	                            if (weather != null && weather.isLoaded()) {
	                                this.getActivity().startActivity(new Intent(getActivity(), WeatherActivity.class));
	                            }
	                        }
	                    }
	                } else {
	                    ((HomeEvent) getActivity()).toHome();
	                }
	                break;
	            default:
	                break;
	        }
	    }

	@Override
	public void onStart() {
		super.onStart();
		// Once any content load has finished, dataIsInView is true, so returning to this fragment
		// does not fetch the columns again.
		if(!dataIsInView ){
			mRequestLayout.setVisibility(View.VISIBLE);
			mLoadingFailureLayout.setVisibility(View.GONE);
			// The column request starts 500 ms later while the loading layout is showing.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					loadTab();
				}
			}, 500);
		}
		// Registered here and removed in onDestroy, so the view stays in ConfigureUtils' ignore
		// list only while this fragment is alive.
		if(mContentView != null){
			ConfigureUtils.addIngoreView(mContentView);
		}
	}
	protected void setListener() {
		// Tapping the failure layout retries the column request and shows the loading layout
		// again.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadTab();
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);

			}
		});
	}



	@Override
	public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
		final DataListAdapter adapter = xListLayout.getAdapter();

		// A refresh always requests from offset 0, while loading more starts after the rows
		// already shown; with 20 rows, for example, the request carries count=10 and offset=20.
		int offset = 0;
		String params = "";
		if (!isRefresh) {
			offset = adapter.getCount();
		}
		params += "&c_id=" + moduleData.getColumn_id();

		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduleData.getSign(), "content_url", moduleData.getModule_id()) + "&count=" + pageCount + "&offset=" + offset + params;

		// Cached data is shown only on a refresh with an empty list, so that rows already on
		// screen are never replaced by the stale copy.
		if (isRefresh && adapter.getCount() == 0) {
			DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
			if (bean != null) {
				ArrayList<NewsBean> newItems = JsonUtil.getNewsBeanList(fdb, bean.getData());
				adapter.clearData();
				adapter.appendData(newItems);
			}
		}
      fh.get(url, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t, String url) {
                try {
                    // Invalid data returns early, but the finally block still marks the data as
                    // shown.
                    if (!ValidateHelper.isValidData(mActivity, t)) {
                        return;
                    }
                    // Only refresh responses are cached, so the cache under the offset-0 URL holds
                    // the first page that the cached-data check above reads.
                    if (isRefresh) {
                        Util.save(fdb, DBListBean.class, t, url);
                    }
                    ArrayList<NewsBean> newItems = JsonUtil.getNewsBeanList(fdb, t);
                    // An empty page is reported only when loading more; an empty refresh keeps the
                    // existing rows rather than clearing them.
                    if (newItems.size() == 0) {
                        if (!isRefresh) {
                        	CustomToast.showToast(mContext, "没有更多数据");
                        }
                    } else {
                        if (isRefresh) {
                            adapter.clearData();
                        }
                        adapter.appendData(newItems);
                    }

                } catch (Exception e) {
                } finally {

                    // Runs on success, on an early return and on a parse exception, so the loading
                    // state always ends once a response arrives.
                    dataIsInView = true;
                    listViewLayout.showData(true);
                }

            }

            @Override
            public void onFailure(Throwable t, String strMsg, String url) {
                // On a network failure dataIsInView stays false, so the next onStart tries to load
                // again.
                ValidateHelper.showFailureError(mActivity, strMsg);
                listViewLayout.showFailure();
            }
        });
	}

	@Override
	public void back() {

	}

	 private final int MENU_INFO = 1;
	
	 /**
	  * Joins the tag ids with commas, so ids 3 and 7 give "3,7"; a null or empty tag list gives
	  * "".
	  */
	 public String getTagIds() {
		StringBuilder sb= new StringBuilder();
		if(tag_list != null){
			for(int i = 0;i < tag_list.size();i++){
				sb.append(tag_list.get(i).getId()+",");
			}
		}
		// Removes the trailing comma added after the last id.
		if (sb.length()>0) {
			sb.deleteCharAt(sb.length()-1);
		}
		return sb.toString();
	}
	 
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mContentView != null){
			ConfigureUtils.removeIngoreView(mContentView);
		}
	}
	/**
	 * Adapts the list's untyped rows for the item views; every row must be a NewsBean, or the
	 * casts throw.
	 */
	private ViewDataMapping mapping = new ViewDataMapping() {

		@Override
		public ImageData getImg(Object data) {
			return ((NewsBean) data).getImg();
		}

		@Override
		public String getTitle(Object data) {
			return ((NewsBean) data).getTitle();
		}

		@Override
		public String getBrief(Object data) {
			return ((NewsBean) data).getBrief();
		}

		@Override
		public boolean getRead(Object data) {
			return ((NewsBean) data).isRead();
		}

		@Override
		public String getOutlink(Object data) {
			return ((NewsBean) data).getOutlink();
		}

		@Override
		public String getPublish_user(Object data) {
			return ((NewsBean) data).getPublish_user();
		}

		@Override
		public String getSource(Object data) {
			return ((NewsBean) data).getSource();
		}

		@Override
		public String getId(Object data) {
			// Vote items are identified by the id of their source content, not by their own id.
			return "vote".equals(getModuleid(data)) ? ((NewsBean) data).getContent_fromid() : ((NewsBean) data).getId();
		}

		@Override
		public String getModuleid(Object data) {
			return ((NewsBean) data).getModule_id();
		}

		@Override
		public boolean isSlide(Object data) {
			return ((NewsBean) data).isSlide();
		}

		@Override
		public String getPublishTimeAndSource(Object data) {
			// Joins the publish time and the source with two spaces; a source that is null appears
			// as "null".
			return new StringBuilder(String.valueOf(((NewsBean) data).getPublish_time())).append("  ")
					.append(((NewsBean) data).getSource()).toString();
		}

	};
	/**
	 * Fetches the module's column list from the column_url with fid set to the module's column id,
	 * then starts loading the news list.
	 */
	public void loadTab() {

		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduleData.getSign(), "column_url", moduleData.getModule_id()) + "&fid="
				+ moduleData.getColumn_id();

		// A cached column list lets the news list start loading before the network replies; a
		// network success calls firstLoad again.
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (bean != null) {
			try {
				tag_list = JsonUtil.getTagBeanList(bean.getData());
				MLog.log("list:%0",tag_list);
				listViewLayout.firstLoad();
			} catch (Exception e) {
				
			} finally {
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		}

		// The network reply always follows, whether or not a cached copy was found.
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				ValidateHelper.showFailureError(mActivity, strMsg);
				mRequestLayout.setVisibility(View.GONE);
				// The failure layout appears only when no columns are known, neither cached nor
				// fetched; otherwise the news list still loads with the known columns.
				if(tag_list == null||tag_list.size() == 0){
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}else{
					listViewLayout.firstLoad();
				}
				
			}

			@Override
			public void onSuccess(String t, String url) {
				try {

					if (!ValidateHelper.isValidData(mActivity,t)) {
						return;
					}
					Util.save(fdb, DBListBean.class, t, url);
					tag_list = JsonUtil.getTagBeanList(t);
					// With no columns returned, a single tag with the module's own column id is
					// added, and setOpenColumn(false) is set on the module so that the list loads
					// from it.
					if (tag_list.size() == 0) {
						TagBean  def= new TagBean();
						def.setId(moduleData.getColumn_id());
						moduleData.setOpenColumn(false);
						tag_list.add(def);
					}
					if (tag_list == null || tag_list.size() == 0) {
						CustomToast.showToast(mContext, "无栏目数据");
						return;
					}
					listViewLayout.firstLoad();

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.GONE);
				}
			}
		});
	}
	
}
