/*
 * Shows a video-on-demand module as a swipeable header carousel above a list whose rows each hold
 * three items. Both parts load data the same way: any stored DBListBean for the request URL is
 * rendered at once, then a request through fh replaces it, and the new JSON is saved back for the
 * header and for list refreshes. On start, loadHeader runs after a short delay, and once the
 * header is built it calls firstLoad on the list. The list is filled by onLoadMore, which is
 * registered as the list's load callback and feeds MyAdapter. The header's arrow buttons page the
 * carousel through a Handler, and tapping a slide or a cell opens VodDetailActivity with the
 * item's id, name and module data.
 */
package com.zenbefen.android.main.vod;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleBackEvent;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.VodBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.detail.VodDetailActivity;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.views.SlideImageView;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.lib.util.MLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.http.AjaxCallBack;

public class VodFragment extends BaseSimpleFragment implements DataLoadListener, ModuleBackEvent {
    private RelativeLayout mContentView;

    /**
     * Becomes true in the finally block of the list request's success callback, so it is set even
     * when the response is rejected. onStart checks it and skips the header reload once a list
     * response has arrived.
     */
    private boolean dataIsInView = false;
    private SlideImageView slideImageView;
    private ImageView leftBtn;
    private ImageView rightBtn;
    /**
     * Items for the header carousel. The carousel callbacks and the arrow handler read this field
     * live, so each time loadHeader assigns a new list, later slides and page moves use the new
     * data.
     */
    private ArrayList<VodBean> header_items;

    /**
     * Read from the fragment arguments in onCreateView. getContentView, initActionBar and the
     * loaders all dereference it.
     */
    private ModuleData moduleData;

    private ListViewLayout listViewLayout;
    /**
     * One listener instance is shared by every displayImage call in the header and in the list.
     */
    private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
    WeatherView weather;
    /**
     * The same id is given to actionBar.addMenu and matched in onMenuClick, so the two must stay
     * equal.
     */
    private final int MENU_INFO = 1;


