/*
 * Shows a month calendar in which only dates from today through a configurable number of days
 * ahead can be picked, and reports the picked date to the rest of the app by broadcast. onCreate
 * reads the title and the range length from the intent, builds or restores the calendar fragment,
 * then wires the selection listener and applies the date bounds. The field simpledate carries the
 * highlighted date from setUndoView into each selection, so the previous highlight can be cleared.
 * A single pick sends the broadcast and closes the activity.
 */
package com.zenbefen.android.main.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CaldroidSampleActivity extends BaseSimpleActivity {
	public static String CALENDARTYPE = "CALENDARTYPE";
	public static String CALENDARDATE = "CALENDARDATE";
	public static int STARTDATE = 1;
	public static int ENDDATE = 2;
	/**
	 * Static and overwritten in onCreate, so the last value read carries over to later launches of
	 * this activity in the same process.
	 */
	public static int DATEBETWEEN = 10;
	
	public static String TITLE = "TITLE";
	public static String MODULEDATE = "MODULEDATE";
	//通知
	public static String DATEACTION = "cn.abel.action.broadcast.dateaction";
	public static String STRDATE = "STRDATE";
	public static String DATE = "DATE";
	
	private CaldroidFragment caldroidFragment;
	private SimpleDateFormat formatter;// 输出日期处理格式
	private String datetype;
	private ModuleData moduleData;
	private String title = "";
	private Date simpledate;// 当前选择时间
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.calendaractivity_main);
		formatter = new SimpleDateFormat("MM月dd日 E");
		caldroidFragment = new CaldroidFragment();
		moduleData = (ModuleData) getIntent().getSerializableExtra(MODULEDATE);
		title = getIntent().getStringExtra(TITLE);
		try {
			// A missing or non-numeric extra throws here and is swallowed, which leaves the
			// previous value in place; a value of 0 is turned into 31.
			DATEBETWEEN = Integer.valueOf(getIntent().getStringExtra(CALENDARDATE));
			if (DATEBETWEEN == 0) {
				DATEBETWEEN = 31;
			}
		} catch (Exception e) {
		}
		if (bundle != null) {
			// Uses the same key that onSaveInstanceState writes the fragment state under.
			caldroidFragment.restoreStatesFromKey(bundle,"CALDROID_SAVED_STATE");
		} else {
			Bundle args = new Bundle();
			Calendar cal = Calendar.getInstance();
			// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12; March is 2 and becomes 3.
			args.putInt("month", cal.get(Calendar.MONTH) + 1);
			args.putInt("year", cal.get(Calendar.YEAR));
			args.putBoolean("enableSwipe", true);
			args.putBoolean("sixWeeksInCalendar", true);
			args.putInt("startDayOfWeek",
					CaldroidFragment.SUNDAY);
			caldroidFragment.setArguments(args);
		}
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.calendar1, caldroidFragment);
		t.commit();
		initActionBar();
		setListener();
		setUndoView();
	}

	private void initActionBar() {
		actionBar.setTitle(title);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	}

	private void setListener() {
		final CaldroidListener listener = new CaldroidListener() {
			@Override
			public void onSelectDate(Date date, View view) {
				// 获取当前选中的时间
				String selectdate = formatter.format(date).replace("周", "星期");
				// Restores the previously highlighted date to a white background and black text
				// before the new date is marked.
				if (simpledate != null) {
					caldroidFragment.setBackgroundResourceForDate(com.dingdone.lib.R.color.white, simpledate);
					caldroidFragment.setTextColorForDate(R.color.black,simpledate);
				}
				simpledate = date;
				caldroidFragment.setBackgroundResourceForDate(R.drawable.red_border, date);
				caldroidFragment.setTextColorForDate(com.dingdone.lib.R.color.white, date);
				caldroidFragment.refreshView();
				sendInformation(selectdate, date);
			}
		};
		caldroidFragment.setCaldroidListener(listener);
	}

	/**
	 * 实例化不可选日期
	 */
	private void setUndoView() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 0);
		Date maxDate = cal.getTime();
		// Seeds the current selection with today, so the first pick resets today's colors too.
		simpledate = maxDate;
		caldroidFragment.setTextColorForDate(com.dingdone.lib.R.color.white, simpledate);
		cal = Calendar.getInstance();
		// With DATEBETWEEN of 10 and today being the 1st, the selectable span runs from the 1st to
		// the 11th.
		cal.add(Calendar.DATE, DATEBETWEEN);
		Date minDate = cal.getTime();
		caldroidFragment.setMinDate(maxDate);
		caldroidFragment.setMaxDate(minDate);
		caldroidFragment.refreshView();
	}

	private void sendInformation(String datestr, Date date) {
		Intent intent = new Intent();
		intent.setAction(DATEACTION);
		intent.putExtra(STRDATE, datestr);
		intent.putExtra(DATE, date);
		sendBroadcast(intent);
		// Finishing right after the broadcast means each pick ends this screen.
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (caldroidFragment != null) {
			caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
		}
	}
}
