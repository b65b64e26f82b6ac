/*
 * Shows a full-screen ad image read from ad.png under Variable.AD_PATH, with three buttons acting
 * on it. Injection.init must run before initViews, because the annotated image views are only
 * filled in by it. Tapping the image opens the stored AD_LINK. The download button copies the file
 * into Variable.FILE_PATH and adds it to the gallery. The decoded bitmap is kept in mAdBitmap so
 * that onDestroy can recycle it.
 */
package com.zenbefen.android.factory;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenbefen.android.main.BaseActivity;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.FileHelper;
import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.common.Variable;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class AdLaunchActivity extends BaseActivity implements View.OnClickListener{

	@InjectByName
	private ImageView ad_img,ad_download,ad_back;
	
	/**
	 * Set only by displayAd; recycled and cleared in onDestroy.
	 */
	private Bitmap mAdBitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_mainlayout);
		Injection.init(this);
		initViews();
		displayAd();
		
	}
	
	private void displayAd(){
		File file = new File(Variable.AD_PATH, "ad.png");
		try {
			InputStream is = new FileInputStream(file);
			mAdBitmap = Util.getBitMapFromInputStream(is);
			ad_img.setImageBitmap(mAdBitmap);
		} catch (Exception e) {
			showToast("加载美图出现了小小的错误，请稍后重试:(", Toast.LENGTH_SHORT);
			finish();
		}
	
		
	}
	
	private void initViews(){
		ad_img.setOnClickListener(this);
		ad_download.setOnClickListener(this);
		ad_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.ad_download) {
			// The copy is named by the current time in milliseconds, so saves made in different
			// milliseconds do not overwrite each other.
			String filename = System.currentTimeMillis() + ".png";
			FileHelper.copyFile(Variable.AD_PATH, "ad.png", Variable.FILE_PATH, filename);
			showToast("图片已保存到"+Variable.FILE_PATH+filename, Toast.LENGTH_SHORT);
			Util.updateGallery(mContext, Variable.FILE_PATH+filename);
		} else if (id == R.id.ad_img) {
			String adLink = SharedPreferenceService.getInstance(this).get("AD_LINK", "");
			// With no stored link, the tap does nothing and the screen stays open.
			if (!TextUtils.isEmpty(adLink)) {
				Go2Util.goTo(mContext, "", adLink, "", null);
				finish();
			}
		} else if (id == R.id.ad_back) {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAdBitmap != null&&!mAdBitmap.isRecycled()) {
			mAdBitmap.recycle();
			mAdBitmap = null;
		}
		overridePendingTransition(R.anim.anim_fade_in,
				R.anim.slide_out_right);
	}
}
