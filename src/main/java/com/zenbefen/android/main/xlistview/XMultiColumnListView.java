/*
 * Wraps any list adapter so that each list row is a horizontal LinearLayout holding a fixed number
 * of the wrapped adapter's item views, filled left to right and then row by row. setAdapter
 * installs the wrapper, which reports rows instead of items and passes the wrapped adapter's
 * change notifications on so the list refreshes. The column count is read when the wrapper is
 * made, so setColumnNum must be called before setAdapter to take effect.
 */
package com.zenbefen.android.main.xlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * XListView whose rows hold columnNum items side by side: the adapter's items are laid out
 * left to right, then row by row.
 */
public class XMultiColumnListView extends XListView {
	private int mColumnNum = 2;

	public XMultiColumnListView(Context context) {
		super(context);
	}

	public XMultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColumnNum(int num) {
		if (num > 0) {
			mColumnNum = num;
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
	}

	private class RowAdapter extends BaseAdapter {
		private final ListAdapter inner;
		private final int columns = mColumnNum;

		RowAdapter(ListAdapter inner) {
			this.inner = inner;
			inner.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			// Rounds up: 5 items in 2 columns give (5 + 1) / 2 = 3 rows, the last holding item 4
			// and one blank cell.
			return (inner.getCount() + columns - 1) / columns;
		}

		@Override
		public Object getItem(int position) {
			return inner.getItem(position * columns);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = new LinearLayout(parent.getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
			}
			for (int i = 0; i < columns; i++) {
				int index = position * columns + i;
				View old = i < row.getChildCount() ? row.getChildAt(i) : null;
				View cell;
				if (index < inner.getCount()) {
					// A blank Cell is never handed to the wrapped adapter for reuse, since that
					// adapter did not make it.
					cell = inner.getView(index, old instanceof Cell ? null : old, row);
					cell.setVisibility(View.VISIBLE);
				} else {
					cell = old != null ? old : new Cell(parent.getContext());
					cell.setVisibility(View.INVISIBLE);
				}
				// Only a changed cell is swapped in; the zero width with weight 1 gives every
				// column an equal share of the row.
				if (cell != old) {
					if (old != null) {
						row.removeViewAt(i);
					}
					row.addView(cell, i, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				}
			}
			return row;
		}
	}

	/** Blank cell filling a short last row. */
	private static class Cell extends View {
		Cell(Context context) {
			super(context);
		}
	}
}
