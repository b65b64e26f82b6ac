/*
 * Turns server JSON strings into a PhotosBean, a NewsDetailBean or a list of related PhotosBean,
 * building image URLs by joining the host, dir, filepath and filename fields. It also offers
 * parseJson, a path-following extractor that appends every value found at the end of a key path to
 * a static string. Callers must call initJsonString first, then parseJson, then read the result
 * with getJsonString. Because the buffer is static, overlapping uses from different threads write
 * to the same string. Most optional sections are parsed inside their own try blocks, so a missing
 * or malformed section leaves the rest of the bean filled.
 */
package com.zenbefen.android.factory.util;

import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ConvertUtils;
import android.text.TextUtils;

import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.bean.NewsBean;
import com.zenbefen.android.main.bean.NewsDetailBean;
import com.zenbefen.android.main.bean.PhotosBean;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.common.Variable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailJsonUtil {

	/**
	 * Accumulator for parseJson. It starts null, and concatenating onto null would prefix the
	 * literal text "null", which is why initJsonString must run before parsing.
	 */
	private static String jsonstr;
	
	public static String getJsonString(){
		return jsonstr;
	}
	
	public static void initJsonString(){
		jsonstr = "";
	}
	/**
	 * 
	 * @param json 对应的json
	 * @param opts 逐层查找的字段
	 * @param number 当前层级的下标
	 */
	public static void parseJson(JSONObject json,String opts[],int number)throws JSONException{
		// number is the current depth into opts; a call with number at or beyond opts.length does
		// nothing.
		if(number<opts.length){
		String opt1 = opts[number];
		String jsonstr1 = JsonUtil.parseJsonBykey(json, opt1);
		// At the last key the value is appended whatever its shape.
		if(number == opts.length-1){
			jsonstr = jsonstr+jsonstr1;
		}else {
			// Intermediate values are classified by their first character: '{' descends into the
			// object, '[' descends into every element, and anything else (a scalar met before the
			// path ends) is appended as is. Example: opts {"data","title"} on
			// {"data":[{"title":"a"},{"title":"b"}]} appends each element's title in order, giving
			// "ab" when parseJsonBykey yields the plain text.
			if(isJsonObj(jsonstr1)){
				JSONObject entryObject = json.getJSONObject(opt1);//获取json属性下的JSONObject
				if(entryObject!=null){
					parseJson(entryObject, opts, number+1);
				}
			}else if(isJsonArr(jsonstr1)){
				JSONArray array = json.getJSONArray(opt1);//获取json属性下的JSONArray
				int length = array.length(); 
				for (int i = 0; i < length; i++) { 
					// getJSONObject throws JSONException for an element that is not an object.
					// That ends the whole walk and propagates to the caller, while values already
					// appended stay in jsonstr.
					JSONObject item = array.getJSONObject(i);
					if(item!=null){
						parseJson(item, opts, number+1);
					}
				}
			}else{
				jsonstr =jsonstr+ jsonstr1;
			}
			
		}
		}
	}
	
	
	/**
	 * Only the leading character is checked, so a value with leading whitespace is treated as a
	 * scalar.
	 */
	private static boolean isJsonObj(String json){
		if(!TextUtils.isEmpty(json)&&json.startsWith("{")){
			return true;
		}
		return false;
	}
	private static boolean isJsonArr(String json){
		if(!TextUtils.isEmpty(json)&&json.startsWith("[")){
			return true;
		}
		return false;
	}
	
	/**
	 * Any failure, including invalid JSON, is caught, logged and turned into a null return.
	 */
	public static PhotosBean getPhotosBean(String json) throws Exception{
		try{
			PhotosBean bean = new PhotosBean();
			JSONObject info =  new JSONObject(json);
			bean.setId(JsonUtil.parseJsonBykey(info, "id"));
			bean.setChild_num(JsonUtil.parseJsonBykey(info, "child_num"));
			bean.setComment_num(JsonUtil.parseJsonBykey(info, "comment_num"));
			bean.setTitle(JsonUtil.parseJsonBykey(info, "title"));
			bean.setBrief(JsonUtil.parseJsonBykey(info, "brief"));
			bean.setBundle_id(JsonUtil.parseJsonBykey(info, "bundle_id"));
			bean.setModule_id(JsonUtil.parseJsonBykey(info, "module_id"));
			bean.setContent_id(JsonUtil.parseJsonBykey(info, "content_id"));
			bean.setColumn_id(JsonUtil.parseJsonBykey(info, "column_id"));
			bean.setContent_fromid(JsonUtil.parseJsonBykey(info, "content_fromid"));
			bean.setIsComment(JsonUtil.parseJsonBykey(info, "iscomment"));
			bean.setKeywords(JsonUtil.parseJsonBykey(info, "keywords"));
			
			// The list is created before both picture sections so that each appends to it:
			// tuji_pics images come first, then childs_data images.
			bean.setImgs(new ArrayList<ImageData>());
			// Util.isEmpty on the key's text skips the section when the key is absent or empty.
			if(!Util.isEmpty(JsonUtil.parseJsonBykey(info, "tuji_pics"))){
				JSONArray array =  info.getJSONArray("tuji_pics");
				int size = array.length();
				for(int j = 0;j<size;j++){
					JSONObject imgObj = array.getJSONObject(j).getJSONObject("pic");
					ImageData imageData = new ImageData();
					String url = JsonUtil.parseJsonBykey(imgObj, "host")+JsonUtil.parseJsonBykey(imgObj, "dir")+JsonUtil.parseJsonBykey(imgObj, "filepath")+JsonUtil.parseJsonBykey(imgObj, "filename");
					imageData.url = url;
					// Missing or non-numeric sizes fall back to 0 through toInt's default
					// argument.
					imageData.width = ConvertUtils.toInt(JsonUtil.parseJsonBykey(imgObj, "imgwidth"),0);
					imageData.height = ConvertUtils.toInt(JsonUtil.parseJsonBykey(imgObj, "imgheight"),0);
					imageData.content = JsonUtil.parseJsonBykey(array.getJSONObject(j), "brief");
					imageData.title = JsonUtil.parseJsonBykey(array.getJSONObject(j), "title");
					// This is rewritten on every picture, so the bean keeps content_url plus "#"
					// plus the id of the last tuji_pics picture; pictures with ids 7 and 9 leave
					// "...#9".
					bean.setContent_url(JsonUtil.parseJsonBykey(info, "content_url")+"#"+JsonUtil.parseJsonBykey(imgObj, "id"));
					bean.getImgs().add(imageData);
				}
			}
			if(!Util.isEmpty(JsonUtil.parseJsonBykey(info, "childs_data"))){
				JSONArray array =  info.getJSONArray("childs_data");
				int size = array.length();
				for(int j = 0;j<size;j++){
					// childs_data entries hold the file fields directly, with no nested pic
					// object, and contribute only a URL; the other ImageData fields keep their
					// defaults.
					JSONObject imgObj = array.getJSONObject(j);
					ImageData imageData = new ImageData();
					String url = JsonUtil.parseJsonBykey(imgObj, "host")+JsonUtil.parseJsonBykey(imgObj, "dir")+JsonUtil.parseJsonBykey(imgObj, "filepath")+JsonUtil.parseJsonBykey(imgObj, "filename");
					imageData.url = url;
					bean.getImgs().add(imageData);
				}
			}
			bean.setShareMap(JsonUtil.getShareMap(info));
			return bean;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * An unparsable root string throws to the caller, while the optional sections below swallow
	 * their own errors.
	 */
	public static NewsDetailBean getNewsDetailContent(String json)throws Exception{
		NewsDetailBean bean = new NewsDetailBean();
		// Newline characters are stripped from the whole text before parsing, including any inside
		// string values such as content.
		json = json.replaceAll("\n", "");
		JSONObject info = new JSONObject(json);
		bean.setId(JsonUtil.parseJsonBykey(info, "id"));
		bean.setTitle(JsonUtil.parseJsonBykey(info, "title"));
		bean.setContent(JsonUtil.parseJsonBykey(info, "content"));
		bean.setPublish_time(JsonUtil.parseJsonBykey(info, "publish_time"));
		bean.setSource(JsonUtil.parseJsonBykey(info, "source"));
		bean.setComm_num(JsonUtil.parseJsonBykey(info, "comm_num"));
		bean.setContent_url(JsonUtil.parseJsonBykey(info, "content_url"));
		bean.setColumn_name(JsonUtil.parseJsonBykey(info, "column_name"));
		bean.setBrief(JsonUtil.parseJsonBykey(info, "brief"));
		bean.setModule_id(JsonUtil.parseJsonBykey(info, "module_id"));
		bean.setDuration(JsonUtil.parseJsonBykey(info, "duration"));
		bean.setColumn_id(JsonUtil.parseJsonBykey(info, "column_id"));
		bean.setContent_id(JsonUtil.parseJsonBykey(info, "content_id"));
		bean.setBundle_id(JsonUtil.parseJsonBykey(info, "bundle_id"));
		bean.setModule_id(JsonUtil.parseJsonBykey(info, "module_id"));
		bean.setKeywords(JsonUtil.parseJsonBykey(info, "keywords"));
		bean.setIsComment(JsonUtil.parseJsonBykey(info, "iscomment"));
		bean.setContent_fromid(JsonUtil.parseJsonBykey(info, "content_fromid"));
		try {
			JSONObject indexPicObj = info.getJSONObject("indexpic");
			bean.setIndexpic(JsonUtil.parseJsonBykey(indexPicObj, "host")+JsonUtil.parseJsonBykey(indexPicObj, "dir")+JsonUtil.parseJsonBykey(indexPicObj, "filepath")+JsonUtil.parseJsonBykey(indexPicObj, "filename"));
		} catch (Exception e) {
		}
		try {
			// With no video object the outer catch skips this whole block, leaving the video URL
			// and both ratio values unset.
			JSONObject videoObj = info.getJSONObject("video");
			// Unlike the other URLs, this one puts a '/' between host and dir.
			bean.setVideo_url(JsonUtil.parseJsonBykey(videoObj, "host")+"/"+JsonUtil.parseJsonBykey(videoObj, "dir")+JsonUtil.parseJsonBykey(videoObj, "filepath")+JsonUtil.parseJsonBykey(videoObj, "filename"));
			try {
				String aspect = JsonUtil.parseJsonBykey(videoObj, "aspect");
				// aspect is split on ':'. "16:9" gives 16 and 9, and a side of zero or less falls
				// back on its own, so "0:9" gives 4 and 9. Text that does not yield two numbers
				// lands in the catch, which resets both sides to 4:3 even if the width was already
				// set, so "16" ends as 4:3.
				String[] aspects = aspect.split(":");
				if(Integer.parseInt(aspects[0])<=0){
					bean.setRatio_width(4);
				}else {
					bean.setRatio_width(Integer.parseInt(aspects[0]));
				}
				if(Integer.parseInt(aspects[1])<=0){
					bean.setRatio_height(3);
				}else {
					bean.setRatio_height(Integer.parseInt(aspects[1]));
				}
			
			} catch (Exception e) {
				bean.setRatio_width(4);
				bean.setRatio_height(3);
			}
		} catch (Exception e) {
		}
		
		ArrayList<String> data = new ArrayList<String>();
		// An exception on one entry ends the loop, but URLs gathered before it stay in data.
		try {
			JSONArray meterial = info.getJSONArray("material");
			if(meterial!=null){
				for(int i = 0,len = meterial.length();i<len;i++){
					JSONObject obj = meterial.getJSONObject(i);
					JSONObject defaObj = obj.getJSONObject("pic");
					// Only entries whose own id is empty are kept; an entry that has an id is
					// skipped.
					if(TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "id"))){
						String material = "";
						// Pictures that are not outlinks get Variable.WIDTH followed by "x/"
						// between dir and filepath; outlinks keep the plain concatenation.
						if(!JsonUtil.parseJsonBykey(defaObj, "is_outlink").equals("1")){
							 material = JsonUtil.parseJsonBykey(defaObj, "host")+JsonUtil.parseJsonBykey(defaObj, "dir")+Variable.WIDTH+"x/"+JsonUtil.parseJsonBykey(defaObj, "filepath")+JsonUtil.parseJsonBykey(defaObj, "filename");
						}else {
							 material = JsonUtil.parseJsonBykey(defaObj, "host")+JsonUtil.parseJsonBykey(defaObj, "dir")+JsonUtil.parseJsonBykey(defaObj, "filepath")+JsonUtil.parseJsonBykey(defaObj, "filename");
						}
						data.add(material);
					}
				}
			}
		} catch (Exception e) {
		}
		
		// Even an empty list converts to a zero-length array, so material is set in every case
		// that reaches this line.
		String[] pics = new String[data.size()];
		bean.setMaterial(data.toArray(pics));
		bean.setContent_material_list(JsonUtil.parseJsonBykey(info, "content_material_list"));
		
		 ArrayList<NewsBean> data_list_sp = new ArrayList<NewsBean>();
		try {
			// specialData is set only after the whole loop finishes, so an exception on any entry
			// leaves it unset and discards the partial list.
			if(!Util.isEmpty(JsonUtil.parseJsonBykey(info, "special_datas"))){
				JSONArray JsonArray = info.getJSONArray("special_datas");
				for (int j = 0; j < JsonArray.length(); j++) {
					JSONObject object = JsonArray.getJSONObject(j);
					NewsBean bean_sp = new NewsBean();
					bean_sp.setId(JsonUtil.parseJsonBykey(object, "id"));				
					bean_sp.setOutlink(JsonUtil.parseJsonBykey(object, "link"));				
						// Every entry gets an ImageData; its url is filled only when indexpic is
						// present.
						ImageData img = new ImageData();
						if(!Util.isEmpty(JsonUtil.parseJsonBykey(object, "indexpic"))){
							JSONObject index = object.getJSONObject("indexpic");
							String indexUrl = JsonUtil.parseJsonBykey(index, "host")+JsonUtil.parseJsonBykey(index, "dir")+JsonUtil.parseJsonBykey(index, "filepath")+JsonUtil.parseJsonBykey(index, "filename");
							img.url = indexUrl;
						}
					bean_sp.setImg(img);					
					data_list_sp.add(bean_sp);
				}
				bean.setSpecialData(data_list_sp);//包含内容专题数据
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		bean.setShareMap(JsonUtil.getShareMap(info));
		return bean;
	}
	
	public static ArrayList<PhotosBean> getRelateList(String json){
		ArrayList<PhotosBean> allInfos = new ArrayList<PhotosBean>();
		try {
			// An input that is not a JSON array, or an element that is not an object, ends parsing
			// and returns what was collected so far, possibly an empty list.
			JSONArray relateArr = new JSONArray(json);
			for (int l = 0; l < relateArr.length(); l++) {
				PhotosBean bean = new PhotosBean();
				JSONObject object = relateArr.getJSONObject(l);
				bean.setTitle(JsonUtil.parseJsonBykey(object, "title"));
				bean.setModule_id(JsonUtil.parseJsonBykey(object, "module_id"));
				bean.setOutlink(JsonUtil.parseJsonBykey(object, "outlink"));
				bean.setId(JsonUtil.parseJsonBykey(object, "id"));
				try {
					if(!TextUtils.isEmpty(JsonUtil.parseJsonBykey(object, "indexpic"))){
						JSONObject indexPicObj = object.getJSONObject("indexpic");
						String relatedUrl = "";
						if(indexPicObj != null){
							ImageData img = new ImageData();
							relatedUrl = JsonUtil.parseJsonBykey(indexPicObj, "host")+JsonUtil.parseJsonBykey(indexPicObj, "dir")+JsonUtil.parseJsonBykey(indexPicObj, "filepath")+JsonUtil.parseJsonBykey(indexPicObj, "filename");
							img.url = relatedUrl;
							img.width = ConvertUtils.toInt(JsonUtil.parseJsonBykey(indexPicObj,"imgwidth"), 0);
							img.height = ConvertUtils.toInt(JsonUtil.parseJsonBykey(indexPicObj,"imgheight"), 0);
							bean.setRelateImg(img);
						}
					}
					// The stop check runs after the picture step and before the bean is added, so
					// normally only indexes 0 to 3 are returned. An element whose picture step
					// throws skips the check, is still added, and the loop moves on.
					if(l>3){
						break;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				allInfos.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return allInfos;
	}
}
