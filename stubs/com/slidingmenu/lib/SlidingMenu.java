// Stand-in for the SlidingMenu library: a FrameLayout holding the content above a left menu and a right (secondary) menu, sliding the content aside to open them.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The content slides right to uncover the menu (left; right in mode RIGHT) or left to uncover the
 * secondary menu. Offsets are the widths of content left in view while a menu is open. A
 * horizontal swipe on the content (the whole content, or only its edges in margin mode) opens or
 * closes a menu; a tap on the uncovered content closes it.
 */
public class SlidingMenu extends FrameLayout {
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	private static final int CLOSED = 0, MENU_OPEN = 1, SECONDARY_OPEN = 2;

	private final FrameLayout mMenuFrame;
	private final FrameLayout mSecondaryFrame;
	private final FrameLayout mContentFrame;
	private View mMenu;
	private View mSecondaryMenu;
	private View mContent;
	private int mMode = LEFT;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private int mSecondaryOffset;
	private float mScrollScale = 0.33f;
	private Drawable mShadow;
	private Drawable mSecondaryShadow;
	private int mShadowWidth;
	private boolean mFadeEnabled;
	private float mFadeDegree = 0.33f;
	private int mState = CLOSED;
	private final List<View> mIgnoredViews = new ArrayList<View>();
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMenuFrame = new FrameLayout(context);
		mSecondaryFrame = new FrameLayout(context);
		mContentFrame = new FrameLayout(context);
		addView(mMenuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mSecondaryFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mContentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
		applyState(false);
	}

	/** Moves the activity's content into this menu's content and puts this menu in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// The slideStyle argument is ignored here: the children of the content frame are always
		// moved, so the action bar stays in place. With SLIDING_WINDOW the library moves the decor
		// view's whole child instead, so the action bar slides too.
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		List<View> children = new ArrayList<View>();
		for (int i = 0; i < parent.getChildCount(); i++) {
			children.add(parent.getChildAt(i));
		}
		parent.removeAllViews();
		mContentFrame.removeAllViews();
		for (View child : children) {
			mContentFrame.addView(child);
		}
		if (children.size() == 1) {
			mContent = children.get(0);
		}
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(int res) {
		setContent(LayoutInflater.from(getContext()).inflate(res, null));
	}

	public void setContent(View view) {
		mContent = view;
		put(mContentFrame, view);
	}

	public View getContent() {
		return mContent;
	}

	public void setMenu(int res) {
		setMenu(LayoutInflater.from(getContext()).inflate(res, null));
	}

	public void setMenu(View view) {
		mMenu = view;
		put(mMenuFrame, view);
	}

	public View getMenu() {
		return mMenu;
	}

	public void setSecondaryMenu(int res) {
		setSecondaryMenu(LayoutInflater.from(getContext()).inflate(res, null));
	}

	public void setSecondaryMenu(View view) {
		mSecondaryMenu = view;
		put(mSecondaryFrame, view);
	}

	public View getSecondaryMenu() {
		return mSecondaryMenu;
	}

	private static void put(FrameLayout frame, View view) {
		frame.removeAllViews();
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		frame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		if (mode != LEFT && mode != RIGHT && mode != LEFT_RIGHT) {
			throw new IllegalStateException("SlidingMenu mode must be LEFT, RIGHT, or LEFT_RIGHT");
		}
		mMode = mode;
		mState = CLOSED;
		applyState(false);
	}

	public int getMode() {
		return mMode;
	}

	public void setTouchModeAbove(int touchMode) {
		// Any value is stored here. The library throws IllegalStateException for anything but
		// TOUCHMODE_FULLSCREEN, TOUCHMODE_MARGIN or TOUCHMODE_NONE.
		mTouchMode = touchMode;
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		requestLayout();
	}

	public void setBehindSecondaryOffset(int offset) {
		mSecondaryOffset = offset;
		requestLayout();
	}

	public void setBehindScrollScale(float scale) {
		mScrollScale = scale;
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/** Touches inside these views are left to them and never start a menu swipe. */
	public void addIgnoredView(View v) {
		if (!mIgnoredViews.contains(v)) {
			mIgnoredViews.add(v);
		}
	}

