/*
 * Hosts a help module with a four-tab bar (hot, trend, expert, mine) and a button for asking a
 * question. onCreateView stores the "module" argument in a static field before calling the base
 * class, and the action bar setup, question button, menu handling and back() all read that field.
 * getContentView looks up the views, attaches the listeners and programmatically clicks the first
 * tab. Each tab click recolours the bar and swaps a new child fragment into help_content. The
 * action bar's shape and what back() does depend on ConfigureUtils.temp_name, and navigation is
 * forwarded to the host activity through HomeEvent casts.
 */
package com.zenbefen.android.main.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.detail.help.HelpExpertFragment;
import com.zenbefen.android.main.detail.help.HelpHotFragment;
import com.zenbefen.android.main.detail.help.HelpMineFragment;
import com.zenbefen.android.main.detail.help.HelpQuestionActivity;
import com.zenbefen.android.main.detail.help.HelpTrendFragment;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.weather.WeatherView;

import java.util.ArrayList;
import java.util.List;

public class HelpFragment extends BaseSimpleFragment implements ModuleBackEvent {

	/**
	 * Static, so it is shared by every instance, and the most recent onCreateView overwrites it.
	 * It must be set before any listener, initActionBar, onMenuClick or back() reads it.
	 */
	public static ModuleData moduleData;

	/**
	 * Menu id passed to actionBar.addMenu and matched again in onMenuClick.
	 */
	private final int MENU_INFO = 1;

	/**
	 * Both lists are indexed 0..3 in tab order (hot, trend, expert, mine), matching mTabBg,
	 * mTabBgClicked and the indices given to MyTabItemClickListener.
	 */
	private List<TextView> mTabTexts;
	private List<ImageView> mTabImgs;

	private LinearLayout mHotBtn;
	private LinearLayout mTrendBtn;
	private LinearLayout mExpertBtn;
	private LinearLayout mMineBtn;

	private ImageView mHotImg;
	private ImageView mTrendImg;
	private ImageView mExpertImg;
	private ImageView mMineImg;

	private TextView mHotText;
	private TextView mTrendText;
	private TextView mExpertText;
	private TextView mMineText;

	private ImageView mQuestionBtn;

	/**
	 * Unselected icons by tab index; the entry at the same index in mTabBgClicked is that tab's
	 * selected icon.
	 */
	private int[] mTabBg = { R.drawable.hot, R.drawable.trend,
			R.drawable.pro, R.drawable.mine };
	private int[] mTabBgClicked = { R.drawable.hot_click,
			R.drawable.trend_click, R.drawable.pro_click,
			R.drawable.mine_click };

	/**
	 * Starts true; back() only routes to the host activity while it is true.
	 */
	private boolean isCanScrollToRight = true;

	@Override
	protected View getContentView(LayoutInflater inflater) {
		RelativeLayout mContentView = (RelativeLayout) inflater.inflate(
				R.layout.help, null);
		mContentView.setBackgroundColor(ConfigureUtils.globalBackground);
		mHotBtn = (LinearLayout) mContentView.findViewById(R.id.help_hot_btn);
		mTrendBtn = (LinearLayout) mContentView
				.findViewById(R.id.help_trend_btn);
		mExpertBtn = (LinearLayout) mContentView
				.findViewById(R.id.help_expert_btn);
		mMineBtn = (LinearLayout) mContentView.findViewById(R.id.help_mine_btn);
		mHotImg = (ImageView) mContentView.findViewById(R.id.help_hot_img);
		mTrendImg = (ImageView) mContentView.findViewById(R.id.help_trend_img);
		mExpertImg = (ImageView) mContentView
				.findViewById(R.id.help_expert_img);
		mMineImg = (ImageView) mContentView.findViewById(R.id.help_mine_img);
		mHotText = (TextView) mContentView.findViewById(R.id.help_hot_text);
		mTrendText = (TextView) mContentView
				.findViewById(R.id.help_trend_text);
		mExpertText = (TextView) mContentView
				.findViewById(R.id.help_expert_text);
		mMineText = (TextView) mContentView.findViewById(R.id.help_mine_text);
		mQuestionBtn = (ImageView) mContentView
				.findViewById(R.id.help_question_btn);
		// The insertion order here fixes which tab each listener index addresses, so it must stay
		// aligned with the icon arrays.
		mTabTexts = new ArrayList<TextView>();
		mTabTexts.add(mHotText);
		mTabTexts.add(mTrendText);
		mTabTexts.add(mExpertText);
		mTabTexts.add(mMineText);

		mTabImgs = new ArrayList<ImageView>();
		mTabImgs.add(mHotImg);
		mTabImgs.add(mTrendImg);
		mTabImgs.add(mExpertImg);
		mTabImgs.add(mMineImg);

		// Listeners must be attached before performClick, or the click below would do nothing.
		setListeners();

		// Selects tab 0 on creation, which highlights the hot tab and loads HelpHotFragment into
		// help_content.
		mHotBtn.performClick();

		return mContentView;
	}

