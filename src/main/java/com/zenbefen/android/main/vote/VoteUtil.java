/*
 * Turns a vote detail response into one VoteBean, reading the first object of a JSON array.
 * Top-level fields are copied as strings, then optional media and linked-content blocks under
 * pictures_info and other_info, then each entry of option_title becomes a VoteOptionsBean with its
 * own media blocks and vote count. Each optional block sits in its own try, so a bad block is
 * logged and skipped without losing the rest. The vote total comes from question_total_ini, or
 * from the summed option counts when that is not a number.
 */
package com.zenbefen.android.main.vote;

import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteUtil 
{
	
	/**
	 * On a JSONException outside the inner handlers, the bean filled so far is returned rather
	 * than null; for example, an empty array fails at the first read and yields a bean with no
	 * fields set.
	 */
	public static VoteBean parse(String json) {
		VoteBean voteBean = new VoteBean();
		try {
			JSONArray jsonArray = new JSONArray(json);
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			if (jsonObject == null) {
				voteBean = null;
				return voteBean;
			}
			voteBean.setId(JsonUtil.parseJsonBykey(jsonObject, "id"));
			voteBean.setTitle(JsonUtil.parseJsonBykey(jsonObject, "title"));
			voteBean.setDescribes(JsonUtil.parseJsonBykey(jsonObject, "describes"));
			voteBean.setIsUserLogin(JsonUtil.parseJsonBykey(jsonObject, "is_user_login")); 
			voteBean.setIsVerifyCode(JsonUtil.parseJsonBykey(jsonObject, "is_verify_code")); 
			// An empty max_option or min_option defaults to 1; a present value has to be a whole
			// number, since parseInt is not guarded here.
			voteBean.setMax_option(Integer.parseInt(Util.isEmpty(JsonUtil.parseJsonBykey(jsonObject, "max_option"))? "1" : JsonUtil.parseJsonBykey(jsonObject, "max_option")));
			voteBean.setMin_option(Integer.parseInt(Util.isEmpty(JsonUtil.parseJsonBykey(jsonObject, "min_option"))? "1" : JsonUtil.parseJsonBykey(jsonObject, "min_option")));
			voteBean.setCreate_time(JsonUtil.parseJsonBykey(jsonObject, "create_time"));
			voteBean.setOptionType(JsonUtil.parseJsonBykey(jsonObject, "option_type"));
			voteBean.setPreson_count(JsonUtil.parseJsonBykey(jsonObject, "person_total"));
			voteBean.setIs_next_page(JsonUtil.parseJsonBykey(jsonObject, "is_next_page"));
			voteBean.setVerify_type(JsonUtil.parseJsonBykey(jsonObject, "verify_type"));
			
			try {
				// The cover URL is host, dir, filepath and filename joined as they are, with
				// nothing inserted between them.
				if (!Util.isEmpty(JsonUtil.parseJsonBykey(jsonObject, "pictures_info"))) {
					JSONObject img_info = jsonObject.getJSONObject("pictures_info");
					if (img_info != null) {
						String imgUrl = img_info.getString("host") + img_info.getString("dir")
								+ img_info.getString("filepath")
								+ img_info.getString("filename");
						voteBean.setIndexPic(imgUrl);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// other_info is read only when present and non-empty; each media block inside it
				// is taken from the first element of its array.
				if (jsonObject.has("other_info")) {
					if (!Util.isEmpty(JsonUtil.parseJsonBykey(jsonObject, "other_info"))) {
						JSONObject otherObj = jsonObject.getJSONObject("other_info");
						if (otherObj != null) {
							
							// A missing pictures array leaves picArr unset. The video, audio and
							// publishcontents blocks below are still read.
							JSONArray imgArray = otherObj.optJSONArray("pictures");
							if (imgArray != null) {
								List<String> picArr = new ArrayList<String>();
								final int len = imgArray.length();
								String imgUrl;
								JSONObject img;
								for (int i = 0; i < len; i++) {
									img = imgArray.getJSONObject(i);
									// Each picture URL is built the same way as the cover, and the
									// list keeps the array's order.
									imgUrl = JsonUtil.parseJsonBykey(img, "host") + JsonUtil.parseJsonBykey(img, "dir")
											+ JsonUtil.parseJsonBykey(img, "filepath")
											+ JsonUtil.parseJsonBykey(img, "filename");
									picArr.add(imgUrl);
								}
								voteBean.setPicArr(picArr);
							}
							
							try {
								// A missing or empty videos array throws here and is only logged,
								// leaving the video fields unset; audios and publishcontents below
								// behave the same way.
								JSONObject video_info = otherObj.getJSONArray("videos").getJSONObject(0);
								if (video_info != null) {
									voteBean.setVideoImg(JsonUtil.parseJsonBykey(video_info, "img_info"));
									voteBean.setVideoUrl(JsonUtil.parseJsonBykey(video_info, "url"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							try {
								JSONObject audio_info = otherObj.getJSONArray("audios").getJSONObject(0);
								if (audio_info != null) {
									voteBean.setAudioUrl(JsonUtil.parseJsonBykey(audio_info, "url"));
									voteBean.setDuration(JsonUtil.parseJsonBykey(audio_info, "duration"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							try {
								JSONObject p_info = otherObj.getJSONArray("publishcontents").getJSONObject(0);
								if (p_info != null) {
									voteBean.setP_brief(JsonUtil.parseJsonBykey(p_info, "brief"));
									voteBean.setP_title(JsonUtil.parseJsonBykey(p_info, "title"));
									voteBean.setP_content_fromid(JsonUtil.parseJsonBykey(p_info, "content_fromid"));
									voteBean.setP_id(JsonUtil.parseJsonBykey(p_info, "id"));
									voteBean.setP_module(JsonUtil.parseJsonBykey(p_info, "module_id"));
									voteBean.setP_imgInfo(JsonUtil.parseJsonBykey(p_info, "img_info"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// sum collects ini_single from every option so it can stand in for the total.
			int sum = 0;
			
			List<VoteOptionsBean> optionsBeans = new ArrayList<VoteOptionsBean>();
			// Without option_title the bean gets neither an option list nor a total.
			if (jsonObject.has("option_title") && jsonObject.getJSONArray("option_title") != null) {
				JSONArray jsonArray2 = jsonObject.getJSONArray("option_title");
				final int size = jsonArray2.length();
				for (int i = 0; i < size; i++) {
					JSONObject object = jsonArray2.getJSONObject(i);
					VoteOptionsBean optionsBean = new VoteOptionsBean();
					optionsBean.setId(JsonUtil.parseJsonBykey(object, "id"));
					optionsBean.setTitle(JsonUtil.parseJsonBykey(object, "title"));
					optionsBean.setDescribes(JsonUtil.parseJsonBykey(object, "describes"));
					try {
						if (object.has("other_info")) {
							if (!Util.isEmpty(JsonUtil.parseJsonBykey(object, "other_info"))) {
								JSONObject otherObj = object.getJSONObject("other_info");
								if (otherObj != null) {
									try {
										// Unlike the top-level block, each option's media blocks
										// check that the key exists and is non-empty before
										// reading it.
										if (otherObj.has("pictures")) {
											if (!Util.isEmpty(JsonUtil.parseJsonBykey(otherObj, "pictures"))) {
												JSONArray imgArray = otherObj.getJSONArray("pictures");
												if (imgArray != null) {
													List<String> picArr = new ArrayList<String>();
													final int len = imgArray.length();
													String imgUrl;
													JSONObject img;
													for (int j = 0; j < len; j++) {
														img = imgArray.getJSONObject(j);
														imgUrl = JsonUtil.parseJsonBykey(img, "host") + JsonUtil.parseJsonBykey(img, "dir")
																+ JsonUtil.parseJsonBykey(img, "filepath")
																+ JsonUtil.parseJsonBykey(img, "filename");
														picArr.add(imgUrl);
													}
													optionsBean.setPicArr(picArr);
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									try {
										if (otherObj.has("videos")) {
											if (!Util.isEmpty(JsonUtil.parseJsonBykey(otherObj, "videos"))) {
												JSONObject video_info = otherObj.getJSONArray("videos").getJSONObject(0);
												if (video_info != null) {
													optionsBean.setVideoImg(JsonUtil.parseJsonBykey(video_info, "img_info"));
													optionsBean.setVideoUrl(JsonUtil.parseJsonBykey(video_info, "url"));
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									try {
										if (otherObj.has("audios")) {
											if (!Util.isEmpty(JsonUtil.parseJsonBykey(otherObj, "audios"))) {
												JSONObject audio_info = otherObj.getJSONArray("audios").getJSONObject(0);
												if (audio_info != null) {
													optionsBean.setAudioUrl(JsonUtil.parseJsonBykey(audio_info, "url"));
													optionsBean.setDuration(JsonUtil.parseJsonBykey(audio_info, "duration"));
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									try {
										if (otherObj.has("publishcontents")) {
											if (!Util.isEmpty(JsonUtil.parseJsonBykey(otherObj, "publishcontents"))) {
												JSONObject p_info = otherObj.getJSONArray("publishcontents").getJSONObject(0);
												if (p_info != null) {
													optionsBean.setP_brief(JsonUtil.parseJsonBykey(p_info, "brief"));
													optionsBean.setP_title(JsonUtil.parseJsonBykey(p_info, "title"));
													optionsBean.setP_content_fromid(JsonUtil.parseJsonBykey(p_info, "content_fromid"));
													optionsBean.setP_id(JsonUtil.parseJsonBykey(p_info, "id"));
													optionsBean.setP_module(JsonUtil.parseJsonBykey(p_info, "module_id"));
													optionsBean.setP_imgInfo(JsonUtil.parseJsonBykey(p_info, "img_info"));
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// ini_single is required to be an integer; a NumberFormatException here is not
					// caught anywhere in parse.
					int size2 = Integer.valueOf(JsonUtil.parseJsonBykey(object, "ini_single"));
					optionsBean.setTotal(size2);
					sum += size2;
					optionsBeans.add(optionsBean);
				}
				voteBean.setOptionsBean(optionsBeans);
				try {
					// For example, options with ini_single 3, 5 and 2 give sum 10, which becomes
					// the total when question_total_ini is not a number.
					voteBean.setTotal(Integer.parseInt(JsonUtil.parseJsonBykey(jsonObject, "question_total_ini")));
				} catch (NumberFormatException e) {
					// fall back to the sum of the option counts
					e.printStackTrace();
					voteBean.setTotal(sum);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return voteBean;
	}
}
