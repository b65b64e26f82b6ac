package com.zenbefen.android.main.util;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.bean.BikeBean;
import com.zenbefen.android.main.bean.BusTicketBookBean;
import com.zenbefen.android.main.bean.BusTicketCityBean;
import com.zenbefen.android.main.bean.BusTicketOrderBean;
import com.zenbefen.android.main.bean.BusTicketOrderDetailBean;
import com.zenbefen.android.main.bean.BusTicketTypeBean;
import com.zenbefen.android.main.bean.CheckInBean;
import com.zenbefen.android.main.bean.CommentBean;
import com.zenbefen.android.main.bean.CouponBean;
import com.zenbefen.android.main.bean.GoodsTypeBean;
import com.zenbefen.android.main.bean.LiveBean;
import com.zenbefen.android.main.bean.MobileBean;
import com.zenbefen.android.main.bean.MyJiFenBean;
import com.zenbefen.android.main.bean.MyOrderColumnBean;
import com.zenbefen.android.main.bean.NewsBean;
import com.zenbefen.android.main.bean.NewsDetailBean;
import com.zenbefen.android.main.bean.OrderBean;
import com.zenbefen.android.main.bean.OrderHomeBean;
import com.zenbefen.android.main.bean.PhotosBean;
import com.zenbefen.android.main.bean.ReadBean;
import com.zenbefen.android.main.bean.RegisterBean;
import com.zenbefen.android.main.bean.RoadBean;
import com.zenbefen.android.main.bean.ScoreBean;
import com.zenbefen.android.main.bean.SettingBean;
import com.zenbefen.android.main.bean.SpecialBean;
import com.zenbefen.android.main.bean.SpecialContent;
import com.zenbefen.android.main.bean.SubmitBean;
import com.zenbefen.android.main.bean.SubmitTagBean;
import com.zenbefen.android.main.bean.TagBean;
import com.zenbefen.android.main.bean.UserMessageBean;
import com.zenbefen.android.main.bean.VodBean;
import com.zenbefen.android.main.bean.VodDetailBean;
import com.zenbefen.android.main.bean.VoteBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.shake.ShakeBean;
import com.zenbefen.android.main.vote.VoteSortBean;
import com.zenbefen.android.main.weibo.WeiboBean;
import com.zenbefen.android.main.weibo.WeiboCommentBean;
import com.zenbefen.android.main.weibo.WeiboUserBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parses the answers of the app's content server into beans. A bean is filled from a JSON object
 * whose keys are its field names (BeanUtils.parseBeanFromJson); lists come as JSON arrays of such
 * objects. The shapes are listed in the project notes (json-shapes.md).
 */
public class JsonUtil {

	/**
	 * The value of key as text; "" when the object is null or has no such key.
	 */
	/** What a share of the item needs: its title, its text (brief) and its link. */
	public static Map<String, String> getShareMap(JSONObject json) {
		Map<String, String> map = new java.util.HashMap<String, String>();
		map.put("title", parseJsonBykey(json, "title"));
		map.put("content", parseJsonBykey(json, "brief"));
		map.put("content_url", parseJsonBykey(json, "content_url"));
		return map;
	}

	public static String parseJsonBykey(JSONObject myObject, String key) {
		String value = "";
		if (myObject != null && myObject.has(key)) {
			try {
				value = myObject.getString(key);
			} catch (Exception e) {
			}
		}
		return value;
	}

	/**
	 * A flat map as JSON object text.
	 */
	public static String map2json(Map<String, ?> map) {
		JSONObject obj = new JSONObject();
		if (map != null) {
			for (Map.Entry<String, ?> entry : map.entrySet()) {
				try {
					obj.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
				} catch (Exception e) {
				}
			}
		}
		return obj.toString();
	}

	/**
	 * News items; those the user has read (ReadedUtil) come back marked read.
	 */
	public static ArrayList<NewsBean> getNewsBeanList(FinalDb fdb, String json) {
		ArrayList<NewsBean> list = BeanUtils.parseList(json, NewsBean.class);
		Set<String> readed = ReadedUtil.loadReaded(fdb);
		for (NewsBean bean : list) {
			bean.setRead(readed.contains(bean.getId()));
		}
		return list;
	}

	public static ArrayList<RegisterBean> getRegisterData(String json) {
		return BeanUtils.parseList(json, RegisterBean.class);
	}

	public static ArrayList<TagBean> getTagBeanList(String json) {
		return BeanUtils.parseList(json, TagBean.class);
	}

	public static ArrayList<VodBean> getVodList(String json) {
		return BeanUtils.parseList(json, VodBean.class);
	}

	public static ArrayList<VodDetailBean> getVodDetailList(String json) {
		return BeanUtils.parseList(json, VodDetailBean.class);
	}

	public static ArrayList<BikeBean> getBikeList(String json) {
		return BeanUtils.parseList(json, BikeBean.class);
	}

