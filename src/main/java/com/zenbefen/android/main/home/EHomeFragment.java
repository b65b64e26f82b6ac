/*
 * Builds a home screen that shows a goods list. The list header holds an image pager with a dot
 * indicator, an icon grid and a list of ads laid out two per row, and a search bar sits in the
 * action bar. onCreateView reads the module data before delegating to the base class.
 * getContentView builds the list and its header, and assigns the inflater that initActionBar later
 * uses. onStart schedules a refresh through onLoadMore, which first shows a cached response saved
 * under the request URL and then fetches that same URL. Each response rebuilds the header sections
 * through setListDate and appends rows to the adapter. dataIsInView is shared by onStart and the
 * load callbacks, so a screen that already shows data is not reloaded.
 */
package com.zenbefen.android.main.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleBackEvent;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.adapter.HomeAdvGridAdapter;
import com.zenbefen.android.main.adapter.HomeGoodsListAdapter;
import com.zenbefen.android.main.adapter.HomeGridAdapter;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.DoubleBaseBean;
import com.zenbefen.android.main.bean.OrderHomeBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.ChildViewPager;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.detail.SearchGoodsActivity;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class EHomeFragment extends BaseSimpleFragment implements DataLoadListener,ModuleBackEvent {

  /**
   * Size of the header pager: screen width by 0.56 of the width. For a width of 1080 this gives
   * 1080x604, until setNaviViews resizes the pager.
   */
  private RelativeLayout.LayoutParams lp;
  /**
   * Size of the cursor bar under the pager, rebuilt by setNaviViews so each navi page gets an
   * equal share of the width.
   */
  private LinearLayout.LayoutParams lp2;

  /**
   * Page size: a response with fewer rows than this turns off pull-to-load.
   */
  public static final int DETAULT_COUNT = 10;
  /**
   * Menu id that onMenuClick forwards to the host activity's rightClick.
   */
  private final int MENU_INFO = 1;
  private ModuleData moduleData;
  private RelativeLayout mContentView;
  private ListViewLayout listViewLayout;

  private LayoutInflater mInflater;
  private ChildViewPager mPicViewPager;
  private View mSearchView;
  private TextView mAllGoodsTv, mCursorTextView;
  private RelativeLayout mNnaviView;
  private View mHeaderView, mCursorView;
  private GridView mGridview;
  private ListView mAdvListview;
  private HomeGoodsListAdapter adapter;
  /**
   * Set to true once the cache or a network response has been shown. onStart skips its delayed
   * reload while this is true.
   */
  private boolean dataIsInView = false;
  private WeatherView weather;

  private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
  /**
   * One inflated page per navi item. setNaviViews fills it, and IndexPagerAdapter and scrollPoint
   * read it, so the pager's page count and the dot count always match.
   */
  private List<View> mPicViews = new ArrayList<View>();
  /**
   * Ads grouped into rows of two, rebuilt by setAdvGridViews on each header refresh.
   */
  private List<DoubleBaseBean<OrderHomeBean.AdvBean>> doubleADList = new ArrayList<DoubleBaseBean<OrderHomeBean.AdvBean>>();

  @Override protected boolean isBelowActionBar() {
    return false;
  }

  /**
   * Relies on moduleData already being set, because the background colour is read from it. The
   * request and failure layouts start hidden, and pull-to-load stays off until a response returns
   * a full page.
   */
  @Override protected View getContentView(LayoutInflater inflater) {
    mInflater = getActivity().getLayoutInflater();
    mContentView = (RelativeLayout) inflater.inflate(R.layout.main_layout, null);
    mContentView.setBackgroundColor(moduleData.getListBackground());

    mContentView.findViewById(R.id.space).setVisibility(View.GONE);
    mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
    mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
    mRequestLayout.setVisibility(View.GONE);
    mLoadingFailureLayout.setVisibility(View.GONE);

    listViewLayout = new ListViewLayout(mContext, null, Util.toDip(45), Util.toDip(0));

    listViewLayout.setListLoadCall(this);
    addHeaderView();
    adapter = new HomeGoodsListAdapter(mContext, loader);
    listViewLayout.setAdapter(adapter);
    listViewLayout.setEmptyText("无相关数据");
    listViewLayout.setEmptyTextColor("#999999");
    listViewLayout.setEmptyHeadImage(R.drawable.submit_icon_null_2x);
    listViewLayout.getListView().setPullLoadEnable(false);
    // Inserting at index 0 puts the list below the layout's other children in drawing order.
    mContentView.addView(listViewLayout, 0);
    return mContentView;
  }

  /**
   * The header must be attached to the list before its child views are looked up, since every
   * header field below is taken from mHeaderView.
   */
  private void addHeaderView() {
    mHeaderView = mInflater.inflate(R.layout.order_home_list_head, null);
    listViewLayout.setHeaderView(mHeaderView);
    lp = new RelativeLayout.LayoutParams(
        (int) (Variable.WIDTH - 0 * Variable.DESITY),
        (int) ((Variable.WIDTH - 0 * Variable.DESITY) * 0.56));
    // 头视图
    mAllGoodsTv = (TextView) mHeaderView.findViewById(R.id.allgoods_listitem_saled);

    mNnaviView = (RelativeLayout) mHeaderView.findViewById(R.id.order_home_model_naviview);
    mPicViewPager = (ChildViewPager) mHeaderView.findViewById(R.id.imgViewPager);
    mPicViewPager.setLayoutParams(lp);
    mCursorView = mHeaderView.findViewById(R.id.cursor_view);
    mCursorTextView = (TextView) mHeaderView.findViewById(R.id.cursor_point);

    mGridview = (GridView) mHeaderView.findViewById(R.id.order_home_model_gridview);
    mAdvListview = (ListView) mHeaderView.findViewById(R.id.order_home_ad_listview);

    mAllGoodsTv.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        toAllGoods();

      }
    });
  }



  /**
   * moduleData is read from the "module" argument before delegating, so later view building that
   * reads it finds it set.
   */
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    moduleData = (ModuleData) getArguments().getSerializable("module");
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  /**
   * The search field has no key listener and cannot take focus, so tapping it only opens the
   * search screen.
   */
  @Override protected void initActionBar() {
    mSearchView = mInflater.inflate(R.layout.order_home_searchview, null);
    mSearchView.setBackgroundColor(ConfigureUtils.menuBackgroundColor);
    // The configured alpha is a fraction of 255. For example, 0.8 gives 204.
    mSearchView.getBackground().setAlpha((int) (255 * ConfigureUtils.menuBackgroundAlpha));
    EditText mSearched = (EditText) mSearchView.findViewById(R.id.order_home_search_ed);
    mSearched.setKeyListener(null);
    mSearched.setFocusable(false);
    mSearched.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        toSracrch();
      }
    });
    mSearchView.findViewById(R.id.home_saoyisao_iv).setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View v) {
        MobclickAgent.onEvent(mContext, "twoCode");
        Intent intent = new Intent();
        // Implicit intent whose action is the package name plus ".STARTEWM". It is resolved by
        // whichever activity declares that action.
        intent.setAction(mContext.getPackageName() + ".STARTEWM");
        startActivity(intent);
      }
    });

    actionBar.setBackgroundColor(Color.TRANSPARENT);
    actionBar.setTitleView(mSearchView);
  }

  /**
   * Left menu (-2) in a MainTabActivity host: more and app modules go home. Any other module opens
   * the weather screen only when weather is enabled, available, and weather is non-null and
   * loaded. Other hosts always go home.
   */
  @Override public void onMenuClick(int mid, View v) {
    switch (mid) {
      case MENU_INFO:
        ((HomeEvent) getActivity()).rightClick();
        break;
      case -2://left menu
        if (ConfigureUtils.getMainActivity().equals(MainTabActivity.class)) {
          if (ConfigureUtils.isMoreModule(moduleData.getModule_id()) || ConfigureUtils.isAppModule(moduleData.getModule_id())) {
            ((HomeEvent) getActivity()).toHome();
          } else {
            if (ConfigureUtils.showWeather && ConfigureUtils.isHasWeather() && weather != null && weather.isLoaded()) {
              getActivity().startActivity(new Intent(getActivity(), WeatherActivity.class));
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

  @Override public void onStart() {
    super.onStart();
    // The load is posted 500 ms later as a refresh. The content view is registered here and
    // unregistered in onDestroy.
    if (!dataIsInView) {//列表尚未显示数据时才加载
      new Handler().postDelayed(new Runnable() {
        public void run() {
          onLoadMore(listViewLayout, true);
        }
      }, 500);
    }
    if (mContentView != null) {
      ConfigureUtils.addIngoreView(mContentView);
    }
  }

  /**
   * A refresh requests offset 0. A load-more uses the adapter's row count, so with 10 rows loaded
   * it requests offset=10. The URL including the offset is also the cache key.
   */
  @Override public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
    int offset = 0;
    if (!isRefresh) {
      offset = adapter.getCount();
    }
    String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "content_url", "") + "&offset=" + offset;
    // The cache is only used for a refresh into an empty list. The request below runs either way,
    // and while it runs a refresh progress indicator is shown.
    if (isRefresh && adapter.getCount() == 0) {
      DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
      if (bean != null) {
        OrderHomeBean mOrderHomeBean = null;
        try {
          mOrderHomeBean = JsonUtil.getEHomeBean(bean.getData());
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (mOrderHomeBean != null) {
          setListDate(mOrderHomeBean);
          adapter.clearData();
          adapter.appendData(mOrderHomeBean.getList());
          xListLayout.setRefreshTime(bean.getSave_time());
          dataIsInView = true;
          listViewLayout.showData(true);
          listViewLayout.getListView().showRefreshProgress((int) (60 * Variable.DESITY));
        }
      }
    }

    // Only refresh responses are cached and only they rebuild the header. An empty page turns off
    // pull-to-load and shows a toast only on load-more. A refresh clears old rows before
    // appending.
    fh.get(url, new AjaxCallBack<String>() {
      @Override public void onSuccess(String t, String url) {
        try {
          if (ValidateHelper.isValidData(mActivity, t)) {
            if (isRefresh) {
              Util.save(fdb, DBListBean.class, t, url);
            }
            OrderHomeBean mOrderHomeBean = JsonUtil.getEHomeBean(t);
            if (isRefresh) {
              setListDate(mOrderHomeBean);
            }
            if (mOrderHomeBean.getList().size() == 0) {
              if (!isRefresh) {
                CustomToast.showToast(mContext, "没有更多数据");
              }
              listViewLayout.getListView().setPullLoadEnable(false);
            } else {
              if (isRefresh) {
                adapter.clearData();
                xListLayout.updateRefreshTime();
              }
              adapter.appendData(mOrderHomeBean.getList());
              // Pull-to-load stays on only for a full page. For example, 7 rows is fewer than 10,
              // so it is turned off.
              listViewLayout.getListView().setPullLoadEnable(mOrderHomeBean.getList().size() < DETAULT_COUNT ? false : true);
            }
          }
        } catch (Exception e) {
        } finally {
          // Runs even when validation or parsing fails, so the list is marked shown and onStart
          // will not retry.
          dataIsInView = true;
          listViewLayout.showData(true);
        }
      }

      // dataIsInView is left unchanged here, so the next onStart retries the load.
      @Override public void onFailure(Throwable t, String strMsg, String url) {
        ValidateHelper.showFailureError(mActivity, strMsg);
      }
    });
  }

  /**
   * Each header section is shown only when its list is non-null and non-empty, and hidden
   * otherwise. A null bean hides all three.
   */
  private void setListDate(OrderHomeBean mOrderHomeBean) {
    if (mOrderHomeBean != null && mOrderHomeBean.getSlid() != null && mOrderHomeBean.getSlid().getNavi() != null && mOrderHomeBean.getSlid().getNavi().size() > 0
        ) {
      setNaviViews(mOrderHomeBean.getSlid().getNavi());
      mNnaviView.setVisibility(View.VISIBLE);
    } else {
      mNnaviView.setVisibility(View.GONE);
    }
    if (mOrderHomeBean != null && mOrderHomeBean.getSlid() != null && mOrderHomeBean.getSlid().getPoint() != null && mOrderHomeBean.getSlid().getPoint().size() > 0) {
        mGridview.setVisibility(View.VISIBLE);
        setGridViews(mOrderHomeBean.getSlid().getPoint());
    } else {
      mGridview.setVisibility(View.GONE);
    }
    if (mOrderHomeBean != null && mOrderHomeBean.getAdv_list() != null && mOrderHomeBean.getAdv_list().size() > 0) {
        setAdvGridViews(mOrderHomeBean.getAdv_list());
      mAdvListview.setVisibility(View.VISIBLE);
    } else {
      mAdvListview.setVisibility(View.GONE);
    }
  }

  /**
   * Requires a non-empty list, because an empty one gives zero columns (setListDate ensures this).
   * Up to 4 items go in one row; 5–6 use 3 columns; 7 or more use 4. The row count is rounded up,
   * so 5 items give 2 rows.
   */
  private void setGridViews(ArrayList<OrderHomeBean.NaviBean> data_list) {
    int modelsize = data_list.size(); //分组服务图标
    int columnNum = 4;
    if (modelsize <= 4) {
      columnNum = data_list.size();
    } else if (4 < modelsize && modelsize < 7) {
      columnNum = 3;
    } else if (modelsize >= 7) {
      columnNum = 4;
    }
    //分组服务图标
    int rownum;
    if (data_list.size() % columnNum == 0) {
      rownum = data_list.size() / columnNum;
    } else {
      rownum = data_list.size() / columnNum + 1;
    }
    // Items are separated by 10dp gaps. With width 1080 and density 3 at 3 columns: (1080-60)/3 =
    // 340.
    int itemWidth = (int) ((Variable.WIDTH - (columnNum - 1) * 10 * Variable.DESITY) / columnNum);
    //开始布局
    HomeGridAdapter gAdapter = new HomeGridAdapter(mContext, data_list, itemWidth, loader);
    mGridview.setNumColumns(columnNum);
    mGridview.setAdapter(gAdapter);
    // The height is 1.25 item widths per row. With 340 and 2 rows: 340*1.25*2 = 850.
    LinearLayout.LayoutParams gvpar = new LinearLayout.LayoutParams(-1, (int) (itemWidth * 1.25 * rownum));
    mGridview.setLayoutParams(gvpar);
    mGridview.setPadding((int) (Variable.DESITY * 10), (int) (Variable.DESITY * 12), (int) (Variable.DESITY * 10), 0);
  }

  /**
   * Pairs ads row by row. With an odd count the last row has no second bean, so 5 ads become
   * (0,1), (2,3), (4).
   */
  private void setAdvGridViews(ArrayList<OrderHomeBean.AdvBean> data_list) {
    int columnNum = 2;
    int rownum;
    if (data_list.size() % columnNum == 0) {
      rownum = data_list.size() / columnNum;
    } else {
      rownum = data_list.size() / columnNum + 1;
    }

    doubleADList.clear();
    for (int i = 0; i < rownum; i++) {
      DoubleBaseBean<OrderHomeBean.AdvBean> doubleBean = new DoubleBaseBean<OrderHomeBean.AdvBean>();
      doubleBean.setBean01(data_list.get(i * 2));
      if (i * 2 + 1 < data_list.size()) {
        doubleBean.setBean02(data_list.get(i * 2 + 1));
      }
      doubleADList.add(doubleBean);
    }

    HomeAdvGridAdapter advAdapter = new HomeAdvGridAdapter(mContext, doubleADList, loader);
    mAdvListview.setAdapter(advAdapter);
    // 80dp per row plus 14dp top and bottom padding. At density 3 with 3 rows: 720+84 = 804.
    LinearLayout.LayoutParams advlp = new LinearLayout.LayoutParams(-1, (int) (Variable.DESITY * 80 * rownum + Variable.DESITY * 14 * 2));
    advlp.setMargins(0, (int) (Variable.DESITY * 9), 0, 0);
    int padnum = (int) (Variable.DESITY * 14);
    mAdvListview.setPadding(0, padnum, 0, padnum);
    mAdvListview.setLayoutParams(advlp);

  }

  /**
   * Requires a non-empty list, since the cursor width divides by its size. Each call rebuilds the
   * pages and the adapter, and resets the dots to page 0.
   */
  private void setNaviViews(ArrayList<OrderHomeBean.NaviBean> data_list) {
    DisplayImageOptions header_options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_logo_50)
        .showImageForEmptyUri(R.drawable.default_logo_50)
        .showImageOnFail(R.drawable.default_logo_50)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .imageScaleType(ImageScaleType.EXACTLY)//缩放质量最高
        .bitmapConfig(Bitmap.Config.RGB_565)//设置图片地颜色格式
        .build();
    mPicViews.clear();
    // Width 1080, density 3 and 4 items give (1080-48)/4 = 258 per cursor segment.
    lp2 = new LinearLayout.LayoutParams((Variable.WIDTH - (int) (16 * Variable.DESITY)) / data_list.size(), (int) (2 * Variable.DESITY));
    lp2.leftMargin = (int) (8 * Variable.DESITY);
    lp2.rightMargin = (int) (8 * Variable.DESITY);
    mCursorView.setLayoutParams(lp2);
    View view;
    ImageView imageView;
    for (int i = 0, count = data_list.size(); i < count; i++) {
      view = mInflater.inflate(R.layout.news_header_item_layout, null);
      imageView = (ImageView) view.findViewById(R.id.header_img);
      final OrderHomeBean.NaviBean bean = data_list.get(i);
      imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

      loader.displayImage(bean.getImage(), imageView, header_options);
      mPicViews.add(view);
      imageView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Tapping a page opens a detail screen with that item's title and outlink.
          ConfigureUtils.gotoDetail(mContext, "", bean.getTitle(), "", bean.getOutlink());
        }
      });
    }
    // Overrides the 0.56 height from addHeaderView. Width 1080 gives 1080x472.
    mPicViewPager.setLayoutParams(new RelativeLayout.LayoutParams(Variable.WIDTH, (int) (Variable.WIDTH * 0.4375)));
    mPicViewPager.setAdapter(new IndexPagerAdapter());
    scrollPoint(0);
    mPicViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override public void onPageSelected(int position) {
        scrollPoint(position);
      }

      @Override public void onPageScrolled(int arg0, float arg1, int arg2) {
      }

      @Override public void onPageScrollStateChanged(int arg0) {
      }
    });
  }

  /**
   * Builds one ● per page as HTML font tags. The selected page uses the main scheme colour and
   * every other page uses white.
   */
  private void scrollPoint(int new_position) {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < mPicViews.size(); i++) {
      builder.append("<font  color='" + (new_position == i ? ConfigureUtils.colorScheme_main : "#ffffff") + "'>●"
          + " <" + "/font>");
    }
    mCursorTextView.setText(Html.fromHtml(builder.toString()));
  }

  /**
   * Pages are the views in mPicViews themselves, so isViewFromObject compares by identity.
   */
  private class IndexPagerAdapter extends PagerAdapter {

    @Override public int getCount() {
      return mPicViews.size();
    }

    @Override public boolean isViewFromObject(View arg0, Object arg1) {
      return arg0 == arg1;
    }

    /**
     * Within range it removes the listed view. Otherwise it removes the object it was given, which
     * covers positions beyond a list that was rebuilt smaller.
     */
    @Override public void destroyItem(ViewGroup container, int position, Object object) {
      if (position < mPicViews.size()) {
        ((ViewPager) container).removeView(mPicViews.get(position));
      } else {
        ((ViewPager) container).removeView((View) object);
      }
    }

    /**
     * A view that already has a parent is only logged, not added again, since ViewGroup.addView
     * throws for a child that already has a parent.
     */
    @Override public Object instantiateItem(ViewGroup container, int position) {
      View v = mPicViews.get(position);
      if (v.getParent() != null) {
        Log.e("debug", "v.getParent():" + v.getParent().getClass().getSimpleName());
      } else {
        ((ViewPager) container).addView(v, 0);
      }
      return v;
    }
  }

  /**
   * Nothing to do when going back.
   */
  @Override public void back() {
  }

  @Override public void onDestroy() {
    super.onDestroy();
    if (mContentView != null) {
      ConfigureUtils.removeIngoreView(mContentView);
    }
  }

  private void toSracrch() {
    Intent it = new Intent(mContext, SearchGoodsActivity.class);
    startActivity(it);
  }

  /**
   * Casts mContext to MainTabActivity, so this needs that host. It switches the tab to a module
   * built only from a sign and a UI type.
   */
  private void toAllGoods() {
    ModuleData date = new ModuleData();
    date.setSign("zhekou");
    date.setUi("shopList");
    ((MainTabActivity) mContext).getTabFragment().switchModual(date);
  }
}
