/*
 * Default accessors that list item views call to read fields from a row object of any type. Every
 * method here answers null, or false for the two boolean ones. A subclass overrides only the
 * fields its data carries, so callers must allow for null on the rest.
 */
package com.zenbefen.android.main.viewstyle;

import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.common.ImageData;

import java.util.List;

/**
 * Tells the list item views how to read the fields of one row of data, whatever its bean type.
 * Each screen overrides the getters its data has; the others answer null or false.
 */
public abstract class ViewDataMapping {

	public String getId(Object data) {
		return null;
	}

	public String getTitle(Object data) {
		return null;
	}

	public String getBrief(Object data) {
		return null;
	}

	/**
	 * Picture as an ImageData object; getIndexPic gives a picture as a plain string instead.
	 */
	public ImageData getImg(Object data) {
		return null;
	}

	public List<String> getImgList(Object data) {
		return null;
	}

	/**
	 * Several pictures of a row as ImageData objects, while getImgList gives them as strings; both
	 * are null by default.
	 */
	public List<ImageData> getChilds(Object data) {
		return null;
	}

	public String getIndexPic(Object data) {
		return null;
	}

	public String getLogo(Object data) {
		return null;
	}

	public String getModuleid(Object data) {
		return null;
	}

	public String getOutlink(Object data) {
		return null;
	}

	public String getSign(Object data) {
		return null;
	}

	public String getTime(Object data) {
		return null;
	}

	public String getSource(Object data) {
		return null;
	}

	public String getPublishTimeAndSource(Object data) {
		return null;
	}

	public String getPublish_user(Object data) {
		return null;
	}

	public String getType(Object data) {
		return null;
	}

	/**
	 * Null by default, so a row gives no cssid unless the subclass supplies one.
	 */
	public String getCssid(Object data) {
		return null;
	}

	public String getGroupName(Object data) {
		return null;
	}

	public String getKeyWords(Object data) {
		return null;
	}

	public String getAudioOnly(Object data) {
		return null;
	}

	public String getReplay(Object data) {
		return null;
	}

	public String getPlay(Object data) {
		return null;
	}

	public String getUname(Object data) {
		return null;
	}

	public String getVideoLog(Object data) {
		return null;
	}

	public String getPhotoLog(Object data) {
		return null;
	}

	/**
	 * False by default, so a row counts as unread unless a subclass says otherwise.
	 */
	public boolean getRead(Object data) {
		return false;
	}

	/**
	 * False by default, so no row is a slide unless a subclass says so.
	 */
	public boolean isSlide(Object data) {
		return false;
	}

	/**
	 * Takes no row: it gives data for the whole list and is null by default.
	 */
	public ModuleData getModuleData() {
		return null;
	}
}
