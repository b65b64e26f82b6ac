/*
 * Turns special-topic JSON text into beans. getSpecialList and getSpecialDetail accept either an
 * object carrying a "slide" array plus a "list" or "detail" array, or a bare array of items. Slide
 * entries become Summary objects and items become SpecialBean objects, and both lists are wrapped
 * in a SpecialSlideBean. getSpecialContent takes only a bare array and returns SpecialContent
 * objects. Every image URL is the concatenation of host, dir, filepath and filename from a picture
 * object. Malformed top-level JSON propagates as an exception, while most per-item picture
 * failures are caught and logged.
 */
package com.zenbefen.android.factory.util;

import com.zenbefen.android.main.util.Util;
import android.text.TextUtils;

import com.zenbefen.android.main.bean.SpecialBean;
import com.zenbefen.android.main.bean.SpecialContent;
import com.zenbefen.android.factory.bean.SpecialSlideBean;
import com.zenbefen.android.main.bean.Summary;
import com.zenbefen.android.main.util.BaseJsonUtil;
import com.zenbefen.android.main.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialListJsonUtil {

    public static SpecialSlideBean getSpecialList(String jsonData) throws Exception {

        ArrayList<SpecialBean> list = new ArrayList<SpecialBean>();
        List<Summary> slideImgs = new ArrayList<Summary>();

        JSONArray jsonArray = null;

        // The object branch is chosen only when the text starts with "{" (no leading whitespace)
        // and contains "slide" anywhere. An object without that text goes to the array branch, and
        // the JSONArray constructor throws.
        if (jsonData.contains("slide") && jsonData.startsWith("{")) {
            JSONObject jsonObject = new JSONObject(jsonData);
            // The "slide" value is fetched as a string and parsed again as an array; an empty
            // value leaves slideImgs empty.
            if (!Util.isEmpty(BaseJsonUtil.parseJsonBykey(jsonObject, "slide"))) {
                JSONArray slide_arr = new JSONArray(BaseJsonUtil.parseJsonBykey(jsonObject, "slide"));
                for (int i = 0, length = slide_arr.length(); i < length; i++) {
                    JSONObject slide_obj = slide_arr.getJSONObject(i);
                    if (slide_obj != null) {
                        Summary summary = new Summary();
                        // A non-empty "indexpic" that is not a JSON object makes getJSONObject
                        // throw. Nothing here catches it, so the whole parse fails.
                        if(!Util.isEmpty(BaseJsonUtil.parseJsonBykey(slide_obj, "indexpic"))) {
                            JSONObject app_pic = slide_obj.getJSONObject("indexpic");
                            String img = BaseJsonUtil.parseJsonBykey(app_pic, "host")
                                    + BaseJsonUtil.parseJsonBykey(app_pic, "dir")
                                    + BaseJsonUtil.parseJsonBykey(app_pic, "filepath")
                                    + BaseJsonUtil.parseJsonBykey(app_pic, "filename");

                            // When all four parts are empty, the Summary keeps its default
                            // content.
                            if (!Util.isEmpty(img)) {
                                summary.setContent(img);
                            }
                        }

                        // Every non-null slide is added, even when it has no picture.
                        summary.setTitle(BaseJsonUtil.parseJsonBykey(slide_obj, "title"));
                        summary.setId(BaseJsonUtil.parseJsonBykey(slide_obj, "id"));

                        slideImgs.add(summary);
                    }
                }
            }



            // When "list" is empty or absent, jsonArray is an empty array.
            if (!Util.isEmpty(BaseJsonUtil.parseJsonBykey(jsonObject, "list"))) {
                jsonArray = new JSONArray(BaseJsonUtil.parseJsonBykey(jsonObject, "list"));
            } else {
                jsonArray = new JSONArray();
            }
        } else {
            // With bare-array input, slideImgs stays empty.
            jsonArray = new JSONArray(jsonData);
        }

        for (int i = 0, size = jsonArray.length(); i < size; i++) {
            SpecialBean specialBean = new SpecialBean();
            // An element that is not a JSON object makes getJSONObject throw, which aborts the
            // whole method.
            JSONObject json = jsonArray.getJSONObject(i);

            specialBean.setId(BaseJsonUtil.parseJsonBykey(json, "id"));
            // The bean's title comes from the item's "name" key, not from "title".
            specialBean.setTitle(BaseJsonUtil.parseJsonBykey(json, "name"));
            specialBean.setOutlink(BaseJsonUtil.parseJsonBykey(json, "linkurl"));
            specialBean.setBrief(BaseJsonUtil.parseJsonBykey(json, "brief"));
            specialBean.setCreate_time(BaseJsonUtil.parseJsonBykey(json, "create_time"));
            specialBean.setUpdate_time(BaseJsonUtil.parseJsonBykey(json, "update_time"));

            JSONObject img_obj = null;
            // The first five items (indexes 0 to 4) take their picture from "top_pic" and the rest
            // from "indexpic". With seven items, indexes 5 and 6 use "indexpic".
            if (i < 5) {
                // A missing or unparsable "top_pic" is silently ignored, so img_obj stays null.
                try {
                    img_obj = new JSONObject(BaseJsonUtil.parseJsonBykey(json, "top_pic"));

                } catch (Exception e) {
                }

            } else {

                try {
                    img_obj = new JSONObject(BaseJsonUtil.parseJsonBykey(json, "indexpic"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // The image URL is set only when the chosen picture object parsed.
            if (img_obj != null) {
                String top_pic = BaseJsonUtil.parseJsonBykey(img_obj, "host")
                        + BaseJsonUtil.parseJsonBykey(img_obj, "dir")
                        + BaseJsonUtil.parseJsonBykey(img_obj, "filepath")
                        + BaseJsonUtil.parseJsonBykey(img_obj, "filename");
                specialBean.setImgUrl(top_pic);
            }

            list.add(specialBean);
        }
        // Both lists are always set, and they are empty rather than null when nothing was found.
        SpecialSlideBean slideBean = new SpecialSlideBean();
        slideBean.setList(list);
        slideBean.setSlideImgs(slideImgs);
        return slideBean;
    }

    /**
     * Parses like getSpecialList but reads items from "detail". Slides also carry "link" and
     * "module_id", items may carry a "summary" array, every item uses "top_pic" whatever its
     * index, and no timestamps are read.
     */
    public static SpecialSlideBean getSpecialDetail(String jsonData) throws Exception {

        ArrayList<SpecialBean> list = new ArrayList<SpecialBean>();
        List<Summary> slideImgs = new ArrayList<Summary>();

        JSONArray jsonArray = null;

        if (jsonData.contains("slide") && jsonData.startsWith("{")) {
            JSONObject jsonObject = new JSONObject(jsonData);
            // 数据中增加的滚动图片内容
            if (!Util.isEmpty(BaseJsonUtil.parseJsonBykey(jsonObject, "slide"))) {
                JSONArray slide_arr = new JSONArray(BaseJsonUtil.parseJsonBykey(jsonObject, "slide"));
                for (int i = 0, length = slide_arr.length(); i < length; i++) {
                    JSONObject slide_obj = slide_arr.getJSONObject(i);
                    if (slide_obj != null) {

                        Summary summary = new Summary();
                        if(!Util.isEmpty(BaseJsonUtil.parseJsonBykey(slide_obj, "indexpic"))) {
                            JSONObject app_pic = slide_obj.getJSONObject("indexpic");
                            String img = BaseJsonUtil.parseJsonBykey(app_pic, "host")
                                    + BaseJsonUtil.parseJsonBykey(app_pic, "dir")
                                    + BaseJsonUtil.parseJsonBykey(app_pic, "filepath")
                                    + BaseJsonUtil.parseJsonBykey(app_pic, "filename");
                            if (!Util.isEmpty(img)) {
                                summary.setContent(img);
                            }
                        }

                        summary.setTitle(BaseJsonUtil.parseJsonBykey(slide_obj, "title"));
                        summary.setId(BaseJsonUtil.parseJsonBykey(slide_obj, "id"));
                        summary.setOutLink(BaseJsonUtil.parseJsonBykey(slide_obj, "link"));
                        summary.setModuleId(BaseJsonUtil.parseJsonBykey(slide_obj, "module_id"));

                        slideImgs.add(summary);
                    }
                }
            }

            // A missing or empty "detail" yields no items, though any slides are still returned.
            if (!Util.isEmpty(BaseJsonUtil.parseJsonBykey(jsonObject, "detail"))) {
                jsonArray = new JSONArray(BaseJsonUtil.parseJsonBykey(jsonObject, "detail"));
            } else {
                jsonArray = new JSONArray();
            }
        } else {
            jsonArray = new JSONArray(jsonData);
        }

        for (int i = 0, size = jsonArray.length(); i < size; i++) {
            SpecialBean specialBean = new SpecialBean();
            JSONObject json = jsonArray.getJSONObject(i);

            specialBean.setId(BaseJsonUtil.parseJsonBykey(json, "id"));
            specialBean.setTitle(BaseJsonUtil.parseJsonBykey(json, "name"));
            specialBean.setOutlink(BaseJsonUtil.parseJsonBykey(json, "linkurl"));
            specialBean.setBrief(BaseJsonUtil.parseJsonBykey(json, "brief"));
            JSONObject img_obj = null;
            String summarys = BaseJsonUtil.parseJsonBykey(json, "summary");
            if (!TextUtils.isEmpty(summarys)) {
                try {
                    // The array is sized from the JSON length. If any element fails, the catch
                    // skips setSummary, so the partly filled array is dropped.
                    JSONArray summarysjson = new JSONArray(summarys);
                    Summary[] summary = new Summary[summarysjson.length()];
                    for (int j = 0, length = summarysjson.length(); j < length; j++) {
                        JSONObject sjson = summarysjson.getJSONObject(j);
                        summary[j] = new Summary();
                        summary[j].setId(BaseJsonUtil.parseJsonBykey(sjson, "id"));
                        summary[j].setTitle(BaseJsonUtil.parseJsonBykey(sjson, "title"));
                        summary[j].setContent(BaseJsonUtil.parseJsonBykey(sjson, "content"));
                    }

                    specialBean.setSummary(summary);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Unlike getSpecialList, every item here reads "top_pic", regardless of position.
            try {
                img_obj = new JSONObject(BaseJsonUtil.parseJsonBykey(json, "top_pic"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (img_obj != null) {
                String top_pic = BaseJsonUtil.parseJsonBykey(img_obj, "host")
                        + BaseJsonUtil.parseJsonBykey(img_obj, "dir")
                        + BaseJsonUtil.parseJsonBykey(img_obj, "filepath")
                        + BaseJsonUtil.parseJsonBykey(img_obj, "filename");
                specialBean.setImgUrl(top_pic);
            }

            list.add(specialBean);
        }
        SpecialSlideBean slideBean = new SpecialSlideBean();
        slideBean.setList(list);
        slideBean.setSlideImgs(slideImgs);
        return slideBean;
    }

    /**
     * Accepts only a bare JSON array; anything else throws from the JSONArray constructor.
     */
    public static ArrayList<SpecialContent> getSpecialContent(String jsonData) throws Exception {

        ArrayList<SpecialContent> list = new ArrayList<SpecialContent>();

        JSONArray jsonArray = new JSONArray(jsonData);
        for (int i = 0, size = jsonArray.length(); i < size; i++) {
            SpecialContent specialContent = new SpecialContent();
            JSONObject json = jsonArray.getJSONObject(i);

            specialContent.setId(BaseJsonUtil.parseJsonBykey(json, "id"));
            specialContent.setBrief(BaseJsonUtil.parseJsonBykey(json, "brief"));
            specialContent.setTitle(BaseJsonUtil.parseJsonBykey(json, "title"));
            specialContent.setColumnId(BaseJsonUtil.parseJsonBykey(json, "column_id"));
            specialContent.setModuleId(BaseJsonUtil.parseJsonBykey(json, "module_id"));
            specialContent.setOutlink(BaseJsonUtil.parseJsonBykey(json, "outlink"));
            specialContent.setContent_fromid(BaseJsonUtil.parseJsonBykey(json, "content_fromid"));
            specialContent.setCssid(JsonUtil.parseJsonBykey(json, "cssid"));
            String sccolum = BaseJsonUtil.parseJsonBykey(json, "special_content_column");
            // An empty value, a whitespace-only value or the fixed default-column literal is
            // stored as the four-character text "null", not a Java null. For example, "  " becomes
            // "null".
            if (TextUtils.isEmpty(sccolum)||TextUtils.isEmpty(sccolum.trim())||TextUtils.equals("默认栏目",sccolum)) {
                sccolum = "null";
            }
            specialContent.setSpecialContentColumn(sccolum);
            try {
                // Each child URL is followed by "#", so two children give "urlA#urlB#". A missing
                // "childs_data" or a non-object element ends in the catch, leaving the child path
                // unset.
                JSONArray childs_data = new JSONArray(BaseJsonUtil.parseJsonBykey(json, "childs_data"));
                StringBuffer sb = new StringBuffer();
                for (int childj = 0, leng = childs_data.length(); childj < leng; childj++) {
                    JSONObject childs = (JSONObject) childs_data.get(childj);
                    String child = BaseJsonUtil.parseJsonBykey(childs, "host")
                            + BaseJsonUtil.parseJsonBykey(childs, "dir")
                            + BaseJsonUtil.parseJsonBykey(childs, "filepath")
                            + BaseJsonUtil.parseJsonBykey(childs, "filename");
                    sb.append(child).append("#");

                }
                specialContent.setChildImgPath(sb.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }

            JSONObject img_obj = null;
            try {
                // Content items always take their main image from "indexpic"; a parse failure
                // leaves imgUrl unset.
                img_obj = new JSONObject(BaseJsonUtil.parseJsonBykey(json, "indexpic"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (img_obj != null) {
                try {
                    String top_pic = BaseJsonUtil.parseJsonBykey(img_obj, "host")
                            + BaseJsonUtil.parseJsonBykey(img_obj, "dir")
                            + BaseJsonUtil.parseJsonBykey(img_obj, "filepath")
                            + BaseJsonUtil.parseJsonBykey(img_obj, "filename");
                    specialContent.setImgUrl(top_pic);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            list.add(specialContent);
        }
        return list;
    }
}
