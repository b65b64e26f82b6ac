/*
 * Shows one module's list of app entries and builds its action bar from the active template name
 * in ConfigureUtils.temp_name. The "module" argument is read into moduleData before the view is
 * built, and both getContentView and initActionBar depend on it. The fragment registers itself as
 * the list's load listener, and onStart starts the first load while no data has been shown yet.
 * onLoadMore can fill the adapter from a cached response stored under the request URL, then
 * fetches over the network and replaces or appends the rows. Tapping a row opens a child module
 * through the host activity's HomeEvent.gotoChild.
 */
package com.zenbefen.android.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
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
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleBackEvent;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.ModuleBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Acts as the DataLoadListener for its own ListViewLayout, so list loads come back into onLoadMore
 * here.
 */
public class ModuleFragment extends BaseSimpleFragment implements DataLoadListener,ModuleBackEvent {
    /**
     * Read from the arguments in onCreateView and used afterwards by getContentView,
     * initActionBar, onLoadMore and the click handling.
     */
    private ModuleData moduleData;
    private ListViewLayout listViewLayout;
    WeatherView weather;
    /**
     * Id passed to addMenu; the same value comes back as mid in onMenuClick.
     */
    private final int MENU_INFO = 1;


    @Override
    protected boolean isBelowActionBar() {
        return false;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        RelativeLayout mContentView = (RelativeLayout) inflater.inflate(R.layout.main_layout, null);
        mContentView.setBackgroundColor(moduleData.getListBackground());
        // The layout's space view is hidden.
        mContentView.findViewById(R.id.space).setVisibility(View.GONE);
        mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
        // The list is added at index 0, so it is drawn beneath the request and failure layouts,
        // which can then cover it while loading or after an error.
        listViewLayout = new ListViewLayout(mContext, null, Util.toDip(45), Util.toDip(70));
        listViewLayout.setListLoadCall(this);
        listViewLayout.setAdapter(new ModuleAdapter());
        listViewLayout.setEmptyText("无相关数据");
        // Pull-up loading is turned off, so loads come from the first load and pull-to-refresh.
        listViewLayout.getListView().setPullLoadEnable(false);
        mContentView.addView(listViewLayout, 0);
        // Must run after mLoadingFailureLayout is looked up, because setListener attaches its
        // click handler to it.
        setListener();
        return mContentView;
    }


