/*
 * Shows the side menu of app modules. On view creation it sets a background from an asset image or
 * a configured color, positions the content, and wires the list, loading and failure panels and
 * the optional header logo. Once the activity exists, it first renders any module JSON cached in
 * fdb, then passes a built URL to fh.get, and a successful reply replaces the cache and
 * re-renders. adapterModuleData merges the parsed ModuleBeans into the shared
 * ConfigureUtils.module_datas map and rebuilds the shared ConfigureUtils.module_list, which the
 * inner adapter lays out one, two or three items per row depending on the menu style. Tapping an
 * item hands its ModuleData to the hosting HomeEvent activity and moves the checked highlight.
 */
package com.zenbefen.android.main.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBAppBean;
import com.zenbefen.android.main.bean.ModuleBean;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 侧滑首页模块
 */
public class MenuFrameLeftFragment extends BaseFragment implements OnClickListener {

	/**
	 * Left-aligned header logo; it is hidden when navigate_magin_left is "center", and the
	 * centered logo is used instead.
	 */
	private ImageView mHeaderLogo;
	/**
	 * Centered header logo; it is hidden unless navigate_magin_left is "center".
	 */
	private ImageView mHeaderCenterLogo;
	private RelativeLayout mMenuHeaderLayout;
	/**
	 * Stays null until adapterModuleData first binds the list, and that null is how it tells a
	 * first bind from a refresh.
	 */
	private MenuFrameLeftAdapter mAppAdapter;
	private ListView mListView;
	// 当数据库没有数据时，获取数据显示加载界面，有数据时界面保持不变
	private boolean mDBIsNull = true;
	/**
	 * Shown only after a failed fetch while nothing cached was rendered; tapping it retries.
	 */
	private LinearLayout mFailLoadLayout;
	/**
	 * Loading panel; it is hidden as soon as any module data has been rendered.
	 */
	private LinearLayout mRequestLayout;

	/**
	 * Empty view added as the list's header row; one instance per fragment, so it can be removed
	 * and re-added.
	 */
	private View topSpace;

	/**
	 * Row inflater for the adapter's getHolder, taken from mContext because it is needed after
	 * onCreateView has returned.
	 */
	public LayoutInflater mInflater;

	/**
	 * Runs before onCreateView, so the inflater and topSpace exist before any view or adapter uses
	 * them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		topSpace = new View(mContext);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The root must be a RelativeLayout, because the gravity step below casts it to one.
		mContentView = inflater.inflate(R.layout.menu_frame_left_layout, null);
		Bitmap image = null;
		InputStream is = null;
		// A missing or unreadable asset ends in the catch with image still null, which selects the
		// color fallback below.
		try {// 图片同名的bitmap
			is = getResources().getAssets().open("menu_picture.png");
			image = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed before the decoded bitmap is used; decodeStream has already
			// read it fully by then.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs in finally, so a background is set whether or not opening the asset threw.
			if (image != null) {
				mContentView.setBackgroundDrawable(new BitmapDrawable(image));
			} else {
				mContentView.setBackgroundColor(ConfigureUtils.menuBackgroundColor);
			}
		}

		// A menuGravity of 2 centers the content vertically, 3 pushes it to the bottom, and any
		// other value keeps the gravity from the layout.
		if (ConfigureUtils.menuGravity == 2) {
			((RelativeLayout) mContentView).setGravity(Gravity.CENTER_VERTICAL);
		} else if (ConfigureUtils.menuGravity == 3) {
			((RelativeLayout) mContentView).setGravity(Gravity.BOTTOM);
		}

		// Must run before onActivityCreated, which touches mRequestLayout, mFailLoadLayout and
		// mListView.
		getViews();
		return mContentView;
	}


	/**
	 * Views exist by now, so cached data can be bound at once.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The cache is read first so that mDBIsNull is settled before the fetch's failure handler
		// checks it.
		getAppDataFromDB();
		getAppData();

	}

	/**
	 * 从数据库读取缓存的app数据
	 */
	private void getAppDataFromDB() {
		// Only the first stored record is read; the success handler deletes every record before
		// saving, which keeps at most one after a successful fetch.
		List<DBAppBean> appDatas = fdb.findAll(DBAppBean.class);
		if (appDatas != null && appDatas.size() > 0) {
			DBAppBean bean = appDatas.get(0);
			if (bean != null) {

				String data = bean.getData();
				// An empty cached string or a parse giving null or no modules leaves mDBIsNull
				// true, so a later fetch failure shows the failure panel.
				if (!TextUtils.isEmpty(data)) {
					List<ModuleBean> list = ConfigureUtils.parseModule(bean.getData());
					if (list != null && list.size() > 0) {
						// Marks that something is on screen, so a later fetch failure only toasts
						// and keeps the cached menu.
						mDBIsNull = false;
						mRequestLayout.setVisibility(View.GONE);
						adapterModuleData(list);
					}
				}
			}
		}

	}