	private void setListeners() {
		mHotBtn.setOnClickListener(new MyTabItemClickListener(0));
		mTrendBtn.setOnClickListener(new MyTabItemClickListener(1));
		mExpertBtn.setOnClickListener(new MyTabItemClickListener(2));
		mMineBtn.setOnClickListener(new MyTabItemClickListener(3));
		mQuestionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty token sends the user to LoginActivity. Otherwise the "name" extra
				// carries the same title that initActionBar shows.
				if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mContext,
							HelpQuestionActivity.class);
					intent.putExtra(
							"name",
							ConvertUtils.outFirstNotEmpty(
									moduleData.getNavBarTitle(),
									moduleData.getName()));
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Holds the tab index given in setListeners. Each click restyles all four tabs and loads the
	 * matching fragment. For example, index 2 makes the expert tab blue with pro_click, turns the
	 * other three gray with their normal icons, and shows HelpExpertFragment.
	 */
	private class MyTabItemClickListener implements View.OnClickListener {
		private int index;

		public MyTabItemClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// The bound 4 must equal the sizes of both lists and both icon arrays; adding a tab
			// means growing all of them.
			for (int i = 0; i < 4; i++) {
				if (i == index) {
					mTabTexts.get(i).setTextColor(Color.parseColor("#2091db"));
					mTabImgs.get(i).setImageResource(mTabBgClicked[i]);
				} else {
					mTabTexts.get(i).setTextColor(Color.parseColor("#999999"));
					mTabImgs.get(i).setImageResource(mTabBg[i]);
				}
			}
			switch (index) {
			case 0:
				replaceFragment(new HelpHotFragment());
				break;
			case 1:
				replaceFragment(new HelpTrendFragment());
				break;
			case 2:
				replaceFragment(new HelpExpertFragment());
				break;
			case 3:
				replaceFragment(new HelpMineFragment());
				break;
			// Only indices outside 0..3 reach this, and setListeners passes none.
			default:
				replaceFragment(new HelpHotFragment());
				break;
			}
		}

	}

	/**
	 * Every caller passes a newly built fragment, which is not yet added, so the replace branch
	 * runs. Each tab switch therefore pushes a back-stack entry.
	 */
	private void replaceFragment(Fragment fragment) {
		FragmentTransaction tran = getFragmentManager().beginTransaction();
		if (!fragment.isAdded()) {
			tran.replace(R.id.help_content, fragment);
			tran.addToBackStack(null);
			tran.commit();
		} else {
			tran.show(fragment);
		}
	}

	@Override
	protected boolean isBelowActionBar() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The arguments must be present and hold a ModuleData under "module", or this line throws.
		// The value is stored before super.onCreateView so that whatever that call triggers can
		// read it.
		moduleData = (ModuleData) this.getArguments().getSerializable("module");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initActionBar() {
		// "drawer" shows the modules icon plus an info or settings menu, chosen by whether a user
		// center exists. "magazine", "aihangzhou" and "wifisz" show a back icon. Any other name
		// sets no action view, though the title and colours are still applied.
		if ("drawer".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
			if (ConfigureUtils.isHasUserCenter()) {
				actionBar.addMenu(MENU_INFO,
						R.drawable.navbar_icon_info_selector);
			} else {
				actionBar.addMenu(MENU_INFO,
						R.drawable.navbar_icon_settingselector);
			}
		} else if ("magazine".equals(ConfigureUtils.temp_name)
				|| "aihangzhou".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		} else if ("tabbed".equals(ConfigureUtils.temp_name)) {
			// In "tabbed", a "more" module gets only a back icon. Other modules get the info or
			// settings menu, plus either a back icon (app modules) or a logo image.
			if (ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
				actionBar.setActionView(R.drawable.back_selector);
			} else {
				if (ConfigureUtils.isHasUserCenter()) {
					actionBar.addMenu(MENU_INFO,
							R.drawable.navbar_icon_info_selector);
				} else {
					actionBar.addMenu(MENU_INFO,
							R.drawable.navbar_icon_settingselector);
				}
				if (ConfigureUtils.isAppModule(moduleData.getModule_id())) {
					actionBar.setActionView(R.drawable.back_selector);
				} else {
					ImageView img = new ImageView(mActivity);
					// The width is the 35-dip size multiplied by navigate_magin_percent. For
					// example, a factor of 2 gives a logo slot twice the 35-dip width, while the
					// height fills the bar.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							Util.toDip(35)
									* ConfigureUtils.navigate_magin_percent,
							ViewGroup.LayoutParams.MATCH_PARENT);
					img.setLayoutParams(params);
					img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));
					img.setImageResource(R.drawable.daohanglogo);
					actionBar.setActionView(img);
				}
			}
		} else if ("wifisz".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		}
		actionBar.setTitle(ConvertUtils.outFirstNotEmpty(
				moduleData.getNavBarTitle(), moduleData.getName()));
		// An empty per-module colour falls back to the global nav-bar colour; otherwise the
		// module's colour string is parsed.
		if (TextUtils.isEmpty(moduleData.getNavBarBackground())) {
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		} else {
			actionBar.setBackgroundColor(ConfigureUtils.parseColor(moduleData
					.getNavBarBackground()));
		}
		// The alpha is applied to the background drawable after the colour is set, so it affects
		// whichever colour was chosen.
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	}

	/**
	 * onMenuClick opens WeatherActivity only when this is non-null and reports loaded.
	 */
	WeatherView weather;

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		// When MainTabActivity is the main activity, "more" and app modules return home. Other
		// modules open WeatherActivity only if weather is enabled, available and loaded; otherwise
		// nothing happens. Under any other main activity, this always returns home.
		case -2:
			if (ConfigureUtils.getMainActivity().equals(MainTabActivity.class)) {
				if (ConfigureUtils.isMoreModule(moduleData.getModule_id())
						|| ConfigureUtils.isAppModule(moduleData.getModule_id())) {
					((HomeEvent) getActivity()).toHome();
				} else {
					if (ConfigureUtils.showWeather
							&& ConfigureUtils.isHasWeather() && weather != null
							&& weather.isLoaded()) {
						getActivity().startActivity(
								new Intent(getActivity(), WeatherActivity.class));
					}
					// 天气
				}
			} else {
				((HomeEvent) getActivity()).toHome();
			}
			break;
		// Forwards the info or settings menu press to the host's rightClick.
		case MENU_INFO:
			((HomeEvent) getActivity()).rightClick();
			break;
		default:
			break;
		}
	}

	@Override
	public void back() {
		// "drawer" and "magazine" always return home. "tabbed" returns home only for "more"
		// modules. Other template names do nothing here.
		if (isCanScrollToRight) {
			if ("drawer".equals(ConfigureUtils.temp_name)) {
				((HomeEvent) getActivity()).toHome();
			} else if ("magazine".equals(ConfigureUtils.temp_name)) {
				((HomeEvent) getActivity()).toHome();
			} else if ("tabbed".equals(ConfigureUtils.temp_name)) {
				if (ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
					((HomeEvent) getActivity()).toHome();
				} else {
					return;
				}
			} 
		}
	}

}