	public void removeIgnoredView(View v) {
		mIgnoredViews.remove(v);
	}

	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		if (isMenuShowing()) {
			showContent(animate);
		} else {
			showMenu(animate);
		}
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		setState(MENU_OPEN, animate);
	}

	public void showSecondaryMenu() {
		showSecondaryMenu(true);
	}

	public void showSecondaryMenu(boolean animate) {
		setState(mMode == LEFT_RIGHT ? SECONDARY_OPEN : MENU_OPEN, animate);
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		setState(CLOSED, animate);
	}

	public boolean isMenuShowing() {
		return mState != CLOSED;
	}

	public boolean isSecondaryMenuShowing() {
		return mState == SECONDARY_OPEN;
	}

	private void setState(int state, boolean animate) {
		mState = state;
		applyState(animate);
	}

	/** The menu on the right side of the screen, if the mode has one. */
	private boolean menuOnRight() {
		return mMode == RIGHT;
	}

	/** The content's x when the current state is reached. */
	private float targetX() {
		int width = getWidth();
		if (mState == MENU_OPEN) {
			return menuOnRight() ? -(width - mBehindOffset) : width - mBehindOffset;
		}
		if (mState == SECONDARY_OPEN) {
			int offset = mSecondaryOffset > 0 ? mSecondaryOffset : mBehindOffset;
			return -(width - offset);
		}
		return 0;
	}

	private void applyState(boolean animate) {
		mMenuFrame.setVisibility(mState == MENU_OPEN ? VISIBLE : INVISIBLE);
		mSecondaryFrame.setVisibility(mState == SECONDARY_OPEN ? VISIBLE : INVISIBLE);
		float x = targetX();
		View behind = mState == MENU_OPEN ? mMenuFrame : mSecondaryFrame;
		float behindStart = -x * mScrollScale;
		mContentFrame.animate().cancel();
		if (animate && getWidth() > 0) {
			behind.setTranslationX(behindStart);
			// The library draws a black overlay over the menu that lightens as the menu opens.
			// This stub fades the menu's own alpha instead, and does so only while the animation
			// runs.
			behind.setAlpha(mFadeEnabled && mState != CLOSED ? 1 - mFadeDegree : 1);
			behind.animate().translationX(0).alpha(1).setDuration(250).start();
			mContentFrame.animate().translationX(x).setDuration(250).start();
		} else {
			behind.setTranslationX(0);
			behind.setAlpha(1);
			mContentFrame.setTranslationX(x);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The menus' views are measured as wide as the frames that onLayout gives them.
		int width = getMeasuredWidth();
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		mMenuFrame.measure(MeasureSpec.makeMeasureSpec(menuWidth(width), MeasureSpec.EXACTLY), height);
		mSecondaryFrame.measure(MeasureSpec.makeMeasureSpec(secondaryWidth(width), MeasureSpec.EXACTLY), height);
	}

	private int menuWidth(int width) {
		return Math.max(0, width - mBehindOffset);
	}

	private int secondaryWidth(int width) {
		return Math.max(0, width - (mSecondaryOffset > 0 ? mSecondaryOffset : mBehindOffset));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The menus are as wide as the part of the screen the open content leaves free.
		int width = right - left;
		int height = bottom - top;
		int menuWidth = menuWidth(width);
		if (menuOnRight()) {
			mMenuFrame.layout(width - menuWidth, 0, width, height);
		} else {
			mMenuFrame.layout(0, 0, menuWidth, height);
		}
		mSecondaryFrame.layout(width - secondaryWidth(width), 0, width, height);
		if (changed && !mDragging) {
			mContentFrame.setTranslationX(targetX());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShadowWidth <= 0) {
			return;
		}
		float x = mContentFrame.getTranslationX();
		int left = (int) x;
		if (x > 0 && mShadow != null) {
			mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadow.draw(canvas);
		} else if (x < 0 && mSecondaryShadow != null) {
			int right = left + getWidth();
			mSecondaryShadow.setBounds(right, 0, right + mShadowWidth, getHeight());
			mSecondaryShadow.draw(canvas);
		}
	}

	private boolean inIgnoredView(MotionEvent ev) {
		Rect rect = new Rect();
		for (View v : mIgnoredViews) {
			if (v.isShown() && v.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return true;
			}
		}
		return false;
	}

	private boolean canStartSwipe(MotionEvent ev) {
		if (mState != CLOSED) {
			return true;
		}
		if (mTouchMode == TOUCHMODE_NONE || inIgnoredView(ev)) {
			return false;
		}
		if (mTouchMode == TOUCHMODE_MARGIN) {
			int margin = (int) (48 * getResources().getDisplayMetrics().density);
			return ev.getX() < margin || ev.getX() > getWidth() - margin;
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// A tap on the uncovered part of the content closes the open menu.
			if (mState != CLOSED && onContent(ev)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) * 2 && canStartSwipe(ev)) {
				mDragging = true;
				return true;
			}
			break;
		}
		return false;
	}

	private boolean onContent(MotionEvent ev) {
		float x = ev.getX() - mContentFrame.getTranslationX();
		return x >= 0 && x <= mContentFrame.getWidth();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		// Unlike the library, the content here does not follow the finger while dragging. On
		// release, this stub only chooses to open or close by the direction of the swipe, not by
		// how far or how fast it went.
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			if (!mDragging) {
				if (mState != CLOSED) {
					showContent();
				}
			} else if (dx > 0) {
				// Swipe to the right: close the secondary menu, or open the left menu.
				if (mState == SECONDARY_OPEN || (mState == MENU_OPEN && menuOnRight())) {
					showContent();
				} else if (mState == CLOSED && !menuOnRight()) {
					showMenu();
				}
			} else {
				// Swipe to the left: close the left menu, or open the right one.
				if (mState == MENU_OPEN && !menuOnRight()) {
					showContent();
				} else if (mState == CLOSED) {
					if (menuOnRight()) {
						showMenu();
					} else if (mMode == LEFT_RIGHT) {
						showSecondaryMenu();
					}
				}
			}
			mDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