	public static ArrayList<BikeBean> getBikeStationList(String json) {
		return BeanUtils.parseList(json, BikeBean.class);
	}

	public static ArrayList<VoteBean> getVoteList(String json) {
		return BeanUtils.parseList(json, VoteBean.class);
	}

	public static ArrayList<VoteSortBean> getVoteSortList(String json) {
		return BeanUtils.parseList(json, VoteSortBean.class);
	}

	public static ArrayList<MobileBean> getMobileList(String json) {
		return BeanUtils.parseList(json, MobileBean.class);
	}

	/**
	 * The article of a detail answer, or null when the answer is no such JSON.
	 */
	public static NewsDetailBean getNewsDetailContent(String json) {
		return BeanUtils.parseBean(json, NewsDetailBean.class);
	}

	public static PhotosBean getPhotosBean(String json) {
		return BeanUtils.parseBean(json, PhotosBean.class);
	}

	public static ArrayList<OrderHomeBean.GoodsBean> getGoodsList(String json) {
		return BeanUtils.parseList(json, OrderHomeBean.GoodsBean.class);
	}

	public static GoodsTypeBean getGoodsType(String json) {
		return BeanUtils.parseBean(json, GoodsTypeBean.class);
	}

	public static OrderHomeBean getEHomeBean(String json) {
		return BeanUtils.parseBean(json, OrderHomeBean.class);
	}

	public static ArrayList<MyOrderColumnBean> getMyOrderColumn(String json) {
		return BeanUtils.parseList(json, MyOrderColumnBean.class);
	}

	public static ArrayList<OrderBean> getMyOrderList(String json) {
		return BeanUtils.parseList(json, OrderBean.class);
	}

	public static ArrayList<CouponBean> getMyCouponList(String json) {
		return BeanUtils.parseList(json, CouponBean.class);
	}

	public static ArrayList<CommentBean> getCommentBeanList(String json) {
		return BeanUtils.parseList(json, CommentBean.class);
	}

	public static ArrayList<ScoreBean> getScore(String json) {
		return BeanUtils.parseList(json, ScoreBean.class);
	}

	public static ArrayList<SubmitBean> getSubmitList(String json) {
		return BeanUtils.parseList(json, SubmitBean.class);
	}

	public static ArrayList<SubmitTagBean> getSubmitTag(String json) {
		return BeanUtils.parseList(json, SubmitTagBean.class);
	}

	public static ArrayList<MyJiFenBean> parseMyjiFen(String json) {
		return BeanUtils.parseList(json, MyJiFenBean.class);
	}

	/**
	 * System messages; the ids the user has read are loaded into Variable.READED_ITEM_IDS, which
	 * the message list checks.
	 */
	public static ArrayList<UserMessageBean> getMessageList(FinalDb fdb, String json) {
		ReadedUtil.loadReaded(fdb);
		return BeanUtils.parseList(json, UserMessageBean.class);
	}

	public static CheckInBean getCheckInBean(String json) {
		return BeanUtils.parseBean(json, CheckInBean.class);
	}

	public static ArrayList<SettingBean> getSettingList(String json) {
		return BeanUtils.parseList(json, SettingBean.class);
	}

	public static ArrayList<SpecialBean> getSpecialList(String json) {
		return BeanUtils.parseList(json, SpecialBean.class);
	}

	public static ArrayList<SpecialBean> getSpecialDetail(String json) {
		return BeanUtils.parseList(json, SpecialBean.class);
	}

	public static ArrayList<SpecialContent> getSpecialContent(String json) {
		return BeanUtils.parseList(json, SpecialContent.class);
	}

	public static ArrayList<ShakeBean> getShakeList(String json) {
		return BeanUtils.parseList(json, ShakeBean.class);
	}

	public static ArrayList<RoadBean> getRoadBeanList(String json) {
		return BeanUtils.parseList(json, RoadBean.class);
	}

	/**
	 * The magazines of the read module. Each is kept in fdb by dataId: a magazine seen for the
	 * first time, or whose cover (indexPic) changed since, is stored with isNew "1", which the
	 * shelf shows until the magazine is opened.
	 */
	public static ArrayList<ReadBean> getReadBooklList(String json, FinalDb fdb) {
		ArrayList<ReadBean> list = BeanUtils.parseList(json, ReadBean.class);
		if (fdb == null) {
			return list;
		}
		try {
			List<ReadBean> stored = fdb.findAll(ReadBean.class);
			for (ReadBean bean : list) {
				ReadBean old = null;
				for (ReadBean s : stored) {
					if (TextUtils.equals(s.getDataId(), bean.getDataId())) {
						old = s;
						break;
					}
				}
				if (old == null) {
					bean.setId(0);
					bean.setIsNew("1");
					fdb.save(bean);
				} else if (!TextUtils.equals(old.getIndexPic(), bean.getIndexPic())) {
					bean.setId(old.getId());
					bean.setIsNew("1");
					fdb.update(bean);
				} else {
					bean.setId(old.getId());
					bean.setIsNew(old.getIsNew());
				}
			}
		} catch (Exception e) {
			Util.log("getReadBooklList error : " + e);
		}
		return list;
	}

