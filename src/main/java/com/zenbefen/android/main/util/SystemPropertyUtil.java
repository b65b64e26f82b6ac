package com.zenbefen.android.main.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.file.SharedPreferenceService;

import java.io.File;

/**
 * Fills the process-wide values of Variable and Constants that come from the installed package,
 * the device and the user's saved settings.
 */
public class SystemPropertyUtil {

	/**
	 * sf may be null: the store is then taken from the context.
	 */
	public static void initSystemProperties(Context context, SharedPreferenceService sf) {
		if (sf == null) {
			sf = SharedPreferenceService.getInstance(context);
		}
		Variable.PACKAGE_NAME = context.getPackageName();
		Variable.SDK_VERSION = Build.VERSION.SDK_INT;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			Variable.APP_VERSION_NAME = info.versionName == null ? Variable.APP_VERSION_NAME : info.versionName;
			Variable.APP_VERSION_CODE = String.valueOf(info.versionCode);
		} catch (Exception e) {
		}
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		Variable.FILE_PATH = dir.getAbsolutePath() + "/";
		Variable.LOG_PATH = Variable.FILE_PATH + "log/";
		if (TextUtils.isEmpty(Variable.AD_PATH)) {
			Variable.AD_PATH = context.getDir("ad", Context.MODE_PRIVATE).getAbsolutePath() + "/";
		}
		// the server base of the configuration, once it is read
		Constants.API_HOST = ConfigureUtils.URL;

		Variable.LAT = sf.get(Constants.LAT_KEY, Variable.LAT);
		Variable.LNG = sf.get(Constants.LNG_KEY, Variable.LNG);
		Variable.IS_RECEIVE_NOTIFY = sf.get(Constants.IS_REVEIVE_NOTIFY, Variable.IS_RECEIVE_NOTIFY);
	}
}
