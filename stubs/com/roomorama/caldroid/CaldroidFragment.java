// Stand-in for the Caldroid calendar library's fragment: a month grid with previous/next buttons that reports the tapped date to its CaldroidListener.
package com.roomorama.caldroid;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Arguments: "month" (1-12), "year", "startDayOfWeek" (SUNDAY, MONDAY, ...), "sixWeeksInCalendar".
 * Days outside the min/max dates are greyed and cannot be tapped. Per-date background and text
 * colour resources apply after refreshView.
 */
public class CaldroidFragment extends Fragment {
	public static final int SUNDAY = Calendar.SUNDAY;
	public static final int MONDAY = Calendar.MONDAY;

	private static final String MONTH = "month", YEAR = "year", START_DAY = "startDayOfWeek",
			SIX_WEEKS = "sixWeeksInCalendar", MIN_DATE = "minDate", MAX_DATE = "maxDate";
	private static final SimpleDateFormat KEY_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	private int month = -1;
	private int year = -1;
	private int startDayOfWeek = SUNDAY;
	private boolean sixWeeks = true;
	private Date minDate;
	private Date maxDate;
	private final HashMap<String, Integer> backgroundForDate = new HashMap<String, Integer>();
	private final HashMap<String, Integer> textColorForDate = new HashMap<String, Integer>();
	private CaldroidListener caldroidListener;
	private TextView monthTitle;
	private LinearLayout grid;

	public void setCaldroidListener(CaldroidListener listener) {
		caldroidListener = listener;
	}

	public void setMinDate(Date date) {
		minDate = date;
	}

	public void setMaxDate(Date date) {
		maxDate = date;
	}

	public void setBackgroundResourceForDate(int backgroundRes, Date date) {
		backgroundForDate.put(key(date), backgroundRes);
	}

	public void setTextColorForDate(int textColorRes, Date date) {
		textColorForDate.put(key(date), textColorRes);
	}

	public void saveStatesToKey(Bundle outState, String key) {
		Bundle state = new Bundle();
		state.putInt(MONTH, month);
		state.putInt(YEAR, year);
		state.putInt(START_DAY, startDayOfWeek);
		state.putBoolean(SIX_WEEKS, sixWeeks);
		if (minDate != null) {
			state.putLong(MIN_DATE, minDate.getTime());
		}
		if (maxDate != null) {
			state.putLong(MAX_DATE, maxDate.getTime());
		}
		outState.putBundle(key, state);
	}

	public void restoreStatesFromKey(Bundle savedInstanceState, String key) {
		Bundle state = savedInstanceState == null ? null : savedInstanceState.getBundle(key);
		if (state != null) {
			setArguments(state);
			readArguments(state);
		}
	}

	private void readArguments(Bundle args) {
		Calendar now = Calendar.getInstance();
		month = args.getInt(MONTH, now.get(Calendar.MONTH) + 1);
		year = args.getInt(YEAR, now.get(Calendar.YEAR));
		startDayOfWeek = args.getInt(START_DAY, SUNDAY);
		sixWeeks = args.getBoolean(SIX_WEEKS, true);
		if (args.containsKey(MIN_DATE)) {
			minDate = new Date(args.getLong(MIN_DATE));
		}
		if (args.containsKey(MAX_DATE)) {
			maxDate = new Date(args.getLong(MAX_DATE));
		}
	}

	private static String key(Date date) {
		synchronized (KEY_FORMAT) {
			return KEY_FORMAT.format(date);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (month < 0) {
			readArguments(getArguments() != null ? getArguments() : new Bundle());
		}
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout header = new LinearLayout(getActivity());
		header.setGravity(Gravity.CENTER_VERTICAL);
		Button prev = new Button(getActivity());
		prev.setText("<");
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveMonth(-1);
			}
		});
		Button next = new Button(getActivity());
		next.setText(">");
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveMonth(1);
			}
		});
		monthTitle = new TextView(getActivity());
		monthTitle.setGravity(Gravity.CENTER);
		monthTitle.setTextColor(Color.BLACK);
		monthTitle.setTextSize(18);
		header.addView(prev);
		header.addView(monthTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		header.addView(next);
		root.addView(header);

		LinearLayout weekdays = new LinearLayout(getActivity());
		SimpleDateFormat dayName = new SimpleDateFormat("EEE", Locale.getDefault());
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < 7; i++) {
			c.set(Calendar.DAY_OF_WEEK, (startDayOfWeek - 1 + i) % 7 + 1);
			TextView tv = new TextView(getActivity());
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.DKGRAY);
			tv.setText(dayName.format(c.getTime()));
			weekdays.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(weekdays);

		// Months change here only through the arrow buttons; the Caldroid library also pages
		// between months by swiping its month grid.
		grid = new LinearLayout(getActivity());
		grid.setOrientation(LinearLayout.VERTICAL);
		root.addView(grid);
		refreshView();
		return root;
	}

	/**
	 * The library tells its listener of each month change through onChangeMonth; this stub's
	 * listener has no such call, so moving the month here only redraws the grid.
	 */
	private void moveMonth(int delta) {
		month += delta;
		if (month < 1) {
			month = 12;
			year--;
		} else if (month > 12) {
			month = 1;
			year++;
		}
		refreshView();
	}

	private static Calendar dayStart(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private boolean selectable(Calendar day) {
		if (minDate != null && day.before(dayStart(minDate))) {
			return false;
		}
		if (maxDate != null && day.after(dayStart(maxDate))) {
			return false;
		}
		return true;
	}

	/** Draws the current month again with the latest dates, colours and limits. */
	public void refreshView() {
		if (grid == null) {
			return;
		}
		// The title here reads as the year, a dash and the month number, where the library shows
		// the month's name and the year.
		monthTitle.setText(year + " - " + month);
		grid.removeAllViews();
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(year, month - 1, 1);
		int lead = (day.get(Calendar.DAY_OF_WEEK) - startDayOfWeek + 7) % 7;
		day.add(Calendar.DATE, -lead);
		int daysInMonth = lead + new java.util.GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
		int weeks = sixWeeks ? 6 : (daysInMonth + 6) / 7;
		int cellHeight = (int) (44 * getResources().getDisplayMetrics().density);
		for (int w = 0; w < weeks; w++) {
			LinearLayout row = new LinearLayout(getActivity());
			for (int d = 0; d < 7; d++) {
				final Date date = day.getTime();
				TextView cell = new TextView(getActivity());
				cell.setGravity(Gravity.CENTER);
				cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
				boolean inMonth = day.get(Calendar.MONTH) == month - 1;
				boolean enabled = selectable(day);
				String k = key(date);
				Integer bg = backgroundForDate.get(k);
				Integer tc = textColorForDate.get(k);
				if (bg != null) {
					cell.setBackgroundResource(bg);
				}
				if (!enabled) {
					cell.setTextColor(Color.LTGRAY);
				} else if (tc != null) {
					cell.setTextColor(getResources().getColor(tc));
				} else {
					cell.setTextColor(inMonth ? Color.BLACK : Color.GRAY);
				}
				if (enabled) {
					cell.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (caldroidListener != null) {
								caldroidListener.onSelectDate(date, v);
							}
						}
					});
				}
				row.addView(cell, new LinearLayout.LayoutParams(0, cellHeight, 1));
				day.add(Calendar.DATE, 1);
			}
			grid.addView(row);
		}
	}
}
