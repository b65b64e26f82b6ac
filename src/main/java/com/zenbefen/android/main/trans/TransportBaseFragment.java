/*
 * Shared base for the transport search fragments. onCreateView sets moduleData, from the "module"
 * argument when hosted elsewhere or from TransportFragment's static field inside
 * TransportActivity, and then delegates to the superclass. getContentView inflates one layout with
 * a date field, a search button and two auto-complete fields. It then calls initView and
 * setListener, which wires a date picker and sends the button to search(""). Subclasses override
 * initView and search. The dates offered are fifteen days starting today, and getDate turns the
 * chosen one into a year-month-day string.
 */
package com.zenbefen.android.main.trans;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.home.TransportFragment;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.weather.WeatherView;

import java.util.Calendar;

public class TransportBaseFragment extends BaseSimpleFragment {
    public static final String KEYWORDS = "keywords";
    public static final String DATE = "date";
	protected View vTitle;
	protected TextView tvDate;
	protected Button btnSearch;
	protected AutoCompleteTextView etTermainl;
	protected AutoCompleteTextView tvDeparture;
	protected ModuleData moduleData;
	WeatherView weather;
	/**
	 * Id of the menu that initActionBar adds with addMenu(1, ...); a click on it goes to the
	 * host's HomeEvent.rightClick unless the host is TransportActivity.
	 */
	private final int  MENU_INFO = 1;
	public TransportBaseFragment(){};
	/**
	 * The title is ignored here; each subclass keeps its own copy for labels and extras.
	 */
	public TransportBaseFragment(String title) {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		switch (mid) {
		case MENU_INFO:
			if(!(getActivity() instanceof TransportActivity)){
				((HomeEvent) getActivity()).rightClick();
			}
			break;
		// Inside TransportActivity this closes the activity. Otherwise, with MainTabActivity as
		// the main activity, a module listed as "more" goes home and any other opens weather when
		// both weather checks pass. With any other main activity it goes home.
		case -2:
			if(getActivity() instanceof TransportActivity){
				getActivity().finish();
			}else{
				if(ConfigureUtils.getMainActivity().equals(MainTabActivity.class)){
					if(ConfigureUtils.isMoreModule(moduleData.getModule_id())){
						((HomeEvent)getActivity()).toHome();
					}else{
						if(ConfigureUtils.showWeather && ConfigureUtils.isHasWeather()){
							getActivity().startActivity(new Intent(getActivity(), WeatherActivity.class));
						}
					}
				}else{
					((HomeEvent)getActivity()).toHome();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void initActionBar() {
		// A TransportActivity host or a null moduleData gets a plain back button and global
		// colours; the else branch can read moduleData because it is non-null there.
		if(getActivity() instanceof TransportActivity || moduleData == null){
			actionBar.setActionView(R.drawable.back_selector);
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
            actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
			actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		}else{
			// The template name chooses the left action view and whether menu id 1 is added; a
			// name matching none of the branches sets neither.
			if("drawer".equals(ConfigureUtils.temp_name)){
				actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
				if(ConfigureUtils.isHasUserCenter()){
					actionBar.addMenu(1, R.drawable.navbar_icon_info_selector);
				}else{
					actionBar.addMenu(1, R.drawable.navbar_icon_settingselector);
				}
			}else if("magazine".equals(ConfigureUtils.temp_name) || "aihangzhou".equals(ConfigureUtils.temp_name)){
				actionBar.setActionView(R.drawable.back_selector);
			}else if("tabbed".equals(ConfigureUtils.temp_name)){
				if(ConfigureUtils.isMoreModule(moduleData.getModule_id())){
					actionBar.setActionView(R.drawable.back_selector);
				}else{
					if(ConfigureUtils.isHasUserCenter()){
						actionBar.addMenu(1, R.drawable.navbar_icon_info_selector);
					}else{
						actionBar.addMenu(1, R.drawable.navbar_icon_settingselector);
					}
					ImageView img = new ImageView(mActivity);
					// Logo width is 35 dp scaled by navigate_magin_percent; the height fills the
					// bar.
					img.setLayoutParams(new RelativeLayout.LayoutParams(Util.toDip(35) * ConfigureUtils.navigate_magin_percent, RelativeLayout.LayoutParams.MATCH_PARENT));
					img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));
					img.setImageResource(R.drawable.daohanglogo);
					actionBar.setActionView(img);
				}
			}else if("wifisz".equals(ConfigureUtils.temp_name)){
				actionBar.setActionView(R.drawable.back_selector);
			}
			// A logo replaces the text title only when the flag is exactly "1"; otherwise
			// outFirstNotEmpty picks the title from the nav-bar title and the module name.
			if(moduleData.getShouldShowNavLogo().equals("1")){
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.toDip(40) * ConfigureUtils.navigate_magin_percent, Util.toDip(40));
				ImageView img = new ImageView(mContext);
				img.setLayoutParams(params);
				img.setImageResource(R.drawable.daohanglogo);
				actionBar.setTitleView(img);
			}else{
				actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(), moduleData.getName()));
			}
			if(TextUtils.isEmpty(moduleData.getNavBarBackground())){
				actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
			}else{
				actionBar.setBackgroundColor(ConfigureUtils.parseColor(moduleData.getNavBarBackground()));
			}
			actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
			actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(!(getActivity() instanceof TransportActivity)){
			// The arguments must carry a Serializable ModuleData under "module" when the host is
			// not TransportActivity.
			moduleData = (ModuleData) getArguments().getSerializable("module");
		}else{
			moduleData = TransportFragment.moduleData;
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		View mContentView = inflater.inflate(R.layout.transprot_layout, null);
		tvDate = (TextView) mContentView.findViewById(R.id.tvDate);
		vTitle = mContentView.findViewById(R.id.vTitle);
		vTitle.setBackgroundColor(ConfigureUtils.colorScheme_main);
		btnSearch = (Button) mContentView.findViewById(R.id.btnSearch);
		ConfigureUtils.getModule("chuxing");
		int buttonBgColor = ConfigureUtils.colorScheme_main;
		// A per-module button colour replaces the main scheme colour; getButtonBgColor combines it
		// with the fixed grey for the button background.
		if(!Util.isEmpty(this.moduleData.getButtonBgColor())){
			buttonBgColor = Color.parseColor(this.moduleData.getButtonBgColor());
		}
		btnSearch.setBackgroundDrawable(ConfigureUtils.getButtonBgColor(new ColorDrawable(Color.parseColor("#dddddd")), new ColorDrawable(buttonBgColor)));
		etTermainl = (AutoCompleteTextView) mContentView.findViewById(R.id.etTerminal);
		tvDeparture = (AutoCompleteTextView) mContentView.findViewById(R.id.tvDeparture);
		// initView runs once every view field is assigned; setListener then sets the date and
		// search-button click listeners, replacing any that a subclass put on those two views.
		initView();
		setListener();
		return mContentView;
	}

	protected void initView(){

	}

	private void setListener() {
		// dates[0] is today, so the field starts on today's label, and the dialog offers the same
		// array.
		String[] dates = getDates();
		tvDate.setText(dates[0]);
		tvDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setItems(dates, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tvDate.setText(dates[which]);
					}
				});
				builder.create().show();
			}
		});
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search("");
			}
		});
	}

	protected void search(String terminalStr) {

	}

	/**
	 * Turns a label such as "1月2日" into "1-2" and prefixes a year. With current year Y in month
	 * 12, 1 < 12 gives "(Y+1)-1-2", while "12月30日" stays in Y. Month and day are not zero-padded.
	 */
	protected String getDate() {
		String date = "" + tvDate.getText();
		date = date.replace("月", "-").replace("日", "");
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// 所选月份小于当前月份时为下一年
		int dash = date.indexOf("-");
		// These checks guard parseInt: the text before the dash must be one or two digits, or the
		// current year is kept.
		if (dash > 0 && dash <= 2 && TextUtils.isDigitsOnly(date.substring(0, dash))
				&& Integer.parseInt(date.substring(0, dash)) < c.get(Calendar.MONTH) + 1) {
			year++;
		}
		return year + "-" + date;
	}

	/**
	 * Fifteen labels one day apart from today. Calendar.add rolls over month and year ends, and
	 * MONTH is zero-based, hence the +1.
	 */
	protected String[] getDates() {
		String[] dates = new String[15];
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < dates.length; i++) {
			dates[i] = c.get(Calendar.MONTH) + 1 + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return dates;
	}
}
