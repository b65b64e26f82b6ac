/*
 * Resolves themed images, strings and colors by first reading files under the storage directory
 * returned by StorageUtils.getPath, and falling back to bundled assets or to resources found by
 * name through ReflectResourceUtil. Every image method first makes sure the name contains ".png",
 * then tries IMAGE_DIR on storage before its fallback. String and color lookups load
 * "module_<module>.json" from STRING_DIR or COLOR_DIR once per module into the static caches
 * stringMap and colorMap, which the whole process shares. They read the variable from that map and
 * use the resource of the same name when the value is empty.
 */
package com.zenbefen.android.factory.util.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.ui.util.ReflectResourceUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.FileHelper;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ThemeUtil {
	/**
	 * Keyed by module name; each value maps variable names to strings from that module's JSON
	 * file. Nothing in this class removes entries, so a file changed on storage is only seen by a
	 * module that was not cached yet.
	 */
	public static Map<String, Map<String, String>> stringMap = new HashMap<String, Map<String, String>>();
	/**
	 * Kept apart from stringMap, so one module name can have both a string file and a color file.
	 */
	public static Map<String, Map<String, String>> colorMap = new HashMap<String, Map<String, String>>();

	public final static String STRING_DIR = "string/";
	public final static String COLOR_DIR = "color/";
	public final static String IMAGE_DIR = "image/";
	public final static String IMAGE_PNG = ".png";
	public final static String IMAGE_JPG = ".jpg";

	/**
	 * 根据传入的drawable图片名称设置imageview背景
	 * 
	 * @param context
	 * @param iv
	 * @param imgName
	 */
	public static void setImageFromDrawable(Context context, ImageView iv, String imgName) {
		Bitmap bitmap = null;
		// The same ".png" rule applies here. On a storage miss the name, suffix removed, is
		// resolved to a drawable id.
		if (!imgName.contains(IMAGE_PNG)) {
			imgName += IMAGE_PNG;
		}
		// For a storage path "/s/" and imgName "logo", this reads "/s/image/logo.png".
		bitmap = FileHelper.readBitmapFromSDCard(StorageUtils.getPath(context) + IMAGE_DIR + imgName);
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		} else {
			iv.setImageResource(ReflectResourceUtil.getDrawableId(context, imgName.replace(IMAGE_PNG, "")));
		}
	}

	/**
	 * 根据传入的drawable图片名称设置view背景
	 * 
	 * @param context
	 * @param view
	 * @param imgName
	 */
	public static void setViewBackgroundFromDrawable(Context context, View view, String imgName) {
		Bitmap bitmap = null;
		// The check is contains, not endsWith: "bg.png.old" counts as already suffixed and is used
		// unchanged, while "bg.jpg" becomes "bg.jpg.png".
		if (!imgName.contains(IMAGE_PNG)) {
			imgName += IMAGE_PNG;
		}
		bitmap = FileHelper.readBitmapFromSDCard(StorageUtils.getPath(context) + IMAGE_DIR + imgName);
		if (bitmap != null) {
			// A storage bitmap wins; the drawable resource below is used only when no file could
			// be read.
			view.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} else {
			view.setBackgroundResource(ReflectResourceUtil.getDrawableId(context, imgName.replace(IMAGE_PNG, "")));
		}
	}

	/**
	 * 根据传入的assets文件夹图片名称设置imageview图片
	 * 
	 * @param context
	 * @param iv
	 * @param imgName
	 */
	public static void setImageFromAssets(Context context, ImageView iv, String imgName) {
		Bitmap bitmap = getBitmapFromAssets(context, imgName);
		// With no bitmap from either source, the ImageView keeps whatever image it already had.
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		}
	}

	/**
	 * 根据传入的assets图片名称设置view背景
	 * 
	 * @param context
	 * @param view
	 * @param imgName
	 */
	public static void setViewBackgroundFromAssets(Context context, View view, String imgName) {
		Bitmap bitmap = getBitmapFromAssets(context, imgName);
		// As above, a missing image leaves the current background in place.
		if (bitmap != null) {
			view.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}

	/**
	 * 根据传入的图片名称获取assets drawable
	 * 
	 * @param context
	 * @param imgName
	 * @return
	 */
	public static Drawable getDrawableFromAssets(Context context, String imgName) {
		Bitmap bitmap = getBitmapFromAssets(context, imgName);
		if (bitmap != null) {
			return new BitmapDrawable(bitmap);
		}
		// When neither storage nor assets yield a bitmap, callers still get a drawable: the
		// bundled default logo.
		return context.getResources().getDrawable(R.drawable.default_logo_50);
	}

	/**
	 * 根据传入的assets文件夹图片名称获取bitmap
	 * 
	 * @param context
	 * @param imgName
	 * @return
	 */
	public static Bitmap getBitmapFromAssets(Context context, String imgName) {
		Bitmap bitmap = null;
		if (!imgName.contains(IMAGE_PNG)) {
			imgName += IMAGE_PNG;
		}
		bitmap = FileHelper.readBitmapFromSDCard(StorageUtils.getPath(context) + IMAGE_DIR + imgName);
		// Assets are opened by the normalized name at the assets root, not under IMAGE_DIR; any
		// open or decode failure is swallowed and null is returned.
		if (bitmap == null) {
			InputStream is = null;
			try {
				is = context.getResources().getAssets().open(imgName);
				bitmap = Util.getBitMapFromInputStream(is);
			} catch (Exception e) {

			} finally {
				// Closing in finally releases the stream even when decoding throws.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return bitmap;
	}

	/**
	 * 获取assets文件夹 经过9patch格式化后的bitmap
	 * 
	 * @param context
	 * @param imgName
	 * @return
	 */
	public static Drawable getNinePatchBitmapFromAssets(Context context, String imgName) {
		// Unlike getDrawableFromAssets, this returns null when neither storage nor assets give a
		// bitmap.
		Drawable bitmap = null;
		InputStream is = null;
		if (!imgName.contains(IMAGE_PNG)) {
			imgName += IMAGE_PNG;
		}
		Bitmap b = FileHelper.readBitmapFromSDCard(StorageUtils.getPath(context) + IMAGE_DIR + imgName);
		if (b == null) {
			try {
				is = context.getResources().getAssets().open(imgName);
				b = Util.getBitMapFromInputStream(is);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (b != null) {
			// Only a compiled nine-patch PNG carries a chunk; for a plain bitmap it is null,
			// isNinePatchChunk returns false, and a BitmapDrawable is built instead.
			byte[] chunk = b.getNinePatchChunk();
			if (NinePatch.isNinePatchChunk(chunk)) {
				// An empty Rect is passed as the padding.
				NinePatchDrawable temp = new NinePatchDrawable(b, chunk, new Rect(), null);
				if (temp != null) {
					bitmap = temp;
				} else {
					bitmap = new BitmapDrawable(b);
				}
			} else {
				bitmap = new BitmapDrawable(b);
			}
		}

		return bitmap;
	}

	/**
	 * 回收bitmap
	 */
	public static void recycleBitmap(ArrayList<Bitmap> bits) {
		// Each element goes through the null-checked overload, so null entries in the list are
		// skipped.
		for (Bitmap bit : bits) {
			recycleBitmap(bit);
		}
	}

	/**
	 * 回收bitmap
	 */
	public static void recycleBitmap(Bitmap bit) {
		// After recycle the bitmap must not be drawn, so callers must make sure no view still
		// shows it.
		if (bit != null) {
			bit.recycle();
		}
	}

	/**
	 * @param context
	 * @param module
	 *            模块 如tab字段
	 * @param varname
	 *            需要读取的变量名
	 * @return
	 */
	public static String getString(Context context, String module, String varname) {
		Map<String, String> map = stringMap.get(module);
		if (map == null) {
			// For module "tab" this reads getPath + "string/module_tab.json".
			map = ConfigureUtils
					.toMap(FileHelper.readFromSDCard(StorageUtils.getPath(context) + STRING_DIR + "module_" + module + ".json"));
			// A null map is not cached, so a missing or unparsable file is read again on every
			// call.
			if (map != null) {
				stringMap.put(module, map);
			}
		}
		// The empty default makes a missing key fall through to the resource of the same name.
		String value = ConfigureUtils.getMultiValue(map, varname, "");
		if (TextUtils.isEmpty(value)) {// 通过包名 和 变量名称 获取 资源id
			// The variable name is used as a string resource name and resolved to its id by
			// reflection.
			int stringid = ReflectResourceUtil.getStringId(context, varname);
			value = context.getString(stringid);
		}

		return value;
	}

	/**
	 * @return
	 */
	public static int getColor(Context context, String module, String varname) {
		int resultColor = 0;

		Map<String, String> map = colorMap.get(module);
		// Same per-module caching as getString, but with COLOR_DIR and colorMap.
		if (map == null) {
			map = ConfigureUtils
					.toMap(FileHelper.readFromSDCard(StorageUtils.getPath(context) + COLOR_DIR + "module_" + module + ".json"));
			if (map != null) {
				colorMap.put(module, map);
			}
		}
		String colorstr = ConfigureUtils.getMultiValue(map, varname, "");
		if (!TextUtils.isEmpty(colorstr)) {
			// parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB"; a value it can't parse
			// throws IllegalArgumentException out of this method.
			int color = Color.parseColor(colorstr);
			resultColor = color;
		} else {// 通过包名 + 变量名称 获取 资源id
			int colorId = ReflectResourceUtil.getColorId(context, varname);
			resultColor = context.getResources().getColor(colorId);
		}

		return resultColor;
	}
}
