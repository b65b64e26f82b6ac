// Stand-in for the Umeng feedback SDK: no feedback service; opens the app's own feedback screen if it has one.
package com.umeng.fb;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * There is no feedback service: sync does nothing, and startFeedbackActivity opens the app's own
 * feedback screen (an activity of the app named ...FeedBackActivity / ...FeedbackActivity) if the
 * app declares one, else nothing.
 */
public class FeedbackAgent {
	private final Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public void sync() {
	}

	public void startFeedbackActivity() {
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (info.activities == null) {
				return;
			}
			for (ActivityInfo a : info.activities) {
				if (a.name.toLowerCase().endsWith(".feedbackactivity")) {
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(mContext.getPackageName(), a.name));
					if (!(mContext instanceof android.app.Activity)) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					mContext.startActivity(intent);
					return;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Nothing to open.
		}
	}
}