    /**
     * Set to true in the finally block of a successful HTTP response. onStart skips the delayed
     * first load once it is true. A failed request leaves it false, so the next onStart loads
     * again.
     */
    private boolean dataIsInView = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold a Serializable ModuleData under "module". getContentView and
        // initActionBar dereference moduleData, so it is assigned before the base class creates
        // the view.
        moduleData = (ModuleData) getArguments().getSerializable("module");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initActionBar()
    {
        // drawer gets the modules icon plus a right menu, magazine, aihangzhou and wifisz get a
        // back icon, and tabbed gets a back icon for a "more" module or else a right menu and a
        // logo. Any other template adds no action view.
        if("drawer".equals(ConfigureUtils.temp_name))
        {
            actionBar.setActionView(
                    R.drawable.navbar_icon_modules_selector);
            if(ConfigureUtils.isHasUserCenter()){
                actionBar.addMenu(
                        MENU_INFO, R.drawable.navbar_icon_info_selector);
            }else{
                actionBar.addMenu(
                        MENU_INFO, R.drawable.navbar_icon_settingselector);
            }

        }else if("magazine".equals(ConfigureUtils.temp_name)||
                "aihangzhou".equals(ConfigureUtils.temp_name)){
            actionBar.setActionView(
                    R.drawable.back_selector);
        }else if("tabbed".equals(ConfigureUtils.temp_name)){
            if(ConfigureUtils.isMoreModule(moduleData.getModule_id())){
                actionBar.setActionView(R.drawable.back_selector);
            }else {
                if(ConfigureUtils.isHasUserCenter()){
                    actionBar.addMenu(
                            MENU_INFO, R.drawable.navbar_icon_info_selector);
                }else{
                    actionBar.addMenu(
                            MENU_INFO, R.drawable.navbar_icon_settingselector);
                }
                ImageView img = new ImageView(mActivity);
                // The logo width is 35dp scaled by navigate_magin_percent, and its height fills
                // the bar.
                img.setLayoutParams(new RelativeLayout.LayoutParams(Util.toDip(35)*ConfigureUtils.navigate_magin_percent, LinearLayout.LayoutParams.MATCH_PARENT));
                img.setPadding(0,Util.toDip(5),0,Util.toDip(5));
                img.setImageResource(R.drawable.daohanglogo);
                actionBar.setActionView(
                        img);
            }
        }else if("wifisz".equals(ConfigureUtils.temp_name)){
            actionBar.setActionView(R.drawable.back_selector);
        }

        // A value of "1" shows the logo image as the title. Otherwise the title comes from
        // ConvertUtils.outFirstNotEmpty applied to the nav bar title and the module name.
        if (moduleData.getShouldShowNavLogo().equals("1")) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    Util.toDip(40)*ConfigureUtils.navigate_magin_percent, Util.toDip(40));
            ImageView img = new ImageView(mContext);
            img.setLayoutParams(params);
            img.setImageResource(R.drawable.daohanglogo);
            actionBar.setTitleView(img);
        } else {
            actionBar.setTitle(
                    ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(), moduleData.getName()));
        }
        // An empty per-module background falls back to the global navBarBackground.
        if (TextUtils.isEmpty(moduleData.getNavBarBackground())) {
            actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
        } else {
            actionBar.setBackgroundColor(ConfigureUtils
                    .parseColor(moduleData.getNavBarBackground()));

        }
        // The alpha is applied to the background that was just set, so it has to come after the
        // color calls above.
        actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
        actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
    }

    @Override
    public void onMenuClick(int mid,View v) {
        switch (mid) {
            // action view (back / weather) on the left of the action bar
            case -2:
                // When the main activity is MainTabActivity, a "more" module goes home. Any other
                // module opens WeatherActivity only if weather is enabled, configured, and already
                // loaded in the weather view. With any other main activity this button always goes
                // home.
                if(ConfigureUtils.getMainActivity().equals(MainTabActivity.class)){
                    if(ConfigureUtils.isMoreModule(moduleData.getModule_id())){
                        ((HomeEvent) getActivity()).toHome();
                    }else{
                        if (ConfigureUtils.showWeather && ConfigureUtils.isHasWeather() && weather != null && weather.isLoaded()) {
                            getActivity().startActivity(
                                    new Intent(getActivity(),
                                            WeatherActivity.class));
                        }
                    }
                }else{
                    ((HomeEvent) getActivity()).toHome();
                }
                break;

            // The right-hand info or settings menu hands off to the host activity.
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
        // A loading view shows until the list's firstLoad runs, which is posted to run 500 ms
        // later. Once a response has been shown, restarts leave the current rows in place.
        if(!dataIsInView) {
            mRequestLayout.setVisibility(View.VISIBLE);
            mLoadingFailureLayout.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listViewLayout.firstLoad();
                }
            }, 500);

        }

        // The content view is passed to ConfigureUtils.addIngoreView on every start where it
        // exists.
        if (mContentView != null) {
            ConfigureUtils.addIngoreView(mContentView);
        }
    }

    protected void setListener()
    {
        // Retry shows the loading view again and forces a refresh, so a successful result replaces
        // the rows.
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mRequestLayout.setVisibility(View.VISIBLE);
                mLoadingFailureLayout.setVisibility(View.GONE);
                onLoadMore(listViewLayout, true);
            }
        });
    }

    /**
     * The ModuleBackEvent callback does nothing in this fragment.
     */
    @Override
    public void back() {

    }


    @Override
    public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
        // The loading overlay is hidden as soon as a load starts. Cached rows, if any, stay
        // visible beneath it.
        mRequestLayout.setVisibility(View.GONE);
        final DataListAdapter adapter = xListLayout.getAdapter();
        // The URL comes from the module sign, for example "moduleapi_" + sign. It serves as the
        // request address and also as the key for the cached copy in fdb.
        String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "app_list", "");
        Log.d("app_factory", "url = "+url);
        // The cache is only used on a refresh while the list is empty, such as the first open. The
        // stored JSON is parsed into rows right away, and the network result below then clears and
        // replaces them.
        if(isRefresh&&adapter.getCount()==0)
        {
            DBListBean bean= (DBListBean)Util.find(fdb,DBListBean.class,url);
            if(bean!=null)
            {
               ArrayList<ModuleBean> items=(ArrayList<ModuleBean>)ConfigureUtils.parseAppModule(bean.getData());
                adapter.clearData();
                adapter.appendData(items);
            }
        }

        fh.get(url, new AjaxCallBack<String>(){
            @Override
            public void onSuccess(String t,String url) {
                try {
                    // An invalid response returns early, but the finally block still runs. So
                    // dataIsInView becomes true and the list is shown, with cached rows or none.
                    if(!ValidateHelper.isValidData(mActivity,t))
                    {
                        return;
                    }

                    // Only refresh responses are stored, keyed by URL, and they become the cache
                    // for the next empty refresh.
                    if(isRefresh)
                    {
                        Util.save(fdb,DBListBean.class,t,url);
                    }

                    ArrayList<ModuleBean> items = (ArrayList<ModuleBean>)ConfigureUtils.parseAppModule(t);
                    // An empty result leaves the current rows untouched, including any cached
                    // rows. Only a load-more shows the no-more-data toast.
                    if(items.size()==0)
                    {
                        if(!isRefresh)
                        {
                            CustomToast.showToast(mContext, "没有更多数据");
                        }
                    }else
                    {
                        // A refresh replaces the rows, and a load-more appends to them.
                        if(isRefresh)
                        {
                            adapter.clearData();
                        }
                        adapter.appendData(items);
                    }
                }catch (Exception e)
                {
                    // parse errors still end with the list being shown
                    return;
                }finally {
                    dataIsInView = true;
                    listViewLayout.showData(true);
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg, String url) {
                // On failure dataIsInView stays false, and the failure layout appears. Tapping it
                // retries through setListener.
                ValidateHelper.showFailureError(mActivity,strMsg);
                mLoadingFailureLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Holds ModuleBean rows for the list. Only the position is used to bind rows.
     */
    private class ModuleAdapter extends DataListAdapter {
        private List<ModuleBean> items = new ArrayList<ModuleBean>();
        public ModuleAdapter() {
        }

        @Override
        public void appendData(ArrayList data) {
            // appendData notifies the list. clearData does not, and every clear in this file is
            // followed by an append whose notify covers both changes.
            items.addAll(data);
            this.notifyDataSetChanged();

        }

        @Override
        public void clearData() {
            items.clear();
        }

        @Override
        public int getCount() {
            return items.size();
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
            ItemView view = null;

            if (convertView == null) {
                // Rows are inflated with the application context. The ItemView holder is kept in
                // the tag, so recycled rows skip findViewById.
                convertView = LayoutInflater.from(MainApplication.getInstance().getApplicationContext()).inflate(R.layout.interaction_list_item, null);
                view = new ItemView(convertView);
                convertView.setTag(view);
            } else {
                view = (ItemView) convertView.getTag();
            }
            view.setData(position);

            return convertView;
        }


        private class ItemView {
             ImageView icon;
             ImageView image;
             TextView title;
             TextView brief;
            private ImageLoader loader;
            private View holder;
            public ItemView(View item) {
                holder = item;
                loader = ImageLoader.getInstance();
                icon = (ImageView) item.findViewById(R.id.interation_item_icon);
                image = (ImageView) item.findViewById(R.id.interation_item_iv);
                title = (TextView) item.findViewById(R.id.interation_item_top_tv);
                brief = (TextView) item.findViewById(R.id.interation_item_bottom_tv);
            }

            /**
             * Binds by index into items, so the position must be below getCount.
             */
            public void setData(int position) {
                final ModuleBean bean = items.get(position);
                title.setText(bean.getTitle());
                brief.setText(bean.getBrief());
                // Image request sizes are in dp times Variable.DESITY. At density 2, the icon asks
                // for 80x80 and the icon4 image asks for 108x122.
                loader.displayImage(Util.getImageUrlByWidthHeight(bean.getIcon(), (int) (40 * Variable.DESITY), (int) (40 * Variable.DESITY)), icon,
                        ImageOption.def_trans);
                loader.displayImage(Util.getImageUrlByWidthHeight(bean.getIcon4(), (int) (54 * Variable.DESITY), (int) (61 * Variable.DESITY)), image,
                        ImageOption.def_50);
                // A new listener is set on every bind and captures the current bean, so a recycled
                // row opens the item it now shows.
                holder.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        // For type "2" a fresh ModuleData is built around the bean's outlink. The
                        // id comes from the configured module under the bean's module id if one
                        // exists, and otherwise from the bean itself.
                        if(bean.getType().equals("2")){
                            ModuleData m = new ModuleData();
                            String module_id = bean.getModule_id();
                            if(ConfigureUtils.module_datas.get(bean.getModule_id())!=null)
                            {
                                try
                                {
                                    module_id = ConfigureUtils.module_datas.get(bean.getModule_id()).getModule_id();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            m.setModule_id(module_id);
                            m.setWebUrl(bean.getOutlink());
                            m.setName(bean.getTitle());
                            m.setIcon(bean.getIcon());
                            ((HomeEvent) getActivity()).gotoChild(m);
                        }else {
                            // Other types reuse the shared configured ModuleData and overwrite its
                            // nav bar title with the row title when that title is non-empty, so
                            // the change stays on that shared object. If no module is configured
                            // and the title is non-empty, setNavBarTitle throws, the catch logs
                            // it, and nothing opens.
                            try {
                                ModuleData data = ConfigureUtils.module_datas.get(bean.getModule_id());
                                if(!TextUtils.isEmpty(bean.getTitle())){
                                    data.setNavBarTitle(bean.getTitle());
                                }
                                ((HomeEvent) getActivity()).gotoChild(data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            }
        }

    }


}
