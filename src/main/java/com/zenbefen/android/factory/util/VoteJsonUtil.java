/*
 * Turns vote server responses, given as JSON array text, into vote beans. getVoteSortList and
 * getVoteList map each array element to one bean and let a malformed array or element escape to
 * the caller. parse reads only the first element as a full vote: its fields, optional cover image
 * and attached media, and its options with their initial counts and a total. Inside parse each
 * optional section sits in its own try block, so a malformed part is skipped and the rest is still
 * filled, and text that is not a JSON array yields an empty VoteBean rather than null.
 */
package com.zenbefen.android.factory.util;

import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.vote.VoteBean;
import com.zenbefen.android.main.vote.VoteOptionsBean;
import com.zenbefen.android.main.vote.VoteSortBean;
import com.zenbefen.android.main.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteJsonUtil {

	/**
	 * Each element's id and name become a VoteSortBean in array order; an empty array gives an
	 * empty list.
	 */
	public static ArrayList<VoteSortBean> getVoteSortList(String data) throws Exception {
		ArrayList<VoteSortBean> arrayList = new ArrayList<>();
			JSONArray jArr = new JSONArray(data);
			int length = jArr.length();
			JSONObject obj;
			for(int i = 0;i < length;i++){
				VoteSortBean bean = new VoteSortBean();
				obj = jArr.getJSONObject(i);
				bean.setId(JsonUtil.parseJsonBykey(obj, "id"));
				bean.setText(JsonUtil.parseJsonBykey(obj, "name"));
				arrayList.add(bean);
			}
		return arrayList;
	}
	/**
	 * Builds one VoteBean per element in array order from list-level fields; options and attached
	 * media are not read here.
	 */
	public static ArrayList<VoteBean> getVoteList(String data) throws Exception {
		ArrayList<VoteBean> arrayList = new ArrayList<>();
			JSONArray jArr = new JSONArray(data);
			int length = jArr.length();
			JSONObject obj;
			for(int i = 0;i < length;i++){
				VoteBean bean = new VoteBean();
				obj = jArr.getJSONObject(i);
				bean.setId(JsonUtil.parseJsonBykey(obj, "id"));
				bean.setTitle(JsonUtil.parseJsonBykey(obj, "title"));
				bean.setDescribes(JsonUtil.parseJsonBykey(obj, "describes"));
				bean.setStatus_flag(JsonUtil.parseJsonBykey(obj, "status_flag"));
				bean.setStatus_text(JsonUtil.parseJsonBykey(obj, "status_text"));
				bean.setIsLogin(JsonUtil.parseJsonBykey(obj, "is_user_login"));
				//获取图片信息
				try {
					// The cover URL is host, dir, filepath and filename joined with no separator,
					// e.g. "h/", "d/", "p/" and "f.jpg" give "h/d/p/f.jpg". If pictures_info is
					// not an object or lacks a part, the exception is printed and the bean is
					// still added without a picture.
					if(!Util.isEmpty(JsonUtil.parseJsonBykey(obj, "pictures_info"))){
					JSONObject pictures_info = obj.getJSONObject("pictures_info");
					if(pictures_info != null){
						String imgUrl = pictures_info.getString("host")+pictures_info.getString("dir")+pictures_info.getString("filepath")+pictures_info.getString("filename");
						bean.setPicUrl(imgUrl);
					}
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
				arrayList.add(bean);
			}
		return arrayList;
	}
	/**
	 * An empty array throws at getJSONObject(0) and is caught below, so the caller gets a blank
	 * VoteBean, not null.
	 */
	public static VoteBean parse(String t) {
		VoteBean voteBean = new VoteBean();
		JSONObject obj;
		try {
			obj = new JSONArray(t)
					.getJSONObject(0);
			if (obj == null) {
				return null;
			}
			voteBean.setId(JsonUtil.parseJsonBykey(obj, "id"));
			voteBean.setTitle(JsonUtil
					.parseJsonBykey(obj, "title"));
			voteBean.setDescribes(JsonUtil
					.parseJsonBykey(obj, "describes"));
			voteBean.setIsUserLogin(JsonUtil.parseJsonBykey(obj, "is_user_login"));
			voteBean.setIsVerifyCode(JsonUtil.parseJsonBykey(obj, "is_verify_code"));
			voteBean.setStatus_flag(JsonUtil.parseJsonBykey(obj, "status_flag"));
			voteBean.setStatus_text(JsonUtil.parseJsonBykey(obj, "status_text"));
			// An empty max_option or min_option defaults to 1, e.g. "" gives 1 and "4" gives 4; a
			// non-numeric value throws NumberFormatException, which the JSONException catch does
			// not handle.
			voteBean.setMax_option(Integer.parseInt(Util
					.isEmpty(JsonUtil.parseJsonBykey(obj,
							"max_option")) ? "1" : JsonUtil
							.parseJsonBykey(obj, "max_option")));
			voteBean.setMin_option(Integer.parseInt(Util
					.isEmpty(JsonUtil.parseJsonBykey(obj,
							"min_option")) ? "1" : JsonUtil
							.parseJsonBykey(obj, "min_option")));
			voteBean.setCreate_time(JsonUtil.parseJsonBykey(obj, "create_time"));
			voteBean.setOptionType(JsonUtil.parseJsonBykey(obj, "option_type"));
			voteBean.setPreson_count(JsonUtil.parseJsonBykey(obj, "person_total"));
			voteBean.setIs_next_page(JsonUtil.parseJsonBykey(obj, "is_next_page"));
			voteBean.setVerify_type(JsonUtil.parseJsonBykey(obj, "verify_type"));//验证方式
			voteBean.setCopywriting_credit(JsonUtil.parseJsonBykey(obj, "copywriting_credit"));
			//获取图片信息
			try {
				// Same joined-path rule as in getVoteList, stored as the vote's index picture.
				if(!Util.isEmpty(JsonUtil.parseJsonBykey(obj, "pictures_info"))){
				JSONObject pictures_info = obj.getJSONObject("pictures_info");
				if(pictures_info != null){
					String imgUrl = pictures_info.getString("host")+pictures_info.getString("dir")+pictures_info.getString("filepath")+pictures_info.getString("filename");
					voteBean.setIndexPic(imgUrl);
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// This outer catch swallows errors without printing, so a bad other_info just leaves
			// the media fields unset.
			try {
				if(obj.has("other_info")&&!Util.isEmpty(JsonUtil.parseJsonBykey(obj, "other_info"))){
					JSONObject other_info = obj.getJSONObject("other_info");
					if (other_info != null) {
						// Each media kind has its own try, so a missing pictures array does not
						// stop videos, audios or publishcontents from being read.
						try {
							JSONArray pictures = other_info.getJSONArray("pictures");
							if (pictures != null) {
								List<String> picArr = new ArrayList<String>();
								int length = pictures.length();
								JSONObject temObj;
								for (int j = 0; j < length; j++) {
									temObj = pictures.getJSONObject(j);
									picArr.add(JsonUtil.parseJsonBykey(
											temObj, "host")
											+ JsonUtil.parseJsonBykey(
											temObj, "dir")
											+ JsonUtil.parseJsonBykey(
											temObj, "filepath")
											+ JsonUtil.parseJsonBykey(
											temObj, "filename"));
								}
								voteBean.setPicArr(picArr);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							JSONArray videos = other_info.getJSONArray("videos");
							// Only the first video is used; an empty or missing array throws and
							// is caught, leaving the video fields unset.
							JSONObject video = videos.getJSONObject(0);
							if (video != null) {
								voteBean.setVideoImg(JsonUtil.parseJsonBykey(
										video, "img_info"));
								voteBean.setVideoUrl(JsonUtil.parseJsonBykey(
										video, "url"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							JSONArray audios = other_info.getJSONArray("audios");
							JSONObject audio = audios.getJSONObject(0);
							if (audio != null) {
								voteBean.setAudioUrl(JsonUtil.parseJsonBykey(
										audio, "url"));
								voteBean.setDuration(JsonUtil.parseJsonBykey(
										audio, "duration"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							// As with videos and audios, only the first entry's fields are copied.
							JSONArray publishcontents = other_info
									.getJSONArray("publishcontents");
							JSONObject publishcontent = publishcontents
									.getJSONObject(0);
							if (publishcontent != null) {
								voteBean.setP_brief(JsonUtil.parseJsonBykey(
										publishcontent, "brief"));
								voteBean.setP_title(JsonUtil.parseJsonBykey(
										publishcontent, "title"));
								voteBean.setP_content_fromid(JsonUtil
										.parseJsonBykey(publishcontent,
												"content_fromid"));
								voteBean.setP_id(JsonUtil.parseJsonBykey(
										publishcontent, "id"));
								voteBean.setP_module(JsonUtil.parseJsonBykey(
										publishcontent, "module_id"));
								voteBean.setP_imgInfo(JsonUtil.parseJsonBykey(
										publishcontent, "img_info"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
			}
			JSONArray opotionArr = null;
			JSONObject option;
			int total = 0;// 求出总和
			List<VoteOptionsBean> optionsBeans = new ArrayList<VoteOptionsBean>();
			// Without option_title the options list and the total are never set; a non-array
			// option_title throws JSONException, which returns the bean as filled so far.
			if (obj.has("option_title")&&obj.getJSONArray("option_title") != null) {
				opotionArr = obj.getJSONArray("option_title");
				int length = opotionArr.length();
				for (int i = 0; i < length; i++) {
					option = opotionArr.getJSONObject(i);
					VoteOptionsBean optionBean = new VoteOptionsBean();
					optionBean.setId(JsonUtil
							.parseJsonBykey(option, "id"));
					optionBean.setTitle(JsonUtil.parseJsonBykey(
							option, "title"));
					optionBean.setDescribes(JsonUtil.parseJsonBykey(
							option, "describes"));
					try {
						// Unlike the vote-level media, each option checks that a key is present
						// and non-empty before parsing it, so absent media are skipped without an
						// exception.
						if(option.has("other_info")&&!Util.isEmpty(JsonUtil.parseJsonBykey(option, "other_info"))){
							JSONObject other_info = option.getJSONObject("other_info");
							if(other_info != null){
								try {
									if(other_info.has("pictures")&&!Util.isEmpty(JsonUtil.parseJsonBykey(other_info, "pictures"))){
									JSONArray pictures = other_info
											.getJSONArray("pictures");
									if (pictures != null) {
										List<String> picArr = new ArrayList<String>();
										int length2 = pictures.length();
										JSONObject temObj;
										for (int j = 0; j < length2; j++) {
											temObj = pictures.getJSONObject(j);
											picArr.add(JsonUtil.parseJsonBykey(
													temObj, "host")
													+ JsonUtil.parseJsonBykey(
													temObj, "dir")
													+ JsonUtil.parseJsonBykey(
													temObj, "filepath")
													+ JsonUtil.parseJsonBykey(
													temObj, "filename"));
										}
										optionBean.setPicArr(picArr);
									}
								}
								} catch (Exception e) {
									e.printStackTrace();
								}
                                try {
                                	if(other_info.has("videos")&&!Util.isEmpty(JsonUtil.parseJsonBykey(other_info, "videos"))){
									JSONArray videos = other_info
											.getJSONArray("videos");
									JSONObject video = videos.getJSONObject(0);
									if (video != null) {
										optionBean.setVideoImg(JsonUtil
												.parseJsonBykey(video, "img_info"));
										optionBean.setVideoUrl(JsonUtil
												.parseJsonBykey(video, "url"));
									}
								}
								} catch (Exception e) {
									e.printStackTrace();
								}
                                try {
                                	if(other_info.has("audios")&&!Util.isEmpty(JsonUtil.parseJsonBykey(other_info, "audios"))){
									JSONArray audios = other_info
											.getJSONArray("audios");
									JSONObject audio = audios.getJSONObject(0);
									if (audio != null) {
										optionBean.setAudioUrl(JsonUtil
												.parseJsonBykey(audio, "url"));
										optionBean.setDuration(JsonUtil
												.parseJsonBykey(audio, "duration"));
									}
								}
								} catch (Exception e) {
									e.printStackTrace();
								}

                                try {
									if(other_info.has("publishcontents")&&!Util.isEmpty(JsonUtil.parseJsonBykey(other_info, "publishcontents"))){
									JSONArray publishcontents = other_info
											.getJSONArray("publishcontents");
									JSONObject publishcontent = publishcontents
											.getJSONObject(0);
									if (publishcontent != null) {
										optionBean
												.setP_brief(JsonUtil
														.parseJsonBykey(publishcontent,
																"brief"));
										optionBean.setP_title(JsonUtil
												.parseJsonBykey(publishcontent,
														"title"));
										optionBean
												.setP_content_fromid(JsonUtil
														.parseJsonBykey(publishcontent,
																"content_fromid"));
										optionBean.setP_id(JsonUtil
												.parseJsonBykey(publishcontent, "id"));
										optionBean
												.setP_module(JsonUtil
														.parseJsonBykey(publishcontent,
																"module_id"));
										optionBean
												.setP_imgInfo(JsonUtil
														.parseJsonBykey(publishcontent,
																"img_info"));
									}
								}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// An empty "ini_single" counts as 0. A non-numeric one throws
					// NumberFormatException, which no catch here handles, so it leaves parse.
					String single = JsonUtil.parseJsonBykey(option, "ini_single");
					int count = Integer.valueOf(Util.isEmpty(single) ? "0" : single);
					optionBean.setTotal(count);
					// Running sum of initial per-option counts, used only when question_total_ini
					// cannot be parsed.
					total += count;
					optionsBeans.add(optionBean);
				}
				voteBean.setOptionsBean(optionsBeans);
				try {
					// A numeric question_total_ini overrides the sum; a missing, empty or
					// non-numeric one throws NumberFormatException and falls back, e.g. options
					// with 3, empty and 5 give 8.
					voteBean.setTotal(Integer.parseInt(JsonUtil.parseJsonBykey(obj, "question_total_ini")));//提交之前总票数
				} catch (NumberFormatException e) {	
					e.printStackTrace();
					voteBean.setTotal(total);//各选项票数之和
				}
			}
			// Both return points hand back the same bean, so a JSONException partway returns
			// whatever fields were filled before it.
			return voteBean;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return voteBean;
	}

}
