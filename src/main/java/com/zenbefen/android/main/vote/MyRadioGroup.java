/*
 * Makes radio buttons wrapped inside rows act as one exclusive set. For each row added, the first
 * radio button found in it gets a shared listener. When that button becomes checked, the listener
 * unchecks the checked first radio button of every other direct child, and any checked direct
 * RadioButton child as well.
 */
package com.zenbefen.android.main.vote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * RadioGroup whose radio buttons may sit inside the rows added to it: checking one unchecks the
 * others.
 */
public class MyRadioGroup extends RadioGroup {
	private final CompoundButton.OnCheckedChangeListener mExclusive = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only a button turning on matters; the setChecked(false) calls below also reach this
			// listener and stop here.
			if (!isChecked) {
				return;
			}
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Only the first radio button of each row is looked at, so a row holding several
				// buttons is handled through its first alone.
				RadioButton other = child instanceof RadioButton ? (RadioButton) child
						: child instanceof ViewGroup ? findRadioButton((ViewGroup) child) : null;
				if (other != null && other != buttonView && other.isChecked()) {
					other.setChecked(false);
				}
			}
		}
	};

	public MyRadioGroup(Context context) {
		super(context);
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// Only the first button of a row gets the listener, and it replaces any listener that
		// button had before.
		if (!(child instanceof RadioButton) && child instanceof ViewGroup) {
			RadioButton button = findRadioButton((ViewGroup) child);
			if (button != null) {
				button.setOnCheckedChangeListener(mExclusive);
			}
		}
	}

	/**
	 * The first radio button inside the group, searched depth first; null when there is none.
	 */
	public RadioButton findRadioButton(ViewGroup group) {
		// Children are searched in order, each branch fully before the next sibling.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				return (RadioButton) child;
			}
			if (child instanceof ViewGroup) {
				RadioButton button = findRadioButton((ViewGroup) child);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}
}