    @Override
    protected boolean isBelowActionBar() {
        return false;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        // This local variable shadows the field of the same name. Only the local gets the inflated
        // layout, and only the local is returned.
        RelativeLayout mContentView = (RelativeLayout) inflater.inflate(R.layout.main_layout, null);
        mContentView.setBackgroundColor(moduleData.getListBackground());
        mContentView.findViewById(R.id.space).setVisibility(View.GONE);
        // mRequestLayout and mLoadingFailureLayout must be assigned here, before setListener and
        // onStart use them.
        mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
        listViewLayout = new ListViewLayout(mContext, null, Util.toDip(45), Util.toDip(50));

        slideImageView = new SlideImageView(mContext, null, moduleData.getShouldShowSlideTitle());
        // The carousel is sized to the full screen width with half that height. For example, a
        // WIDTH of 1080 gives a 1080 by 540 header.
        slideImageView.setSize(Variable.WIDTH, Variable.WIDTH / 2);
        slideImageView.setLayoutId(R.layout.vod_header);
        slideImageView.setShowTitle(moduleData.getShouldShowSlideTitle());
        // The arrow buttons come from the vod_header layout set on the line above, so setLayoutId
        // has to run before these lookups.
        leftBtn = (ImageView) slideImageView.findView(R.id.vod_header_left_btn);
        rightBtn = (ImageView) slideImageView.findView(R.id.vod_header_right_btn);
        listViewLayout.getListView().addHeaderView(slideImageView);
        listViewLayout.setListLoadCall(this);
        listViewLayout.setAdapter(new MyAdapter());
        listViewLayout.setEmptyText("无相关数据");
        // Pulling up for more items is turned off. The list gets its content only through
        // firstLoad and refresh calls into onLoadMore.
        listViewLayout.getListView().setPullLoadEnable(false);
        // Inserting at index 0 makes the list the first child, so the request and failure layouts
        // from main_layout are drawn over it.
        mContentView.addView(listViewLayout, 0);
        // Must run after leftBtn, rightBtn and mLoadingFailureLayout are assigned, because it
        // attaches listeners to all three.
        setListener();
        return mContentView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before super.onCreateView so that moduleData is ready for any code that builds
        // the content view or the action bar.
        moduleData = (ModuleData) getArguments().getSerializable("module");
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    protected void initActionBar() {
        // The navigation buttons depend on the app-wide template name. Only the drawer and tabbed
        // templates add the MENU_INFO button. The icon shows an info badge when a user center
        // exists and a settings icon otherwise.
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
            // In the tabbed template, a module reached through the "more" list gets only a back
            // button. Other modules get the MENU_INFO button, plus either a back button (for app
            // modules) or a logo.
            if (ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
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
                    // The logo width is 35 dip scaled by navigate_magin_percent. The height fills
                    // the bar.
                    img.setLayoutParams(new RelativeLayout.LayoutParams(Util.toDip(35) * ConfigureUtils.navigate_magin_percent, RelativeLayout.LayoutParams.MATCH_PARENT));
                    img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));
                    img.setImageResource(R.drawable.daohanglogo);
                    actionBar.setActionView(img);
                }
            }
        } else if ("wifisz".equals(ConfigureUtils.temp_name)) {
            actionBar.setActionView(R.drawable.back_selector);
        }

        // A value of "1" asks for the logo as the title, but app modules still show a text title.
        // The text title uses the nav bar title if it is not empty and the module name otherwise.
        if (moduleData.getShouldShowNavLogo().equals("1")) {
            if (ConfigureUtils.isAppModule(moduleData.getModule_id())) {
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
        // A module's own nav bar colour string takes precedence over the global navBarBackground.
        if (TextUtils.isEmpty(moduleData.getNavBarBackground())) {
            actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
        } else {
            actionBar.setBackgroundColor(ConfigureUtils.parseColor(moduleData.getNavBarBackground()));
        }
        // The alpha is applied to the background drawable after its colour is set, so the
        // translucency holds whichever colour was chosen.
        actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
        actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
    }

    @Override
    public void onMenuClick(int mid, View v) {
        switch (mid) {
            case -2:
                // When the main activity is MainTabActivity, a module that is neither a "more"
                // module nor an app module opens WeatherActivity, and only if weather is enabled,
                // present and loaded. Every other case asks the hosting activity to go home.
                if (ConfigureUtils.getMainActivity().equals(MainTabActivity.class)) {
                    if (!(ConfigureUtils.isMoreModule(moduleData.getModule_id()) || ConfigureUtils.isAppModule(moduleData.getModule_id()))) {
                        if (ConfigureUtils.showWeather && ConfigureUtils.isHasWeather() && weather != null && weather.isLoaded()) {
                            getActivity().startActivity(
                                    new Intent(getActivity(), WeatherActivity.class));
                        }
                        // Each path of the -2 case ends in break, so none of them falls through
                        // into MENU_INFO.
                        break;
                    } else {
                        ((HomeEvent) getActivity()).toHome();
                        break;
                    }
                } else {
                    ((HomeEvent) getActivity()).toHome();
                    break;
                }
            case MENU_INFO:
                ((HomeEvent) getActivity()).rightClick();
                break;
            default:
                break;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Shows the loading view and hides the failure view, then starts the header load 500 ms
        // later. The new Handler is bound to the thread calling onStart, so loadHeader runs on
        // that thread.
        if (!dataIsInView) {
            mRequestLayout.setVisibility(View.VISIBLE);
            mLoadingFailureLayout.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadHeader();
                }
            }, 500);
        }
        if (mContentView != null)
            ConfigureUtils.addIngoreView(mContentView);
    }

    protected void setListener() {
        // Tapping the failure view retries from the header. This path calls loadHeader directly,
        // without the delay used in onStart.
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHeader();
                mRequestLayout.setVisibility(View.VISIBLE);
                mLoadingFailureLayout.setVisibility(View.GONE);
            }
        });
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons only post a message. handler then moves the carousel one page:
                // message 0 goes back and message 1 goes forward.
                handler.sendEmptyMessage(0);
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(1);
            }
        });

    }

    @Override
    public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
        // The list uses the "ccolumn" endpoint, while the header uses "column". Both URLs are also
        // the cache keys for Util.find and Util.save.
        String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "ccolumn", moduleData.getModule_id());
        final DataListAdapter adapter = xListLayout.getAdapter();

        // Any cached response is shown first, replacing the adapter's contents. Because clearData
        // does not notify, the appendData call that follows is what refreshes the list. A parse
        // error skips the update, but the loading and failure views are hidden either way.
        DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
        if (bean != null) {
            try {
                ArrayList<VodBean> newItems = JsonUtil.getVodList(bean.getData());
                adapter.clearData();
                adapter.appendData(newItems);
            } catch (Exception e) {

            } finally {
                mRequestLayout.setVisibility(View.GONE);
                mLoadingFailureLayout.setVisibility(View.GONE);
            }
        }

        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t, String url) {
                try {
                    // Returning here still runs the finally block below. That block marks data as
                    // shown and calls showData.
                    if (!ValidateHelper.isValidData(mActivity, t)) {
                        return;
                    }
                    // Only refreshes overwrite the cache. This keeps the cache holding the first
                    // page rather than an appended one.
                    if (isRefresh) {
                        Util.save(fdb, DBListBean.class, t, url);
                    }
                    ArrayList<VodBean> newItems = JsonUtil.getVodList(t);
                    // An empty response leaves the adapter untouched. On a refresh, the old rows
                    // stay and no toast appears. When loading more, a "no more data" toast is
                    // shown.
                    if (newItems.size() == 0) {
                        if (!isRefresh) {
                            CustomToast.showToast(mContext, "没有更多数据");
                        }
                    } else {
                        // Clearing only on refresh replaces the rows, while a load-more request
                        // appends after the existing ones.
                        if (isRefresh) {
                            adapter.clearData();
                        }
                        adapter.appendData(newItems);
                    }
                } catch (Exception e) {

                } finally {
                    dataIsInView = true;
                    listViewLayout.showData(true);
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg, String url) {
                // Failure only reports the error. dataIsInView stays false, so the next onStart
                // reloads the header.
                ValidateHelper.showFailureError(mActivity, strMsg);
            }
        });
    }

    @Override
    public void back() {

    }

    public void loadHeader() {
        // The header follows the same cache-then-network steps as onLoadMore, so setHeader can run
        // twice per call, once for the cache and once for the response. Each run calls firstLoad.
        String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "column", moduleData.getModule_id());
        DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
        if (bean != null) {

            try {
                header_items = JsonUtil.getVodList(bean.getData());
                MLog.log("list:%0", header_items);
                setHeader();
            } catch (Exception e) {
            } finally {
                // The loading and failure views are hidden whether or not the cached JSON parses.
                mRequestLayout.setVisibility(View.GONE);
                mLoadingFailureLayout.setVisibility(View.GONE);
            }
        }

        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t, String url) {
                try {
                    if (!ValidateHelper.isValidData(mActivity, t)) {
                        return;
                    }
                    // Unlike the list, the header response is always saved to the cache and always
                    // replaces header_items.
                    Util.save(fdb, DBListBean.class, t, url);
                    header_items = JsonUtil.getVodList(t);
                    setHeader();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mRequestLayout.setVisibility(View.GONE);
                    mLoadingFailureLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg, String url) {
                ValidateHelper.showFailureError(mActivity, strMsg);

                mRequestLayout.setVisibility(View.GONE);
                // A failure shows the retry view only if neither the cache nor an earlier request
                // gave header items. Otherwise the list load still starts, through firstLoad.
                if (header_items == null || header_items.size() == 0) {
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                } else {
                    listViewLayout.firstLoad();
                }
            }
        });
    }

    private void setHeader() {
        // With no items, the carousel is left unchanged, but firstLoad below still runs, so the
        // list loads even without a header.
        if (header_items != null && header_items.size() > 0) {
            slideImageView.setImageSelectedCallback(new SlideImageView.ImageSelectedCallback() {
                @Override
                public void imageSelected(int posCur, int posNext, View holder) {
                    String time = "";
                    try {
                        // Update times are epoch seconds, so they are multiplied by 1000 to get
                        // milliseconds. If the value is missing or not a number, the exception
                        // leaves time empty and only the bracketed title is shown.
                        time = " 更新至" + new SimpleDateFormat("MM月dd日").format(new Date(Long.parseLong(header_items.get(posNext).getContent_update_time()) * 1000));
                    } catch (Exception e) {
                    }
                    ((TextView) holder.findViewById(R.id.vod_header_name)).setText("《" + header_items.get(posNext).getName() + "》" + time);
                }
            });
            slideImageView.setImages(header_items.size(), new SlideImageView.LoadImageCallback() {
                @Override
                public void loadImage(int pos, ImageView imageView) {
                    loader.displayImage(header_items.get(pos).getIcon(), imageView, ImageOption.def_50, animateFirstListener);
                    // The bean is stored as the view's tag, so the click handler reads the item
                    // bound to this view instead of indexing into the list again.
                    imageView.setTag(header_items.get(pos));
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VodBean bean = (VodBean) v.getTag();
                            // Items whose is_audio is "1" do nothing when tapped. Every other item
                            // opens the detail screen.
                            if (!bean.getIs_audio().equals("1")) {
                                Intent intent = new Intent(mContext, VodDetailActivity.class);
                                intent.putExtra("id", bean.getId());
                                intent.putExtra("name", bean.getName());
                                intent.putExtra(Variable.MODULE_DATE, moduleData);
                                startActivity(intent);
                            }
                        }
                    });
                }
            });
        }
        listViewLayout.firstLoad();
    }

    /**
     * Turns the flat item list into rows of three. Row p shows items 3p, 3p+1 and 3p+2.
     */
    private class MyAdapter extends DataListAdapter {
        private ArrayList<VodBean> items;

        MyAdapter() {
            items = new ArrayList<VodBean>();
        }

        @Override
        public int getCount() {
            // Rounds up to whole rows: 7 items give 6/3+1 = 3 rows, and 6 items give 5/3+1 = 2
            // rows. With 0 items, integer division truncates -1/3 to 0, so one row is reported.
            return (items.size() - 1) / 3 + 1;
        }

        @Override
        public Object getItem(int position) {
            // Rows hold up to three items, so no single object is returned for a position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void appendData(ArrayList data) {
            items.addAll(data);

            notifyDataSetChanged();
        }

        @Override
        public void clearData() {
            // Does not call notifyDataSetChanged. Callers in this file follow it with appendData,
            // which does.
            items.clear();
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {

            // The ViewHolder is created once per inflated row and kept in the row's tag, so
            // recycled rows skip the findViewById lookups.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.vod_list_item, null);

                holder.mLayout01 = (LinearLayout) convertView.findViewById(R.id.item_layout01);
                holder.mLayout02 = (LinearLayout) convertView.findViewById(R.id.item_layout02);
                holder.mLayout03 = (LinearLayout) convertView.findViewById(R.id.item_layout03);

                holder.mImage01 = (ImageView) convertView.findViewById(R.id.item_img01);
                holder.mImage02 = (ImageView) convertView.findViewById(R.id.item_img02);
                holder.mImage03 = (ImageView) convertView.findViewById(R.id.item_img03);

                holder.mName01 = (TextView) convertView.findViewById(R.id.item_name01);
                holder.mName02 = (TextView) convertView.findViewById(R.id.item_name02);
                holder.mName03 = (TextView) convertView.findViewById(R.id.item_name03);

                holder.mTime01 = (TextView) convertView.findViewById(R.id.item_time01);
                holder.mTime02 = (TextView) convertView.findViewById(R.id.item_time02);
                holder.mTime03 = (TextView) convertView.findViewById(R.id.item_time03);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final int index01 = position * 3;
            final int index02 = position * 3 + 1;
            final int index03 = position * 3 + 2;

            // The screen width minus 50 dip of spacing is split into three cells, and each image
            // is 0.67 times as tall as it is wide. For example, with a width of 1080 and toDip(50)
            // equal to 150: 930/3 = 310 wide and 207 high. The >> 0 has no effect on the value.
            int width = (Variable.WIDTH - Util.toDip(50)) / 3 >> 0;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int) (width * 0.67));
            holder.mImage01.setLayoutParams(params);
            holder.mImage02.setLayoutParams(params);
            holder.mImage03.setLayoutParams(params);

            try {
                // items.size()/3 is the index just past the full rows, so this picks out a
                // trailing partial row. With 7 items it is row 2, where 7 % 3 = 1 and only the
                // first cell is filled.
                if (position == items.size() / 3) {
                    if (items.size() % 3 == 0) {
                        VodBean bean01 = items.get(index01);
                        VodBean bean02 = items.get(index02);
                        VodBean bean03 = items.get(index03);

                        holder.mName01.setText(bean01.getName());
                        holder.mName02.setText(bean02.getName());
                        holder.mName03.setText(bean03.getName());

                        try {
                            holder.mTime01.setText("更新至" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(bean01.getContent_update_time()) * 1000)));
                        } catch (Exception e) {
                        }
                        try {
                            holder.mTime02.setText("更新至" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(bean02.getContent_update_time()) * 1000)));
                        } catch (Exception e) {
                        }
                        try {
                            holder.mTime03.setText("更新至" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(bean03.getContent_update_time()) * 1000)));
                        } catch (Exception e) {
                        }

                        loader.displayImage(Util.getImageUrlByWidthHeight(bean01.getIcon(), 215, 160), holder.mImage01, ImageOption.def_50, animateFirstListener);
                        loader.displayImage(Util.getImageUrlByWidthHeight(bean02.getIcon(), 215, 160), holder.mImage02, ImageOption.def_50, animateFirstListener);
                        loader.displayImage(Util.getImageUrlByWidthHeight(bean03.getIcon(), 215, 160), holder.mImage03, ImageOption.def_50, animateFirstListener);

                    } else if (items.size() % 3 == 2) {
                        VodBean bean01 = items.get(index01);
                        VodBean bean02 = items.get(index02);
                        holder.mName01.setText(bean01.getName());
                        holder.mName02.setText(bean02.getName());

                        holder.mLayout03.setVisibility(View.INVISIBLE);
                        // Recycled rows may have hidden the second cell before, so it is made
                        // visible again here.
                        holder.mLayout02.setVisibility(View.VISIBLE);

                        try {
                            holder.mTime01.setText("更新至" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(bean01.getContent_update_time()) * 1000)));
                        } catch (Exception e) {
                        }
                        try {
                            holder.mTime02.setText("更新至" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(bean02.getContent_update_time()) * 1000)));
                        } catch (Exception e) {
                        }

                        loader.displayImage(Util.getImageUrlByWidthHeight(bean01.getIcon(), 215, 160), holder.mImage01, ImageOption.def_50, animateFirstListener);
                        loader.displayImage(Util.getImageUrlByWidthHeight(bean02.getIcon(), 215, 160), holder.mImage02, ImageOption.def_50, animateFirstListener);

                    } else {
                        VodBean bean01 = items.get(index01);
                        holder.mName01.setText(bean01.getName());

                        holder.mLayout03.setVisibility(View.INVISIBLE);
                        holder.mLayout02.setVisibility(View.INVISIBLE);

                        try {
                            holder.mTime01.setText("更新至" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(bean01.getContent_update_time()) * 1000)));
                        } catch (Exception e) {
                        }

                        loader.displayImage(Util.getImageUrlByWidthHeight(bean01.getIcon(), 215, 160), holder.mImage01, ImageOption.def_50, animateFirstListener);

                    }

                } else {
                    // Full rows have to restore both cells to visible, because this convertView
                    // may have been hidden by an earlier partial-row bind.
                    holder.mLayout03.setVisibility(View.VISIBLE);
                    holder.mLayout02.setVisibility(View.VISIBLE);

                    VodBean bean01 = items.get(index01);
                    VodBean bean02 = items.get(index02);
                    VodBean bean03 = items.get(index03);

                    holder.mName01.setText(bean01.getName());
                    holder.mName02.setText(bean02.getName());
                    holder.mName03.setText(bean03.getName());

                    try {
                        holder.mTime01.setText("更新至" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(bean01.getContent_update_time()) * 1000)));
                    } catch (Exception e) {
                    }
                    try {
                        holder.mTime02.setText("更新至" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(bean02.getContent_update_time()) * 1000)));
                    } catch (Exception e) {
                    }
                    try {
                        holder.mTime03.setText("更新至" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(bean03.getContent_update_time()) * 1000)));
                    } catch (Exception e) {
                    }

                    loader.displayImage(Util.getImageUrlByWidthHeight(bean01.getIcon(), 215, 160), holder.mImage01, ImageOption.def_50, animateFirstListener);
                    loader.displayImage(Util.getImageUrlByWidthHeight(bean02.getIcon(), 215, 160), holder.mImage02, ImageOption.def_50, animateFirstListener);
                    loader.displayImage(Util.getImageUrlByWidthHeight(bean03.getIcon(), 215, 160), holder.mImage03, ImageOption.def_50, animateFirstListener);

                }

                // The listeners are replaced on every bind and capture this row's indexes. The
                // item is read from items only at click time. Invisible cells receive no touches,
                // so their listeners do not fire.
                holder.mLayout01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VodBean bean01 = items.get(index01);
                        Intent intent = new Intent(mContext, VodDetailActivity.class);
                        intent.putExtra("id", bean01.getId());
                        intent.putExtra("name", bean01.getName());
                        intent.putExtra(Variable.MODULE_DATE, moduleData);
                        mContext.startActivity(intent);
                    }
                });
                holder.mLayout02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VodBean bean02 = items.get(index02);
                        Intent intent = new Intent(mContext, VodDetailActivity.class);
                        intent.putExtra("id", bean02.getId());
                        intent.putExtra("name", bean02.getName());
                        intent.putExtra(Variable.MODULE_DATE, moduleData);
                        mContext.startActivity(intent);
                    }
                });
                holder.mLayout03.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VodBean bean03 = items.get(index03);
                        Intent intent = new Intent(mContext, VodDetailActivity.class);
                        intent.putExtra("id", bean03.getId());
                        intent.putExtra("name", bean03.getName());
                        intent.putExtra(Variable.MODULE_DATE, moduleData);
                        mContext.startActivity(intent);
                    }
                });
            } catch (Exception e) {
            }
            return convertView;
        }

    }

    /**
     * Holds the three cells of one row: their container, image, name and time views, numbered 01
     * to 03 from left to right.
     */
    static class ViewHolder {
        LinearLayout mLayout01;
        LinearLayout mLayout02;
        LinearLayout mLayout03;

        ImageView mImage01;
        ImageView mImage02;
        ImageView mImage03;

        TextView mName01;
        TextView mName02;
        TextView mName03;

        TextView mTime01;
        TextView mTime02;
        TextView mTime03;

    }

    /**
     * Created when the fragment is constructed, so the no-argument Handler is bound to that
     * thread's Looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Moves back only when the carousel is not already on its first page.
                if (slideImageView.getCurrentPos() > 0) {
                    slideImageView.getPager().setCurrentItem(slideImageView.getCurrentPos() - 1);
                }
            } else if (msg.what == 1) {
                // Moves forward only while header_items exists and the current position is below
                // its size.
                if (header_items != null && slideImageView.getCurrentPos() < header_items.size()) {
                    slideImageView.getPager().setCurrentItem(slideImageView.getCurrentPos() + 1);
                }
            }
            // Calls the base Handler's handleMessage after the page move.
            super.handleMessage(msg);
        }
    };
}