	public static ArrayList<LiveBean> getLiveData(String json) {
		return BeanUtils.parseList(json, LiveBean.class);
	}

	public static ArrayList<WeiboBean> getFirstWeiboList(String json) {
		return BeanUtils.parseList(json, WeiboBean.class);
	}

	public static ArrayList<WeiboBean> getSecondWeiboList(String json) {
		return BeanUtils.parseList(json, WeiboBean.class);
	}

	public static ArrayList<WeiboUserBean> getWeiboUserList(String json) {
		return BeanUtils.parseList(json, WeiboUserBean.class);
	}

	public static ArrayList<WeiboCommentBean> getWeiboCommentList(String json) {
		return BeanUtils.parseList(json, WeiboCommentBean.class);
	}

	public static ArrayList<BusTicketOrderBean> getBusTicketOrderList(String json) {
		return BeanUtils.parseList(json, BusTicketOrderBean.class);
	}

	public static ArrayList<BusTicketCityBean> getBusTicketCityBean(String json) {
		return BeanUtils.parseList(json, BusTicketCityBean.class);
	}

	public static BusTicketOrderDetailBean getBusTicketOrderDetailBean(String json) {
		return BeanUtils.parseBean(json, BusTicketOrderDetailBean.class);
	}

	public static BusTicketBookBean getBusTicketBookBean(String json) {
		return BeanUtils.parseBean(json, BusTicketBookBean.class);
	}

	/**
	 * The answer is an array of two arrays: index 0 the ticket types, index 1 the ID types.
	 */
	public static SparseArray<ArrayList<BusTicketTypeBean>> getPassengerType(String json) {
		SparseArray<ArrayList<BusTicketTypeBean>> types = new SparseArray<ArrayList<BusTicketTypeBean>>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				types.put(i, BeanUtils.parseList(array.getJSONArray(i).toString(), BusTicketTypeBean.class));
			}
		} catch (Exception e) {
			types.clear();
		}
		return types;
	}

	/**
	 * The home background pictures: an array of URLs or image objects.
	 */
	public static List<String> getHomeBg(String json) {
		return getStringList(json, "url");
	}

	/**
	 * The city names found for a search: an array of names (or of objects with a "name").
	 */
	public static List<String> getCityNameList(String json) {
		return getStringList(json, "name");
	}

	private static List<String> getStringList(String json, String key) {
		List<String> list = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				Object item = array.get(i);
				if (item instanceof JSONObject) {
					JSONObject obj = (JSONObject) item;
					list.add(obj.has("host") ? BeanUtils.imageUrl(obj) : parseJsonBykey(obj, key));
				} else {
					list.add(String.valueOf(item));
				}
			}
		} catch (Exception e) {
			list.clear();
		}
		return list;
	}

	/**
	 * Takes the launch ad picture from the app's configuration answer (key "ad": an image object
	 * or a URL): a new picture is downloaded to Variable.AD_PATH/ad.png, which the welcome screen
	 * shows; no picture removes it. The URL is kept as "AD_IMG" and sent with the next request.
	 */
	public static void parseAd(String json) {
		try {
			Object value = new JSONTokener(json).nextValue();
			if (value instanceof JSONArray) {
				value = ((JSONArray) value).getJSONObject(0);
			}
			JSONObject obj = (JSONObject) value;
			String adUrl = "";
			Object ad = obj.opt("ad");
			if (ad instanceof JSONObject) {
				adUrl = BeanUtils.imageUrl((JSONObject) ad);
			} else if (ad instanceof String) {
				adUrl = (String) ad;
			}
			final SharedPreferenceService sf = SharedPreferenceService.getInstance(MainApplication.getInstance());
			if (TextUtils.isEmpty(Variable.AD_PATH)) {
				return;
			}
			final File file = new File(Variable.AD_PATH, "ad.png");
			if (TextUtils.isEmpty(adUrl)) {
				file.delete();
				sf.put("AD_IMG", "");
				return;
			}
			if (adUrl.equals(sf.get("AD_IMG", "")) && file.exists()) {
				return;
			}
			final String url = adUrl;
			new File(Variable.AD_PATH).mkdirs();
			new FinalHttp().download(url, file.getAbsolutePath(), new AjaxCallBack<File>() {
				@Override
				public void onSuccess(File t) {
					sf.put("AD_IMG", url);
				}
			});
		} catch (Exception e) {
			Util.log("parseAd error : " + e);
		}
	}
}
