/*
 * Builds the pull-down header that sits above the weather content. It has a centred icon whose
 * rotation follows a three-state refresh cycle, and its visible height is set from outside while
 * the user drags. The owner sets the height through setVisiableHeight and the state through
 * setState. The icon stays hidden until the first real state change, spins without end while
 * refreshing, and stops when the state returns to normal.
 */
package com.zenbefen.android.main.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.util.Util;

public class WeatherHeaderView extends LinearLayout {
    private ImageView mImageView;
    private Animation mRotateAnim;
    /**
     * Starts at STATE_NORMAL, so an initial setState(STATE_NORMAL) returns early and the icon
     * remains GONE.
     */
    private int mState = 0;

    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;

    public WeatherHeaderView(Context context) {
        super(context);
        initView(context,-1);
    }

    public WeatherHeaderView(Context context,int img) {
        super(context);
        initView(context,img);
    }

    public WeatherHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,-1);
    }

    /**
     * An img of -1 selects the default sun drawable; any other value is used directly as a
     * drawable resource id.
     */
    private void initView(Context context,int img) {

        setGravity(Gravity.CENTER);

        // The header starts 60dp tall; setVisiableHeight later replaces this height with the drag
        // height.
        LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Util.toDip(60));
        setLayoutParams(lp);

        mImageView = new ImageView(context);

        if (img==-1){
            mImageView.setImageResource(R.drawable.icon_sun);
        }else{
            mImageView.setImageResource(img);
        }

        mImageView.setVisibility(View.GONE);
        addView(mImageView);
        // One full turn about the icon's centre every 2 seconds at constant speed, repeating until
        // clearAnimation is called.
        mRotateAnim = new RotateAnimation(0.0f, 360.0f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnim.setDuration(2000L);
        mRotateAnim.setInterpolator(new LinearInterpolator());
        mRotateAnim.setRepeatCount(Animation.INFINITE);
        mRotateAnim.setFillAfter(true);
    }

    public void setState(int state) {
        if (state == mState)
            return;
        // Any state change reveals the icon; READY shows it without starting or stopping the spin.
        mImageView.setVisibility(View.VISIBLE);
        switch (state){
            case STATE_NORMAL:
                mImageView.clearAnimation();
                break;
            case STATE_REFRESHING:
                mImageView.startAnimation(mRotateAnim);
                break;
            default:
                break;
        }
        mState = state;
    }

    /**
     * A negative height from an upward drag, such as -15, is clamped to 0. The cast relies on the
     * params being the LinearLayout.LayoutParams set in initView.
     */
    public void setVisiableHeight(int height) {
        if (height < 0)
            height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this
                .getLayoutParams();
        lp.height = height;
        this.setLayoutParams(lp);
    }

    /**
     * Returns the laid-out height, which can lag a just-set layout height until the next layout
     * pass.
     */
    public int getVisiableHeight() {
        return this.getHeight();
    }

}
