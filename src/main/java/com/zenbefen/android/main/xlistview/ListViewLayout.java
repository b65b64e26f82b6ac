/*
 * A LinearLayout that wraps an inflated XListView together with a loading panel, a failure panel,
 * an empty view and, in the login variant, an empty panel and a login prompt, and shows one of
 * them at a time. Pull-to-refresh, load-more, firstLoad and taps on the failure panel all go to
 * DataLoadListener.onLoadMore, with true for a fresh load and false for the next page. The loader
 * reports back through showData or showFailure. These hide the loading panel, choose what to show
 * from the adapter contents and the header, and stop the list's spinners after a short delay.
 * showData and showFailure read the adapter, so setAdapter must be called before any load
 * finishes.
 */
package com.zenbefen.android.main.xlistview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.obdelin.pager.TabData;

public class ListViewLayout extends LinearLayout implements IXListViewListener,
		DataListView {
	private View headerView;
	private XListView listView;
	public DataListAdapter adapter;
	private TextView emptyView;// 空布局

	private RelativeLayout mEmptyLayout;
	private LinearLayout mLoginLayout;

	/**
	 * Created on the thread that builds the view; all delayed spinner stops and retry loads are
	 * posted through it.
	 */
	private Handler mHandler = new Handler();

	private int index;
	private DataLoadListener listLoadCall;

	private View view;

	/**
	 * Set by firstLoad for non-local lists, so a second firstLoad on the same layout does nothing;
	 * local lists never set it and reload on every firstLoad.
	 */
	private boolean isLoad = false;
	private boolean isLocal;

	private TabData tabData;

	private LinearLayout mRequestLayout;// 请求数据布局
	private LinearLayout mFailureLayout;// 请求数据失败布局

	private TextView emptyViewTv;// 空布局

	private Context mContext;
	/**
	 * Zero means no override. showLoginLayout then falls back to the contribute module's color and
	 * then to the default button color.
	 */
	private int loginButColor = 0;
	
	/**
	 * Set true only by the five-argument constructor; showData uses it to choose showEmptyLayout
	 * over showEmpty.
	 */
	private boolean isToLogin=false;

	public ListViewLayout(Context context, AttributeSet attrs, int topMargin,
			int bottomMargin) {
		super(context, attrs);
		mContext=context;
		view = LayoutInflater.from(context).inflate(R.layout.x_list_layout,
				null);
		listView = (XListView) view.findViewById(R.id.list_view);
		listView.init(topMargin, bottomMargin);
		emptyView = (TextView) view.findViewById(R.id.emptyView);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		// The list stays hidden until showData finds rows or a header to show.
		listView.setVisibility(View.GONE);

		mRequestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
		mFailureLayout = (LinearLayout) view
				.findViewById(R.id.loading_failure_layout);

		// A tap on the failure panel hides the list and itself, shows the loading panel and asks
		// for a fresh load 500 ms later. This relies on setListLoadCall having been called.
		mFailureLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listView.setVisibility(View.GONE);
				mFailureLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);

				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						listLoadCall.onLoadMore(ListViewLayout.this, true);
					}
				}, 500);

			}
		});

		addView(view);
	}

	/**
	 * Inflates the login layout. Only this constructor fills mEmptyLayout, mLoginLayout and
	 * emptyViewTv, so showEmptyLayout and showLoginLayout need a layout built this way.
	 */
	public ListViewLayout(Context context, AttributeSet attrs, int topMargin,
			int bottomMargin, boolean isToLogin) {// 增加版输入参数 true 为有登录
		super(context, attrs);
		mContext = context;
		this.isToLogin = isToLogin;
		view = LayoutInflater.from(context).inflate(
				R.layout.x_list_layout_login, null);
		listView = (XListView) view.findViewById(R.id.list_view);
		listView.init(topMargin, bottomMargin);
		emptyView = (TextView) view.findViewById(R.id.emptyView);
		emptyViewTv = (TextView) view.findViewById(R.id.empty_layout_tv);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setVisibility(View.GONE);

		mRequestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
		mFailureLayout = (LinearLayout) view
				.findViewById(R.id.loading_failure_layout);
		mEmptyLayout = (RelativeLayout) view.findViewById(R.id.empty_layout);
		mLoginLayout = (LinearLayout) view.findViewById(R.id.login_layout);

		mFailureLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listView.setVisibility(View.GONE);
				mFailureLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);

				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						listLoadCall.onLoadMore(ListViewLayout.this, true);
					}
				}, 500);

			}
		});

		addView(view);
	}

	public ListViewLayout(Context context, AttributeSet attrs) {
		// Delegates with zero top and bottom margins.
		this(context, attrs, 0, 0);
		this.mContext = context;
	}

	/** 显示空页面 **/
	public void showEmptyLayout() {
		mEmptyLayout.setVisibility(View.VISIBLE);
		mLoginLayout.setVisibility(View.GONE);
		mRequestLayout.setVisibility(View.GONE);
	}

	/** 显示内容页 **/
	public void showContentLayout() {
		// The null checks let this run on layouts from the other constructors, where both panels
		// stay null.
		if (null != mEmptyLayout) {
			if (mEmptyLayout.getVisibility() == View.VISIBLE) {
				mEmptyLayout.setVisibility(View.GONE);
			}
		}
		if (null != mLoginLayout) {
			if (mLoginLayout.getVisibility() == View.VISIBLE) {
				mLoginLayout.setVisibility(View.GONE);
			}
		}
	}

	/** 显示登录页面 **/
	@SuppressLint("NewApi")
	public void showLoginLayout(final ILogin iLogin) {
		mLoginLayout.setVisibility(View.VISIBLE);
		mEmptyLayout.setVisibility(View.GONE);
		mRequestLayout.setVisibility(View.GONE);
		Button loginBtn = (Button) mLoginLayout
				.findViewById(R.id.submit_login_btn);
		// Color priority: an explicit loginButColor, then the contribute module's buttonBgColor
		// string, then ButtonColorUtil's default. The first two are each paired with a fixed
		// #dddddd drawable.
		if(loginButColor!=0){
			loginBtn.setBackgroundDrawable(ConfigureUtils.getButtonBgColor(
					new ColorDrawable(Color.parseColor("#dddddd")),
					new ColorDrawable(loginButColor)));
		}else{
			ModuleData bean = ConfigureUtils.getModule("contribute");
			if (!TextUtils.isEmpty(bean
					.getButtonBgColor())) {
				loginBtn.setBackgroundDrawable(ConfigureUtils.getButtonBgColor(
						new ColorDrawable(Color.parseColor("#dddddd")),
						new ColorDrawable(Color.parseColor(bean
								.getButtonBgColor()))));
			} else {
				loginBtn.setBackgroundDrawable(ButtonColorUtil
						.getButtonColor());
			}
		}

		// setOnClickListener replaces any earlier listener, so repeated calls do not stack login
		// handlers.
		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				iLogin.goLogin();
			}
		});

	}

	public LinearLayout getLoginLayout() {
		return mLoginLayout;
	}

	@Override
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setLoginButColor(int loginButColor){
		this.loginButColor = loginButColor;
	}

	@Override
	public boolean isLocal() {
		return isLocal;
	}

	@Override
	public void setLocal(boolean local) {
		isLocal = local;
	}
	
	public void setEmptyTextColor(String color){
		emptyView.setTextColor(Color.parseColor(color));
	}

	public void setEmptyImage(int id) {
		emptyView.setBackgroundResource(id);
	}
	
	public void setEmptyHeadImage(int id){
		// The padding is 10 scaled by Variable.DESITY and truncated; for example, 1.5 gives 15 px.
		emptyView.setCompoundDrawablePadding((int) (Variable.DESITY * 10));
		emptyView.setCompoundDrawables(null, setTextImg(id), null, null);
	}
	
	private Drawable setTextImg(int mid) {
		Drawable drawable = mContext.getResources().getDrawable(mid);
		// setCompoundDrawables draws using the drawable's own bounds, so they must be set here or
		// the image would not appear.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		return drawable;
	}
	
	public View getHeaderView() {
		return headerView;
	}

	/**
	 * Each call adds another header to the list, but the field keeps only the last one, which is
	 * the one removeHeaderView and readdHeaderView act on.
	 */
	public void setHeaderView(View headerView) {
		this.headerView = headerView;
		getListView().addHeaderView(headerView);
	}
	
	public void removeHeaderView(){
		if(headerView!=null){
			getListView().removeHeaderView(headerView);
		}
	}
	/**
	 * 一个页面多个list头处理
	 */
	public void readdHeaderView(){
		if(headerView!=null){
			getListView().addHeaderView(headerView);
		}
	}

	public void setEmptyText(String text) {
		emptyView.setText(text);
		if (emptyViewTv != null)
			emptyViewTv.setText(text);
		// Setting the empty text also turns off pull-to-load-more on the list.
		listView.setPullLoadEnable(false);
	}

	public void setScrollListener(PauseOnScrollListener onScrollListener) {
		listView.setOnScrollListener(onScrollListener);
	}

	public XListView getListView() {
		return listView;
	}

	public LinearLayout getmRequestLayout() {
		return mRequestLayout;
	}

	public LinearLayout getmFailureLayout() {
		return mFailureLayout;
	}

	@Override
	public DataListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(DataListAdapter adapter) {
		this.adapter = adapter;
		listView.setAdapter(adapter);
		// Gives the adapter a back reference to this layout through setListView.
		adapter.setListView(ListViewLayout.this);
	}

	@Override
	public void setColumnCount(int num) {

	}

	public void setListLoadCall(DataLoadListener listLoadCall) {
		this.listLoadCall = listLoadCall;
	}

	public void firstLoad() {
		// Example: with isLocal false, the first call loads and sets isLoad, and later calls
		// return at once. With isLocal true, every call loads.
		if (this.listLoadCall != null && !isLoad) {
			if (!isLocal)
				isLoad = true;
			listLoadCall.onLoadMore(ListViewLayout.this, true);
		}
	}

	@Override
	public void onRefresh() {
		if (listLoadCall != null) {
			listLoadCall.onLoadMore(ListViewLayout.this, true);
		}
	}

	public void updateRefreshTime(String time) {
		listView.setRefreshTime(time);
	}

	public void updateRefreshTime() {
		// Passes raw epoch milliseconds as a decimal string, not a formatted time.
		listView.setRefreshTime(System.currentTimeMillis() + "");
	}

	@Override
	public void onLoadMore() {
		if (listLoadCall != null) {
			listLoadCall.onLoadMore(ListViewLayout.this, false);
		}
	}

	@Override
	public void showFailure() {
		// Spinners stop 200 ms later. The failure panel appears only when the adapter has no rows,
		// so a failed page load keeps the rows already shown.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		}, 200);

		mRequestLayout.setVisibility(View.GONE);
		if (adapter.getCount() == 0)
			mFailureLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void showData(boolean isRefresh) {
		mRequestLayout.setVisibility(View.GONE);
		mFailureLayout.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);

		// An empty adapter with a header keeps the list visible so the header shows, then returns
		// early. Both paths call stopListRefresh exactly once.
		if (adapter.isEmpty()) {
			if(headerView!=null){//如果List 有头 显示
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				stopListRefresh(isRefresh);
				return;
			}
			// Without a header, the login variant shows its empty panel and the plain variant
			// shows the empty text view.
			if(isToLogin){
				showEmptyLayout();
			}else {
				showEmpty();
			}
		} else{
			listView.setVisibility(View.VISIBLE);
			showContentLayout();
		}

		stopListRefresh(isRefresh);

	}
	
	/**
	 * After 500 ms, it stops the pull-to-refresh spinner only for a refresh, while the load-more
	 * footer is always stopped.
	 */
	public void stopListRefresh(final boolean isRefresh){
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (isRefresh) {
					listView.stopRefresh();
				}
				listView.stopLoadMore();
			}
		}, 500);
	}

	public void showEmpty() {
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}

	public void showRefreshProgress(final int count) {
		listView.showRefreshProgress(count);
	}

	public void setRefreshTime(String time) {
		listView.setRefreshTime(time);
	}

	public void setPullLoadEnable(boolean state) {
		listView.setPullLoadEnable(state);
	}

	@Override
	public TabData getTab() {
		return tabData;
	}

	@Override
	public void setTabData(TabData mTabData) {
		this.tabData = mTabData;
	}

	// 登录使用
	public interface ILogin {

		/**
		 * Called when the login button shown by showLoginLayout is tapped.
		 */
		public void goLogin();
	}
}
