package com.zenbefen.android.widget.fimg.zoom;

import android.view.View;

/**
 * Listener types of PhotoView.
 */
public class PhotoViewAttacher {

	/**
	 * A single tap on the view, with the tap position in view coordinates.
	 */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}
}