	/**
	 * app获取最新数据
	 */
	private void getAppData() {
		// The query begins with "&", so ConfigureUtils.app is expected to already carry a query
		// string; the ad image value defaults to an empty string when none is stored.
		String url = ConfigureUtils.app + "&version_code=" + Util.getVersionCode(mContext) + "&version=" + Util.getVersionName(mContext) + "&debug=" + Util.getDebug() +
				"&adimg=" + mSharedPreferenceService.get("AD_IMG", "");
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				// An empty reply is ignored, leaving both the cache and the current menu as they
				// were.
				if (!Util.isEmpty(t)) {
					//app的数据存入数据库
					DBAppBean dbAppBean = new DBAppBean();
					dbAppBean.setData(t);
					dbAppBean.setUrl(url);
					// Deleting before saving keeps a single cached row; in the reverse order the
					// new row would be deleted too.
					fdb.deleteByWhere(DBAppBean.class, null);
					fdb.save(dbAppBean);
					// Ad data is parsed from the same reply before the modules are rebuilt.
					JsonUtil.parseAd(t);
					List<ModuleBean> list = ConfigureUtils.parseModule(t);
					// A null parse result skips rendering, but an empty list still reaches
					// adapterModuleData, which then shows an empty list and opens no module.
					if (list != null) {
						adapterModuleData(list);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				// The toast text depends on whether the device is offline or the request failed
				// while connected.
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				} else {
					showToast(R.string.error_connection);
				}
				// With a cached menu already shown, the failure panel stays hidden and only the
				// toast appears.
				if (mDBIsNull) {
					mRequestLayout.setVisibility(View.GONE);
					mFailLoadLayout.setVisibility(View.VISIBLE);
					// Each failure sets a new listener, replacing the previous one on the same
					// panel.
					mFailLoadLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							mRequestLayout.setVisibility(View.VISIBLE);
							mFailLoadLayout.setVisibility(View.GONE);
							// A retry goes through the same success and failure handling as the
							// first request.
							getAppData();
						}
					});
				}
			}

		});
	}

	/**
	 * Rebuilds the shared menu list from parsed beans, refreshes or creates the adapter, and opens
	 * the first module when no child fragment is shown yet. For example, beans [A known, B unknown
	 * with type "1", C unknown with type "2"] give module_list [A updated, new C].
	 */
	private void adapterModuleData(List<ModuleBean> list) {
		// A new list is assigned on every call, so an existing adapter must be given it through
		// setModuleData below.
		ConfigureUtils.module_list = new ArrayList<ModuleData>();
		for (ModuleBean bean : list) {
			// 不是所有模块都可以显示
			if (ConfigureUtils.module_datas.get(bean.getModule_id()) == null) {
				// Modules absent from module_datas are kept only as type "2" entries, built fresh
				// with the outlink as their web URL; every other unknown module is dropped.
				if (bean.getType().equals("2")) {
					ModuleData m = new ModuleData();
					m.setModule_id(bean.getModule_id());
					m.setWebUrl(bean.getOutlink());
					m.setName(bean.getTitle());
					m.setIcon(bean.getIcon());
					ConfigureUtils.module_list.add(m);
				}
				continue;
			}
			// For known modules the shared map entry is updated in place, so the same ModuleData
			// object is both in the map and in module_list.
			if (bean.getType().equals("2")) {
				ConfigureUtils.module_datas.get(bean.getModule_id()).setWebUrl(bean.getOutlink());
			}
			ConfigureUtils.module_datas.get(bean.getModule_id()).setIcon(bean.getIcon());
			ConfigureUtils.module_datas.get(bean.getModule_id()).setName(bean.getTitle());
			// List order follows the order of the parsed beans.
			ConfigureUtils.module_list.add(ConfigureUtils.module_datas.get(bean.getModule_id()));
		}

		mListView.setVisibility(View.VISIBLE);
		mRequestLayout.setVisibility(View.GONE);
		// On a refresh the adapter keeps its checked id and view state and only swaps its list.
		if (mAppAdapter != null) {
			mAppAdapter.setModuleData(ConfigureUtils.module_list);
			mAppAdapter.notifyDataSetChanged();
		} else {
			// Removing first ensures topSpace is not added to the list twice.
			try {
				mListView.removeHeaderView(topSpace);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The header is added before setAdapter, which older ListView versions require.
			try {
				mListView.addHeaderView(topSpace);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The adapter reads ConfigureUtils.module_list when it is constructed, so it must be
			// created after the list is rebuilt above.
			mAppAdapter = new MenuFrameLeftAdapter();
			mListView.setAdapter(mAppAdapter);
		}
		//默认打开第一个模块, when no module (such as a pushed one) is shown yet
		if (ConfigureUtils.module_list.size() > 0 && getFragmentManager().findFragmentById(R.id.sild_menu) == null) {
			((HomeEvent) mContext).gotoChild(ConfigureUtils.module_list.get(0));
		}

	}


	/**
	 * Looks up the panels, list and header views and applies the configured padding and header
	 * style; mContentView must already be inflated.
	 */
	private void getViews() {
		mListView = (ListView) mContentView.findViewById(R.id.menu_frame_left_listview);
		mListView.setPadding(Util.toDip(ConfigureUtils.paddingLeft), Util.toDip(ConfigureUtils.paddingTop), Util.toDip(ConfigureUtils.paddingRight), Util.toDip(ConfigureUtils.paddingBottom));
		mFailLoadLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mFailLoadLayout.setVisibility(View.GONE);

		mMenuHeaderLayout = (RelativeLayout) mContentView.findViewById(R.id.menu_frame_left_header_layout);
		mHeaderLogo = (ImageView) mContentView.findViewById(R.id.menu_frame_left_header_logo);
		mHeaderCenterLogo = (ImageView) mContentView.findViewById(R.id.menu_frame_left_header_center_logo);
		// The header is changed only when show_menu_navigate is 1; otherwise it keeps the
		// visibility set by the layout.
		if (ConfigureUtils.show_menu_navigate == 1) {
			mMenuHeaderLayout.setVisibility(View.VISIBLE);
			mMenuHeaderLayout.setBackgroundColor(ConfigureUtils.colorScheme_main);
			if (ConfigureUtils.navigate_magin_left.equals("center")) {
				mHeaderCenterLogo.setImageResource(R.drawable.daohanglogo);
				mHeaderLogo.setVisibility(View.GONE);
			} else {
				mHeaderLogo.setImageResource(R.drawable.daohanglogo);
				mHeaderCenterLogo.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Lays out module_list as rows of one item (styles 1 and 2 and any other value), two items
	 * (style 3) or three items (style 4), and tracks one checked module by its sign.
	 */
	private class MenuFrameLeftAdapter extends BaseAdapter {
		/**
		 * Captures the shared list at construction; later rebuilds reach this adapter only through
		 * setModuleData.
		 */
		private List<ModuleData> list = ConfigureUtils.module_list;
		private View oldCheckedView;//上次选中的选项
		/**
		 * Sign of the highlighted module; a match on rebinding re-applies the checked color and
		 * points oldCheckedView at that cell.
		 */
		private String checkedModuleId;

		/**
		 * The first module starts as checked, matching adapterModuleData opening the first module
		 * by default.
		 */
		public MenuFrameLeftAdapter() {
			if (list != null && list.size() > 0) {
				checkedModuleId = list.get(0).getSign();
			}
		}

		/**
		 * Row count is the item count divided by the items per row, rounded up: 5 items in style 3
		 * give 3 rows, and 7 items in style 4 give 3 rows.
		 */
		@Override
		public int getCount() {
			if (ConfigureUtils.getMenuStyle() == 3) {
				return list.size() % 2 == 0 ? list.size() / 2 : list.size() / 2 + 1;
			} else if (ConfigureUtils.getMenuStyle() == 4) {
				return list.size() % 3 == 0 ? list.size() / 3 : list.size() / 3 + 1;
			} else {
				return list.size();
			}
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		public void setModuleData(List<ModuleData> l) {
			list = l;
		}

		/**
		 * First item of the row: index 2p in style 3, 3p in style 4, and p otherwise. For example,
		 * row 2 of style 4 starts at index 6.
		 */
		public ModuleData getLeft(int position) {
			if (ConfigureUtils.getMenuStyle() == 3) {
				return list.get(position * 2);
			} else if (ConfigureUtils.getMenuStyle() == 4) {
				return list.get(position * 3);
			} else {
				return list.get(position);
			}
		}

		/**
		 * Index 2p+1 in style 3 and 3p+1 otherwise; getView calls it only for styles 3 and 4 after
		 * checking that the index is below the list size.
		 */
		public ModuleData getMiddle(int position) {
			if (ConfigureUtils.getMenuStyle() == 3) {
				return list.get(position * 2 + 1);
			} else {
				return list.get(position * 3 + 1);
			}
		}

		/**
		 * Index 3p+2; getView calls it only for style 4 after checking the bound.
		 */
		public ModuleData getRight(int position) {
			return list.get(position * 3 + 2);
		}

		/**
		 * Caches a row's child views so a recycled row skips the findViewById lookups; children
		 * missing from the chosen layout are left null.
		 */
		class ViewHolder {
			View itemLayout1, itemLayout2, itemLayout3;
			ImageView img1, img2, img3;
			TextView txt1, txt2, txt3;
			View space;
			View leftLine, rightLine, topLine, bottomLine, leftCenterLine, rightCenterLine;
		}

		/**
		 * The separator-line layout takes precedence over the menu style; after that, styles 1, 2
		 * and 3 pick their own layouts and any other style uses the fourth.
		 */
		public View getHolder() {
			int id;
			if (ConfigureUtils.hasSeparatorline()) {
				id = R.layout.menu_frame_left_list_item_5;
			} else if (ConfigureUtils.getMenuStyle() == 1) {
				id = R.layout.menu_frame_left_list_item_1;
			} else if (ConfigureUtils.getMenuStyle() == 2) {
				id = R.layout.menu_frame_left_list_item_2;
			} else if(ConfigureUtils.getMenuStyle() == 3){
				id = R.layout.menu_frame_left_list_item_3;
			}
			else {
				id = R.layout.menu_frame_left_list_item_4;
			}
			Log.d("app_factory","MenuStyle = "+ConfigureUtils.getMenuStyle());
			return mInflater.inflate(id, null);
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// Sizing, colors and separator setup run only when a row is inflated; a recycled row
			// reuses what was applied then.
			if (view == null) {
				holder = new ViewHolder();
				view= getHolder();
				holder.itemLayout1 = view.findViewById(R.id.item_layout1);
				holder.itemLayout2 = view.findViewById(R.id.item_layout2);
				holder.itemLayout3 = view.findViewById(R.id.item_layout3);
				holder.img1 = (ImageView) view.findViewById(R.id.appcenter_listitem_img1);
				holder.img2 = (ImageView) view.findViewById(R.id.appcenter_listitem_img2);
				holder.img3 = (ImageView) view.findViewById(R.id.appcenter_listitem_img3);
				holder.txt1 = (TextView) view.findViewById(R.id.appcenter_listitem_txt1);
				holder.txt2 = (TextView) view.findViewById(R.id.appcenter_listitem_txt2);
				holder.txt3 = (TextView) view.findViewById(R.id.appcenter_listitem_txt3);
				holder.space = view.findViewById(R.id.frame_line);
				holder.topLine = view.findViewById(R.id.item_top_line);
				holder.bottomLine = view.findViewById(R.id.item_bottom_line);
				holder.leftLine = view.findViewById(R.id.item_left_line);
				holder.leftCenterLine = view.findViewById(R.id.item_left_center_line);
				holder.rightCenterLine = view.findViewById(R.id.item_right_center_line);
				holder.rightLine = view.findViewById(R.id.item_right_line);

				// Each cell is menuSize wide and menuSize plus the text height tall, with the text
				// height being dip2px of menuTextSize + 8, for example dip2px(22) when
				// menuTextSize is 14.
				LinearLayout.LayoutParams lp_item_1 = (LinearLayout.LayoutParams) holder.itemLayout1.getLayoutParams();
				lp_item_1.width = Util.parseSize320(ConfigureUtils.menuSize);
				lp_item_1.height = Util.parseSize320(ConfigureUtils.menuSize) + Util.dip2px(mContext, ConfigureUtils.menuTextSize + 8);

				// Only the separator layout's rows and a few others contain frame_line, so a null
				// check guards it.
				if (holder.space != null) {
					if (0 == position) {
						holder.space.setVisibility(View.VISIBLE);
					} else {
						holder.space.setVisibility(View.GONE);
					}
				}
				// Horizontal lines span the full width and vertical lines the full height, all
				// with the configured thickness and color; the two layout param objects are each
				// shared by several lines.
				if (ConfigureUtils.hasSeparatorline()) {
					LinearLayout.LayoutParams line_lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dip2px(mContext, ConfigureUtils.moduleSeparatorlineWidth));
					LinearLayout.LayoutParams line_lp2 = new LinearLayout.LayoutParams(Util.dip2px(mContext, ConfigureUtils.moduleSeparatorlineWidth), LinearLayout.LayoutParams.MATCH_PARENT);
					holder.topLine.setLayoutParams(line_lp1);
					holder.bottomLine.setLayoutParams(line_lp1);
					holder.leftLine.setLayoutParams(line_lp2);
					holder.leftCenterLine.setLayoutParams(line_lp2);
					holder.rightCenterLine.setLayoutParams(line_lp2);
					holder.rightLine.setLayoutParams(line_lp2);
					holder.topLine.setBackgroundColor(ConfigureUtils.moduleSeparatorlineColor);
					holder.bottomLine.setBackgroundColor(ConfigureUtils.moduleSeparatorlineColor);
					holder.leftLine.setBackgroundColor(ConfigureUtils.moduleSeparatorlineColor);
					holder.leftCenterLine.setBackgroundColor(ConfigureUtils.moduleSeparatorlineColor);
					holder.rightCenterLine.setBackgroundColor(ConfigureUtils.moduleSeparatorlineColor);
					holder.rightLine.setBackgroundColor(ConfigureUtils.moduleSeparatorlineColor);
					if (0 == position) {
						holder.topLine.setVisibility(View.VISIBLE);
					} else {
						holder.topLine.setVisibility(View.GONE);
					}
					// An outer line is hidden when the list has no padding on that side, and the
					// top line also hides when paddingTop is 0 or less, even on the first row.
					if (ConfigureUtils.paddingLeft <= 0) {
						holder.leftLine.setVisibility(View.GONE);
					}
					if (ConfigureUtils.paddingRight <= 0) {
						holder.rightLine.setVisibility(View.GONE);
					}
					if (ConfigureUtils.paddingTop <= 0) {
						holder.topLine.setVisibility(View.GONE);
					}
				}
				holder.itemLayout1.setLayoutParams(lp_item_1);

				LinearLayout.LayoutParams lp_item_2 = (LinearLayout.LayoutParams) holder.itemLayout2.getLayoutParams();
				lp_item_2.width = Util.parseSize320(ConfigureUtils.menuSize);
				lp_item_2.height = Util.parseSize320(ConfigureUtils.menuSize) + Util.dip2px(mContext, ConfigureUtils.menuTextSize + 8);
				holder.itemLayout2.setLayoutParams(lp_item_2);

				LinearLayout.LayoutParams lp_item_3 = (LinearLayout.LayoutParams) holder.itemLayout3.getLayoutParams();
				lp_item_3.width = Util.parseSize320(ConfigureUtils.menuSize);
				lp_item_3.height = Util.parseSize320(ConfigureUtils.menuSize) + Util.dip2px(mContext, ConfigureUtils.menuTextSize + 8);
				holder.itemLayout3.setLayoutParams(lp_item_3);

				// Icons are square, with their width copied from the computed height.
				LinearLayout.LayoutParams lp_icon_1 = (LinearLayout.LayoutParams) holder.img1.getLayoutParams();
				lp_icon_1.height = Util.parseSize320(ConfigureUtils.menuIconSize);
				lp_icon_1.width = lp_icon_1.height;
				holder.img1.setLayoutParams(lp_icon_1);

				LinearLayout.LayoutParams lp_icon_2 = (LinearLayout.LayoutParams) holder.img2.getLayoutParams();
				lp_icon_2.height = Util.parseSize320(ConfigureUtils.menuIconSize);
				lp_icon_2.width = lp_icon_2.height;
				holder.img2.setLayoutParams(lp_icon_2);

				LinearLayout.LayoutParams lp_icon_3 = (LinearLayout.LayoutParams) holder.img3.getLayoutParams();
				lp_icon_3.height = Util.parseSize320(ConfigureUtils.menuIconSize);
				lp_icon_3.width = lp_icon_3.height;
				holder.img3.setLayoutParams(lp_icon_3);

				// One ColorStateList is shared by all three labels, so their text colors change
				// with the same view states.
				ColorStateList colorStateList = ConfigureUtils.getMenuTextColor();
				holder.txt1.setTextColor(colorStateList);
				holder.txt2.setTextColor(colorStateList);
				holder.txt3.setTextColor(colorStateList);

				holder.txt1.setTextSize(ConfigureUtils.menuTextSize);
				holder.txt2.setTextSize(ConfigureUtils.menuTextSize);
				holder.txt3.setTextSize(ConfigureUtils.menuTextSize);

				// Not every row layout has a divider, so it is styled only when present.
				View divider = view.findViewById(R.id.divider);
				if (divider != null) {
					divider.setBackgroundColor(ConfigureUtils.menuDividerColor);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) divider.getLayoutParams();
					lp.height = ConfigureUtils.menuDividerHeight;
					divider.setLayoutParams(lp);
				}

				// The holder is stored on the row so the else branch can recover it when the row
				// is recycled.
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// The left cell is always filled; an exception while binding is printed and the row is
			// still returned.
			try {
				ModuleData bean1= getLeft(position);
				if (bean1 != null) {
					holder.itemLayout1.setVisibility(View.VISIBLE);
					holder.img1.setImageDrawable(ConfigureUtils.getModuleIcon(bean1.getModule_id()));
					// The module's local icon is shown first, then the image loader displays the
					// remote icon on top of it.
					loader.displayImage(bean1.getIcon(), holder.img1, ImageOption.def_trans);
					holder.txt1.setText(bean1.getName());
					holder.itemLayout1.setTag(bean1);

					// With no menuCheckedColor configured, highlighting is off and cell
					// backgrounds are left unchanged.
					if (!TextUtils.isEmpty(ConfigureUtils.menuCheckedColor)) {
						if (TextUtils.equals(checkedModuleId, bean1.getSign())) {
							oldCheckedView = holder.itemLayout1;
							holder.itemLayout1.setBackgroundColor(ConfigureUtils.parseColor(ConfigureUtils.menuCheckedColor));
						} else {
							holder.itemLayout1.setBackgroundColor(ConfigureUtils.menuItemBgNormalColor);
							// The alpha is 255 times the configured fraction, truncated; 0.5 gives
							// 127.
							holder.itemLayout1.getBackground().setAlpha((int) (255 * ConfigureUtils.menuItemBgNormalAlpha));
						}
					}

				}

				try {
					// Taps read the ModuleData from the cell's tag, so the tag set during binding
					// decides which module opens.
					holder.itemLayout1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(mContext, ((ModuleData) v.getTag()).getEnglish_name());

							((HomeEvent) mContext).gotoChild((ModuleData) v.getTag());
							if (!TextUtils.isEmpty(ConfigureUtils.menuCheckedColor)) {
								v.setBackgroundColor(ConfigureUtils.parseColor(ConfigureUtils.menuCheckedColor));
								// Only the previously checked cell is reset to the normal color
								// and alpha; tapping the already checked cell just re-applies the
								// checked color.
								if (oldCheckedView != null && oldCheckedView != v) {
									oldCheckedView.setBackgroundColor(ConfigureUtils.menuItemBgNormalColor);
									oldCheckedView.getBackground().setAlpha((int) (255 * ConfigureUtils.menuItemBgNormalAlpha));
								}
								oldCheckedView = v;
								checkedModuleId = ((ModuleData) v.getTag()).getSign();
							}

						}
					});
				} catch (Exception e) {
					showToast("goWhich Error1 : " + e);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The middle cell is bound only in styles 3 and 4 when its index is within the list.
			// Example: style 3 with 5 items, row 2 gives index 5, which is not below 5, so the
			// cell is made invisible.
			if ((ConfigureUtils.getMenuStyle() == 3 && position * 2 + 1 < list.size()) ||
					(ConfigureUtils.getMenuStyle() == 4 && position * 3 + 1 < list.size())) {
				ModuleData bean2 = null;
				try {
					bean2 = getMiddle(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bean2 != null) {
					holder.itemLayout2.setVisibility(View.VISIBLE);
					holder.img2.setImageDrawable(ConfigureUtils.getModuleIcon(bean2.getModule_id()));
					loader.displayImage(bean2.getIcon(), holder.img2, ImageOption.def_trans);
					holder.txt2.setText(bean2.getName());
					holder.itemLayout2.setTag(bean2);

					if (!TextUtils.isEmpty(ConfigureUtils.menuCheckedColor)) {
						if (TextUtils.equals(checkedModuleId, bean2.getSign())) {
							oldCheckedView = holder.itemLayout2;
							holder.itemLayout2.setBackgroundColor(ConfigureUtils.parseColor(ConfigureUtils.menuCheckedColor));
						} else {
							holder.itemLayout2.setBackgroundColor(ConfigureUtils.menuItemBgNormalColor);
							holder.itemLayout2.getBackground().setAlpha((int) (255 * ConfigureUtils.menuItemBgNormalAlpha));
						}
					}
				}
				try {
					holder.itemLayout2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(mContext, ((ModuleData) v.getTag()).getEnglish_name());

							((HomeEvent) mContext).gotoChild((ModuleData) v.getTag());

							if (!TextUtils.isEmpty(ConfigureUtils.menuCheckedColor)) {
								v.setBackgroundColor(ConfigureUtils.parseColor(ConfigureUtils.menuCheckedColor));
								if (oldCheckedView != null && oldCheckedView != v) {
									oldCheckedView.setBackgroundColor(ConfigureUtils.menuItemBgNormalColor);
									oldCheckedView.getBackground().setAlpha((int) (255 * ConfigureUtils.menuItemBgNormalAlpha));
								}
								oldCheckedView = v;
								checkedModuleId = ((ModuleData) v.getTag()).getSign();
							}

						}
					});
				} catch (Exception e) {
					showToast("goWhich Error2 : " + e);
				}
			} else if ((ConfigureUtils.getMenuStyle() == 3 && position * 2 + 1 >= list.size()) ||
					(ConfigureUtils.getMenuStyle() == 4 && position * 3 + 1 >= list.size())) {
				// INVISIBLE rather than GONE keeps the empty cell's space, so the last row's items
				// stay aligned with the rows above.
				holder.itemLayout2.setVisibility(View.INVISIBLE);
			}
			// The right cell exists only in style 4. Example: 7 items, row 2 gives index 8, which
			// is past the end, so the cell is hidden.
			if (ConfigureUtils.getMenuStyle() == 4 && position * 3 + 2 < list.size()) {
				ModuleData bean3 = null;
				try {
					bean3 = getRight(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bean3 != null) {
					holder.itemLayout3.setVisibility(View.VISIBLE);
					holder.img3.setImageDrawable(ConfigureUtils.getModuleIcon(bean3.getModule_id()));
					loader.displayImage(bean3.getIcon(), holder.img3, ImageOption.def_trans);
					holder.txt3.setText(bean3.getName());
					holder.itemLayout3.setTag(bean3);

					if (!TextUtils.isEmpty(ConfigureUtils.menuCheckedColor)) {
						if (TextUtils.equals(checkedModuleId, bean3.getSign())) {
							oldCheckedView = holder.itemLayout3;
							holder.itemLayout3.setBackgroundColor(ConfigureUtils.parseColor(ConfigureUtils.menuCheckedColor));
						} else {
							holder.itemLayout3.setBackgroundColor(ConfigureUtils.menuItemBgNormalColor);
							holder.itemLayout3.getBackground().setAlpha((int) (255 * ConfigureUtils.menuItemBgNormalAlpha));
						}
					}
				}
				try {
					holder.itemLayout3.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(mContext, ((ModuleData) v.getTag()).getEnglish_name());

							((HomeEvent) mContext).gotoChild((ModuleData) v.getTag());

							if (!TextUtils.isEmpty(ConfigureUtils.menuCheckedColor)) {
								v.setBackgroundColor(ConfigureUtils.parseColor(ConfigureUtils.menuCheckedColor));
								if (oldCheckedView != null && oldCheckedView != v) {
									oldCheckedView.setBackgroundColor(ConfigureUtils.menuItemBgNormalColor);
									oldCheckedView.getBackground().setAlpha((int) (255 * ConfigureUtils.menuItemBgNormalAlpha));
								}
								oldCheckedView = v;
								checkedModuleId = ((ModuleData) v.getTag()).getSign();
							}

						}
					});
				} catch (Exception e) {
					showToast("goWhich Error3 : " + e);
				}
			} else if (ConfigureUtils.getMenuStyle() == 4 && position * 3 + 2 >= list.size()) {
				holder.itemLayout3.setVisibility(View.INVISIBLE);
			}

			// In styles 1 and 2 neither branch runs, so the second and third cells keep whatever
			// visibility the inflated layout gives them.
			return view;
		}
	}

	@Override
	public void onClick(View view) {

	}

	public final static String NEW_LAB_KEY = "new_module_ids";

}
