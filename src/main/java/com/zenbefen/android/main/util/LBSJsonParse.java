/*
 * Turns JSON text into lists of beans: listings with images and subsets, sorted entries with phone
 * numbers, categories, areas and form fields. Each parser builds one bean per array element,
 * reading scalar keys through JsonUtil.parseJsonBykey and nested subset strings through
 * JsonUtil.getTagBeanList. Optional nested parts sit in inner try blocks, so a bad nested value
 * leaves that bean in the list with the part unset or empty. Any error in the outer try clears the
 * list, so callers get either every element or an empty list.
 */
package com.zenbefen.android.main.util;

import com.zenbefen.android.main.bean.LBSCategoryBean;
import com.zenbefen.android.main.bean.LBSFieldBean;
import com.zenbefen.android.main.bean.LBSListBean;
import com.zenbefen.android.main.bean.LBSSortBean;
import com.zenbefen.android.main.bean.TagBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LBSJsonParse {

	/**
	 * Expects the top-level JSON to be an array of listing objects.
	 */
	public static List<LBSListBean> getLBSListData(String data) {
		List<LBSListBean> beans = new ArrayList<LBSListBean>();
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0, len = array.length(); i < len; i++) {
				JSONObject obj = array.getJSONObject(i);
				LBSListBean bean = new LBSListBean();
				bean.setId(JsonUtil.parseJsonBykey(obj, "id"));
				bean.setName(JsonUtil.parseJsonBykey(obj, "name"));
				bean.setIs_last(JsonUtil.parseJsonBykey(obj, "is_last"));
				try {
					JSONObject objImg = obj.getJSONObject("image");
					StringBuilder image = new StringBuilder();
					// The image path is a plain concatenation of host, dir, filepath and filename
					// with no separators added, so "a/", "b/", "c/" and "d.jpg" give
					// "a/b/c/d.jpg"; a missing image object leaves the image unset.
					image.append(JsonUtil.parseJsonBykey(objImg, "host"))
							.append(JsonUtil.parseJsonBykey(objImg, "dir"))
							.append(JsonUtil.parseJsonBykey(objImg, "filepath"))
							.append(JsonUtil.parseJsonBykey(objImg, "filename"));
					bean.setImage(image.toString());
				} catch (Exception e) {
				}
				List<TagBean> subset = null;
				// subset is read as a string and parsed again by getTagBeanList; if the key is
				// absent or parsing throws, an empty list is stored instead.
				try {
					subset = JsonUtil.getTagBeanList(obj.getString("subset"));
				} catch (Exception e) {
					subset = new ArrayList<TagBean>();
				}
				bean.setSubset(subset);
				beans.add(bean);
			}
		} catch (Exception e) {
			beans.clear();
		}
		return beans;
	}

	public static List<LBSSortBean> getLBSSortData(String data) {
		List<LBSSortBean> beans = new ArrayList<LBSSortBean>();
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0, len = array.length(); i < len; i++) {
				JSONObject obj = array.getJSONObject(i);
				LBSSortBean bean = new LBSSortBean();
				bean.setId(JsonUtil.parseJsonBykey(obj, "id"));
				bean.setTitle(JsonUtil.parseJsonBykey(obj, "title"));
				bean.setAddress(JsonUtil.parseJsonBykey(obj, "address"));
				bean.setBaidu_longitude(JsonUtil.parseJsonBykey(obj,
						"baidu_longitude"));
				bean.setBaidu_latitude(JsonUtil.parseJsonBykey(obj,
						"baidu_latitude"));
				bean.setDistance(JsonUtil.parseJsonBykey(obj, "distance"));
				// Each tel entry is an object whose own tel key holds the number; if any entry
				// fails, setTel is skipped entirely and the numbers gathered so far are dropped.
				try {
					JSONArray tel = obj.getJSONArray("tel");
					ArrayList<String> tels = new ArrayList<String>();
					for (int j = 0, len_S = tel.length(); j < len_S; j++) {
						JSONObject obj_S = tel.getJSONObject(j);
						String tel_S = JsonUtil.parseJsonBykey(obj_S, "tel");
						tels.add(tel_S);
					}
					bean.setTel(tels);
				} catch (Exception e) {

				}
				beans.add(bean);
			}
		} catch (Exception e) {
			beans.clear();
		}

		return beans;
	}

	public static List<LBSCategoryBean> getCategoryData(String data) {
		List<LBSCategoryBean> list = new ArrayList<LBSCategoryBean>();

		try {
			// Unlike the array parsers, the input here is an object and the items sit under its
			// sort key; a missing sort key yields an empty list.
			JSONObject json = new JSONObject(data);
			JSONArray sort = json.getJSONArray("sort");
			for (int i = 0, len = sort.length(); i < len; i++) {
				JSONObject obj = sort.getJSONObject(i);
				LBSCategoryBean bean = new LBSCategoryBean();
				bean.setId(JsonUtil.parseJsonBykey(obj, "id"));
				bean.setName(JsonUtil.parseJsonBykey(obj, "name"));
				bean.setSelected(JsonUtil.parseJsonBykey(obj, "selected"));
				List<TagBean> subset = null;
				try {
					subset = JsonUtil.getTagBeanList(obj.getString("subset"));
				} catch (Exception e) {
					subset = new ArrayList<TagBean>();
				}
				bean.setSubset(subset);
				list.add(bean);
			}
		} catch (Exception e) {
			list.clear();
		}

		return list;
	}

	public static List<LBSCategoryBean> getAreaData(String data) {
		List<LBSCategoryBean> beans = new ArrayList<LBSCategoryBean>();
		try {
			// Same shape as getCategoryData, but the items sit under the areas key and no selected
			// flag is read.
			JSONObject json = new JSONObject(data);
			JSONArray areas = json.getJSONArray("areas");
			for (int i = 0, len = areas.length(); i < len; i++) {
				JSONObject obj = areas.getJSONObject(i);
				LBSCategoryBean bean = new LBSCategoryBean();
				bean.setId(JsonUtil.parseJsonBykey(obj, "id"));
				bean.setName(JsonUtil.parseJsonBykey(obj, "name"));
				List<TagBean> subset = null;
				try {
					subset = JsonUtil.getTagBeanList(obj.getString("subset"));
				} catch (Exception e) {
					subset = new ArrayList<TagBean>();
				}
				bean.setSubset(subset);
				beans.add(bean);
			}
		} catch (Exception e) {
			beans.clear();
		}

		return beans;
	}

	public static List<LBSFieldBean> getFieldData(String data) {
		List<LBSFieldBean> fields = new ArrayList<LBSFieldBean>();
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0, len = array.length(); i < len; i++) {
				JSONObject obj = array.getJSONObject(i);
				LBSFieldBean bean = new LBSFieldBean();
				bean.setId(JsonUtil.parseJsonBykey(obj, "id"));
				bean.setField(JsonUtil.parseJsonBykey(obj, "field"));
				bean.setBatch(JsonUtil.parseJsonBykey(obj, "batch"));
				bean.setRemark(JsonUtil.parseJsonBykey(obj, "remark"));
				bean.setType(JsonUtil.parseJsonBykey(obj, "type"));
				bean.setZh_name(JsonUtil.parseJsonBykey(obj, "zh_name"));
				// type is read a second time to choose the branch: for img, selected is an array
				// of image objects turned into paths the same way as listing images; for any other
				// type, selected is kept as a single value.
				if (JsonUtil.parseJsonBykey(obj, "type").equals("img")) {
					ArrayList<String> imgs = new ArrayList<String>();
					try {
						JSONArray selected = obj.getJSONArray("selected");
						for (int j = 0, len_S = selected.length(); j < len_S; j++) {
							JSONObject selectedObj = selected.getJSONObject(j);
							StringBuilder image = new StringBuilder();
							image.append(JsonUtil.parseJsonBykey(selectedObj,
									"host"))
									.append(JsonUtil.parseJsonBykey(
											selectedObj, "dir"))
									.append(JsonUtil.parseJsonBykey(
											selectedObj, "filepath"))
									.append(JsonUtil.parseJsonBykey(
											selectedObj, "filename"));
							imgs.add(image.toString());
						}
					} catch (Exception e) {
					}
					bean.setImgs(imgs);
				} else {
					bean.setSelected(JsonUtil.parseJsonBykey(obj, "selected"));
				}

				fields.add(bean);
			}
		} catch (Exception e) {
			fields.clear();
		}

		return fields;
	}
}
