/*
 * Shows a tabbed pager of data lists with one list per tab. Each list is a waterfall grid when the
 * theme has more than one column and a single column otherwise, and it is kept and reused across
 * calls to show. The setters store the tabs, load listener, mapping and module data that show and
 * the inner adapter read later, so they have to be called before show. Rows are built from the CSS
 * style that matches each item's cssid. When the theme enables a slider, the slide items at the
 * head of a list's first page move out of the data into a header image slider. Selecting a page
 * loads that tab's list after half a second.
 */
package com.zenbefen.android.main.viewstyle;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.SlideImageView;
import com.zenbefen.android.main.views.css.CssStyle;
import com.zenbefen.android.main.views.css.ThemeStyle;
import com.zenbefen.android.main.viewstyle.items.CssItem;
import com.zenbefen.android.main.viewstyle.items.MultiItem;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.zenbefen.android.main.xlistview.WaterFallViewLayout;
import com.lib.util.MLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelin.pager.SimplePagerView;
import com.obdelin.pager.TabData;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class MultipleDataList extends SimplePagerView implements BaseDataList{
	private ViewDataMapping mapping;
	private ModuleData datas;
	private List<TabData> tabs;
	private ImageLoader loader=ImageLoader.getInstance();
	private AnimateFirstDisplayListener afd = new AnimateFirstDisplayListener();
	private ThemeStyle theme;
	/**
	 * Above zero, appendData moves slide items into the header. show sets it to 5 whenever it
	 * builds a list for a theme with a slider, replacing any value from setHeaderPagerSize.
	 */
	private int headerPagerSize=0;
	private DataLoadListener	dataLoadListener;
	/**
	 * cssids in the order rows first met them; getView and getItemViewType both add to it.
	 */
	private List<String>	styleNames=new ArrayList<String>();
	/**
	 * With 10 types, the first ten distinct cssids get indexes 0 to 9 and the eleventh gets index
	 * 10, which is past the reported count.
	 */
	private static int MAX_ITEM_COUNT=10;
	private FinalDb fdb;
	/**
	 * Lists by tab index, kept across show calls so a tab keeps its list and what it has loaded;
	 * show only ever adds to it.
	 */
	private List<DataListView> dataViews = new ArrayList<DataListView>();
	private Context mContext;
	/**
	 * Space above each list: Util.toDip(45) for the tab bar, plus Util.toDip(35) when the column
	 * bar is shown.
	 */
	private int listTopMargin = 0;
	private View staticSlideImageView;
	private String shouldShowSlideTitle;
	
	public MultipleDataList(Context context, ThemeStyle styles, boolean isShowColumn,String showTitle) {
		super(context,R.layout.default_tag_pager_layout);
		this.mContext = context;
		this.theme=styles;
		
		// The tab bar sits at the first 45 only; the extra 35 for the column bar applies just to
		// the lists below it.
		listTopMargin = Util.toDip(45);
		LinearLayout.LayoutParams lpTab = (LinearLayout.LayoutParams)tabLayout.getLayoutParams();
		lpTab.topMargin = listTopMargin;
		tabLayout.setLayoutParams(lpTab);
		
		if(isShowColumn){
			listTopMargin += Util.toDip(35);
		}
		shouldShowSlideTitle=showTitle;
	}
	


	@Override
	public void setDataLoadListener(DataLoadListener	dataLoadListener) {
		this.dataLoadListener=dataLoadListener;
	}

	@Override
	public void setHeaderPagerSize(int headerPagerSize) {
		this.headerPagerSize=headerPagerSize;
	}

	@Override
	public void setMapping(ViewDataMapping mapping,FinalDb fdb) {
		this.fdb=fdb;
		this.mapping=mapping;
	}

	@Override
	public void setModuleData(ModuleData datas) {
		this.datas=datas;
	}

	@Override
	public void setTabs(List<TabData> tabs) {
		this.tabs=tabs;
	}

	@Override
	public void show(boolean isLocal) {
		// With the tab bar off, one placeholder tab replaces whatever setTabs stored, so exactly
		// one list is shown.
		if(isEnableTabBar){
			tabLayout.setVisibility(View.VISIBLE);
		}else {
			tabs =new ArrayList<TabData>();
			tabs.add(new TabData("NO","NO"));
			tabLayout.setVisibility(View.GONE);
		}
		if(views==null)
			views = new ArrayList<View>();
		List<View> newViews = new ArrayList<View>();
		for(int i = 0; i < tabs.size(); i++) {
			DataListView listView;
			// A list is created only for a tab index not seen before; an existing list just gets
			// its local flag and tab data updated.
			if(i >= dataViews.size()) {
				int bottomMargin = 20;
				// The tabbed template adds the menu height to the base bottom margin of 20.
				if("tabbed".equals(ConfigureUtils.temp_name)) {
					bottomMargin += Util.toDip(ConfigureUtils.menuHeight);
				}
				if(theme.columnNum >1)
				{
					listView = new WaterFallViewLayout(getContext(), null, listTopMargin, bottomMargin);
					((WaterFallViewLayout)listView).setColumnCount(theme.columnNum);
				}else {
					listView = new ListViewLayout(getContext(), null,listTopMargin, bottomMargin);	
				}
				if(theme.padding>0)
				{
					// Theme padding is given against a 640 wide design and scaled to the screen
					// width. For example, padding 20 on a 720 wide screen gives 20*720/640 = 22.5,
					// cut to 22.
					int padding=(int) (theme.padding*1d/640*Variable.WIDTH);
					listView.getListView().setPadding(padding, padding, padding, padding);
				}
				listView.setListLoadCall(dataLoadListener);
				if(theme.showSlide){
					headerPagerSize=5;
					listView.setHeaderView(getSlideImage());
				}
				// No item view callback is given, because TDataAdapter.getView builds its rows
				// itself from CSS styles.
				listView.setAdapter(new TDataAdapter(null));
				listView.setEmptyText("无相关数据");
				listView.setPullLoadEnable(false);
				listView.setListLoadCall(dataLoadListener);
				dataViews.add(listView);
			}
			else {
				listView =  dataViews.get(i);
			}
			listView.setLocal(isLocal);
			listView.setTabData(tabs.get(i));
			newViews.add(listView.getView());
		}
		setViews(newViews);
		tabLayout.setTags(tabs);
	}
	
	@Override
	public ThemeStyle getThemeStyle() {
		return theme;
	}
	
	/**
	 * Builds the slider at full screen width and the theme slide height scaled by parseSize320.
	 * Its title switcher makes single-line white TextViews that end in an ellipsis and fades
	 * between titles. The slider starts hidden until appendData finds slide items.
	 */
	private SlideImageView getSlideImage() {		
		SlideImageView slideImageView = new SlideImageView(getContext(), null);
		slideImageView.setSize(Variable.WIDTH, Util.parseSize320(theme.slideHeight));
		slideImageView.setLayoutId(R.layout.slider_image_view);
		
		TextSwitcher ts = (TextSwitcher)slideImageView.findViewById(R.id.title);
		ts.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				TextView tv = new TextView(getContext());
				tv.setSingleLine(true);
				tv.setTextColor(Color.WHITE);
				tv.setTextSize(15);
				tv.setEllipsize(TextUtils.TruncateAt.END);
				return tv;
			}
		});
		
		Animation in = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
		Animation out = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
		ts.setInAnimation(in);
		ts.setOutAnimation(out);
		
		slideImageView.setVisibility(View.GONE);
		
		return slideImageView;
	}
	
	
	@Override
	public View getView() {
		return this;
	}



	/**
	 * listViewLayout is set only inside getHeaderView, so that method has to run before appendData
	 * reaches its header branch; clearData calls it.
	 */
	protected class TDataAdapter extends DataListAdapter{
		
		
		 private DataListView listViewLayout;
		
			public View getHeaderView(){
				listViewLayout =(DataListView)listView;
				return listViewLayout.getHeaderView();
			}
			
			
			/**
			 * Hides the slider along with dropping the rows, so after a refresh no header shows
			 * until appendData finds slide items again.
			 */
			public void clearData(){
				super.clearData();
				View headerView = getHeaderView();
				if(headerView != null){
					headerView.setVisibility(View.GONE);
				}
				
			}
			
			/**
			 * Only slide items at the very start count, because the loop stops at the first item
			 * that is not a slide. For slide, slide, normal, slide the count is 2 and the last
			 * slide stays a row. The counted items are cut from data in place through a copy, so
			 * the caller's list loses them too. headerItems keeps them for the slider callbacks.
			 */
			public void appendData(final ArrayList data) {
	
				// on the first page the leading slide items move into the header slider
				if(headerPagerSize>0&&getCount()==0){
					final SlideImageView slideImageView = (SlideImageView)listViewLayout.getHeaderView();
					slideImageView.setShowTitle(shouldShowSlideTitle);
					int count = 0;
					final List headerItems = new ArrayList();
					for(int i = 0; i < data.size()&& mapping.isSlide(data.get(i)); i++) {
						headerItems.add(data.get(i));
						count ++;
					}
					final int tCount=count;
					if(tCount == 0) {
						slideImageView.setVisibility(View.GONE);
					}
					else {
						slideImageView.setVisibility(View.VISIBLE);
						slideImageView.setImageSelectedCallback(new SlideImageView.ImageSelectedCallback(){
							@Override
							public void imageSelected(int posCur, int posNext, View holder) {
								changPinctureText(headerItems,tCount,posNext,holder);
							}		
						});
						
						slideImageView.setImages(tCount, new SlideImageView.LoadImageCallback(){
							@Override
							public void loadImage(int pos, ImageView imageView) {
								initImageView(headerItems,pos,imageView);
							}
						});
						ArrayList tempList = new ArrayList();
						tempList.addAll(data);
						data.clear();
						data.addAll(tempList.subList(count, tempList.size()));
					}
				}
				super.appendData(data);
			}

		  public TDataAdapter(ItemViewCallBack callback) {
			  super(callback);
		  }

		  /**
		   * A new row is built only when there is no view to reuse: a MultiItem styled by the
		   * theme's CssStyle for the item's cssid and stored as the view's tag. If building
		   * throws, the error is printed and null is returned with no data bound. A reused view
		   * gets its item back from the tag.
		   */
		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
			  CssItem holder=null;
			  if (convertView == null) {
				  try {
					  String cssid=mapping.getCssid(items.get(position));
					  holder = new MultiItem(datas);
					  if(!styleNames.contains(cssid))
					  {
						  styleNames.add(cssid);
					  }
					  MLog.log("cssid:%0", cssid);
					  CssStyle s = theme.get(cssid);
					  holder.init(mContext,mapping, afd,fdb, s,datas);
					  convertView = holder.holder;
					  convertView.setTag(holder);
				  } catch (Exception e) {
					  e.printStackTrace();
				  }
			  } else {
				  holder = (CssItem) convertView.getTag();
			  }
			  if(holder!=null)
			  {
				holder.setData(position, items.get(position));
			  }
			 
			  return convertView;
		  }
		  
		  @Override
		  public int getItemViewType(int position) {
			  // An unseen cssid is registered here, so each cssid maps to its registration index.
			  // Indexes past the type count are not recycled. styleNames is shared by the
			  // adapters of every tab.
			  String cssid=mapping.getCssid(items.get(position));
			  int id=MAX_ITEM_COUNT;
			  if(!styleNames.contains(cssid))
			  {
				  styleNames.add(cssid);
			  }
			  id= styleNames.indexOf(cssid);
			  if(id>=MAX_ITEM_COUNT)
			  {
				  id=Adapter.IGNORE_ITEM_VIEW_TYPE;
			  }
			  return id;
	  }
	  
	  @Override
	  public int getViewTypeCount() {
	    return MAX_ITEM_COUNT;
	  }

	  /**
	   * Rebuilds the dot row on each slide change, with one dot per slide. The dot at pos uses the
	   * main colour and the rest are white, so with three slides and pos 1 the middle dot is
	   * coloured. The title switcher then changes to that slide's title.
	   */
	  private void changPinctureText(List headerItems, int tCount, final int pos,View holder) {
			MLog.log("pos:%0", pos);
			
			StringBuilder builder = new StringBuilder();
			
			for(int i = 0; i < tCount; i++) {
				builder.append("<font color='"+(pos == i ? ConfigureUtils.main_color : "#ffffff")+"'>● </font>");
			}

			((TextView)holder.findViewById(R.id.cursor_point)).setText(Html.fromHtml(builder.toString()));
			((TextSwitcher)holder.findViewById(R.id.title)).setText(mapping.getTitle(headerItems.get(pos)));
		}

		/**
		 * Requests the image at screen width by 0.56 of it, for example 720 by 403 on a 720 wide
		 * screen; with no image data the default logo shows. A tap opens that slide item through
		 * ConfigureUtils.gotoDetail.
		 */
		private void initImageView(final List headerItems, final int pos, ImageView imageView) {
			ImageData data = mapping.getImg(headerItems.get(pos));
			if(data != null) {
				 String url = Util.getImageUrlByWidthHeight(data.url, (int)(Variable.WIDTH), (int)(Variable.WIDTH*0.56));
				loader.displayImage(url, imageView, ImageOption.def_50);
			} else {
				imageView.setImageResource(R.drawable.default_logo_50);
			}
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Object o = headerItems.get(pos);
					ConfigureUtils.gotoDetail(getContext(),mapping.getId(o), mapping.getTitle(o), mapping.getModuleid(o),mapping.getOutlink(o),mapping.getSign(o));
				}
			});
		}
	}



	@Override
	public void setShowHeader(boolean isShowHeader) {
		
	}
	
	/**
	 * Keeps the header of the first tab's list in staticSlideImageView, printing and ignoring any
	 * failure. It then loads the selected tab's list 500 ms later, using position as an index into
	 * dataViews, which show fills in tab order.
	 */
	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		
		try {
			DataListView lv = (DataListView)views.get(0);
			View siv = ((TDataAdapter)lv.getAdapter()).getHeaderView();
			staticSlideImageView = siv;
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				((DataListView)dataViews.get(position)).firstLoad();
			}
		}, 500);
	}

	/**
	 * Gives false for every tab but the first. On the first tab it is true when the list has no
	 * slider header, and otherwise only while the slider shows its first image.
	 */
	@Override
	public boolean isNonLeftView() {
		if(getTagLayout().getPostion() == 0 && views != null && views.size()>0) {
			DataListView lv = (DataListView)views.get(0);
			View siv = ((TDataAdapter)lv.getAdapter()).getHeaderView();
			if(siv != null && siv instanceof SlideImageView) {
				return ((SlideImageView)siv).getCurrentPos() == 0;
			}
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void reinit() {
		try {
			if(staticSlideImageView != null) {
				DataListView lv = (DataListView)views.get(getTagLayout().getPostion());
				((TDataAdapter)lv.getAdapter()).getHeaderView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void destory() {
		
	}



	@Override
	public int getPosition() {
		return 0;
	}



	@Override
	public void setListAdapterType(int type) {
		
	}



	@Override
	public View getCurrentListViewLayout() {
		return null;
	}
	
}
