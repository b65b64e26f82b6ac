/*
 * Renders one submission row in one of two layouts, chosen by the constructor used. The full
 * layout shows avatar, masked user name, type, reply marker, time, and optional thumbnails with a
 * video cover. The "my" layout shows only type, content, reply state and time. All values are read
 * from an opaque data object through ViewDataMapping, so init must supply the mapping and loader
 * before setData runs. A click posts a call to ConfigureUtils.gotoDetail with the bound item's id,
 * module, outlink and sign.
 */
package com.zenbefen.android.main.viewstyle;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalDb;

public class SubmitItemView extends ItemView {
	private ViewDataMapping mapping;
	private DisplayImageOptions options;
	protected LinearLayout submit_all_item_layout;
	protected RelativeLayout layout_video;
	protected LinearLayout submit_my_item_layout;
	protected RoundImageView img_avatar;
	protected TextView tv_sort;
	protected TextView tv_content;
	protected TextView tv_uname;
	protected TextView tv_replay;
	protected TextView tv_time;
	protected ImageView img_hasPhoto;
	protected ImageView img_hasVideo;
	protected ImageView img_pic1;
	protected ImageView img_pic2;
	protected ImageView img_pic3;
	protected ImageView img_video;
	private Object data;

	private ImageLoader loader;
	private AnimateFirstDisplayListener afd;
	private FinalDb fdb;
	/**
	 * Chooses both the inflated layout and which branch of setData binds the row.
	 */
	private boolean isMySubmit = false;
	/**
	 * Side length of each square thumbnail and video box. Example: WIDTH 720 with toDip(90) = 180
	 * gives (720 − 180) / 3 = 180.
	 */
	private int wid;
	private DisplayImageOptions img_options;
	private ModuleData moduleData;
	
	public SubmitItemView(Context context,ModuleData moduleData) {
		super(context);
		this.moduleData = moduleData;
		// Only this constructor computes wid; the "my" constructor leaves it 0 and never binds
		// thumbnails.
		wid = (Variable.WIDTH - Util.toDip(90)) / 3;
		holder = LayoutInflater.from(mContext).inflate(R.layout.submit_all_item, null);
		img_avatar = (RoundImageView) holder.findViewById(R.id.submit_all_head_img);
		tv_sort = (TextView) holder.findViewById(R.id.submit_all_sort_img);
		tv_content = (TextView) holder.findViewById(R.id.submit_all_content_tv);
		tv_uname = (TextView) holder.findViewById(R.id.submit_all_name_tv);
		tv_replay = (TextView) holder.findViewById(R.id.submit_all_reply_img);
		tv_time = (TextView) holder.findViewById(R.id.submit_all_time_tv);
		img_hasPhoto = (ImageView) holder.findViewById(R.id.submit_all_hasPhoto);
		img_hasVideo = (ImageView) holder.findViewById(R.id.submit_all_hasVideo);
		tv_sort.setBackgroundColor(ConfigureUtils.colorScheme_main);
		img_pic1 = (ImageView) holder.findViewById(R.id.submit_list_img_1);
		img_pic2 = (ImageView) holder.findViewById(R.id.submit_list_img_2);
		img_pic3 = (ImageView) holder.findViewById(R.id.submit_list_img_3);
		img_video = (ImageView) holder.findViewById(R.id.submit_list_vimg);
		submit_all_item_layout = (LinearLayout) holder.findViewById(R.id.submit_all_item_layout);
		layout_video = (RelativeLayout) holder.findViewById(R.id.submit_list_v_layout);
		// One LayoutParams object is shared by the three pictures and the video box, each wid by
		// wid with a 10-pixel right margin.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				wid, wid);
		params.setMargins(0, 0, 10, 0);
		img_pic1.setLayoutParams(params);
		img_pic2.setLayoutParams(params);
		img_pic3.setLayoutParams(params);
		layout_video.setLayoutParams(params);
		
		// Card margins and colour apply only when moduleData is present and either spacing is
		// positive. The bottom margin is 0.
		if (moduleData!= null && (moduleData.getCard_horizontal_space() > 0 || moduleData.getCard_vertical_space() > 0)) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(Util.parseSize320(moduleData.getCard_horizontal_space()), Util.parseSize320(moduleData.getCard_vertical_space()),
					Util.parseSize320(moduleData.getCard_horizontal_space()), 0);
			submit_all_item_layout.setBackgroundColor(moduleData.getCard_color());
			submit_all_item_layout.setLayoutParams(lp);
		}
	}

	public SubmitItemView(Context context,boolean isMySubmit,ModuleData moduleData) {
		super(context);
		this.moduleData = moduleData;
		this.isMySubmit = isMySubmit;
		// This layout has no avatar, name, thumbnail or video views, so those fields stay null.
		// The isMySubmit branch of setData touches none of them.
		holder = LayoutInflater.from(mContext).inflate(R.layout.submit_my_item, null);
		tv_sort = (TextView) holder.findViewById(R.id.submit_my_sort_tv);
		tv_content = (TextView) holder.findViewById(R.id.submit_my_content_tv);
		tv_replay = (TextView) holder.findViewById(R.id.submit_my_state_tv);
		tv_time = (TextView) holder.findViewById(R.id.submit_my_time_tv);
		submit_my_item_layout = (LinearLayout) holder.findViewById(R.id.submit_my_item_layout);
		if (moduleData!= null && (moduleData.getCard_horizontal_space() > 0 || moduleData.getCard_vertical_space() > 0)) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(Util.parseSize320(moduleData.getCard_horizontal_space()), Util.parseSize320(moduleData.getCard_vertical_space()),
					Util.parseSize320(moduleData.getCard_horizontal_space()), 0);
			submit_my_item_layout.setBackgroundColor(moduleData.getCard_color());
			submit_my_item_layout.setLayoutParams(lp);
		}
	}

	public SubmitItemView(View holder) {
		super(holder);
	}

	/**
	 * The options argument is not used. Avatars get options with the default user image, and
	 * thumbnails use ImageOption.def_50.
	 */
	public void init(ViewDataMapping mapping,DisplayImageOptions options,ImageLoader loader,AnimateFirstDisplayListener afd,FinalDb fdb) {
		this.mapping = mapping;
		this.options =  ImageOption.create(R.drawable.baoliao_default_user_2x);
		this.loader = loader;
		this.afd = afd;
		this.fdb = fdb;
		img_options = ImageOption.def_50;
	}

	// Without a real user name, show the masked phone number or a name for the client type
	private String getUNameText(String name, String tel, String client) {
		if (Util.isEmpty(name) || "Android客户端".equals(name) ||  "ios客户端".equals(name)) {
			if (!Util.isEmpty(tel)) {
				try {
					// Keeps the first 3 and last 4 characters, so "12345678901" becomes
					// "123****8901". A number shorter than 4 characters makes substring throw, and
					// the method returns "".
					return tel.substring(0, 3)+ "****"+ tel.substring(tel.length() - 4, tel.length());
				} catch (Exception e) {
					e.printStackTrace();
					return "";
				}
			} else if ("Android客户端".equals(client)) {
				return mContext.getString(R.string.user_android);
			} else if ("ios客户端".equals(client)) {
				return mContext.getString(R.string.user_ios);
			} else {
				return mContext.getString(R.string.user_other);
			}
		}
		return name;
	}

	@Override
	public void setData(int position, Object data) {
		this.data = data;
		if(isMySubmit)
		{
			tv_content.setText(mapping.getTitle(data));
			tv_sort.setText(mapping.getType(data));
			tv_time.setText(getTime(mapping.getTime(data)));
			if(!TextUtils.isEmpty(mapping.getReplay(data)))
			{
				tv_replay.setVisibility(View.VISIBLE);
			}
			else {
				tv_replay.setVisibility(View.GONE);
			}
			holder.setOnClickListener(listener);
		}
		else {
			tv_content.setText(mapping.getTitle(data));
			// The brief field supplies the phone number and the play field the client type used by
			// getUNameText.
			tv_uname.setText(getUNameText(mapping.getUname(data), mapping.getBrief(data), mapping.getPlay(data)));
			tv_sort.setText(mapping.getType(data));
			tv_time.setText(getTime(mapping.getTime(data)));
			if(!TextUtils.isEmpty(mapping.getReplay(data)))
			{
				tv_replay.setVisibility(View.VISIBLE);
			}
			else {
				tv_replay.setVisibility(View.GONE);
			}
			// The avatar is fixed at 36 dp square, and the URL requests that same size.
			img_avatar.setLayoutParams(new RelativeLayout.LayoutParams(Util.toDip(36), Util.toDip(36)));
			ImageData imageData = mapping.getImg(data);
			if (imageData != null) {
				String url = Util.getImageUrlByWidthHeight(imageData.url,Util.toDip(36), Util.toDip(36));
				loader.displayImage(url, img_avatar, options,afd);
			} else {
				img_avatar.setImageResource(R.drawable.baoliao_default_user_2x);
			}
			// Thumbnails and the video box are updated only when listpicshow is 1. Otherwise they
			// keep their inflated state.
			int listpicshow = moduleData.getListpicshow();
			if(listpicshow == 1)
			{
				// The video cover appears only when the video flag is "1" and an index picture
				// exists. This has to run before the image list, which checks the video box's
				// visibility.
				if(TextUtils.equals("1", mapping.getVideoLog(data)) && !TextUtils.isEmpty(mapping.getIndexPic(data))){
					show(mapping.getIndexPic(data), img_video);
					layout_video.setVisibility(View.VISIBLE);
				}else {
					layout_video.setVisibility(View.GONE);
				}
				// With the video box visible, at most two photos are shown, so no more than three
				// slots are ever used. More than three images are shown as if there were three.
				if(mapping.getImgList(data)!= null && mapping.getImgList(data).size()>0) {
					List<String> imgUrls = mapping.getImgList(data);
					// Examples: 1 image fills slot 1. 4 images with the video box shown fill slots
					// 1 and 2. 4 images without it fill all three slots.
					if(imgUrls.size() == 1){
						show(imgUrls.get(0),img_pic1);
						img_pic2.setVisibility(View.GONE);
						img_pic3.setVisibility(View.GONE);
					}else if(imgUrls.size() == 2 || (imgUrls.size() >= 3 && layout_video.getVisibility()== View.VISIBLE)){
						show(imgUrls.get(0), img_pic1);
						show(imgUrls.get(1), img_pic2);
						img_pic3.setVisibility(View.GONE);
					}else if(imgUrls.size() >= 3 && layout_video.getVisibility()!= View.VISIBLE){
						show(imgUrls.get(0),img_pic1);
						show(imgUrls.get(1),img_pic2);
						show(imgUrls.get(2),img_pic3);
					}
				 }else {
					img_pic1.setVisibility(View.GONE);
					img_pic2.setVisibility(View.GONE);
					img_pic3.setVisibility(View.GONE);
				}
			}
			holder.setOnClickListener(listener);
		}
	}
	
	
	/**
	 * Requests the image at wid by wid, then makes the view visible, undoing any earlier GONE from
	 * a reused row.
	 */
	private void show(String url,ImageView imageView){
		loader.displayImage(Util.getImageUrlByWidthHeight(url,wid,wid), imageView, img_options);
		imageView.setVisibility(View.VISIBLE);
	}
     
    
	private String getTime(String time) {
		// A null input or an unparsable time gives "". A date parsed as the current month and day
		// is shown as the today prefix plus the time only, for example the prefix followed by
		// 14:20. Any other date keeps the full month, day and time text.
		Long millis = time == null ? null : converTime(time);
		if (millis == null) {
			return "";
		}
		String createime = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(new Date(millis));
		String nowTime = new SimpleDateFormat("MM月dd日 HH:mm",Locale.CHINA).format((new Date(System.currentTimeMillis())));
		
		if (!TextUtils.isEmpty(createime) && !TextUtils.isEmpty(nowTime)) {

			String ctime = createime.split(" ")[0];
			String btime = nowTime.split(" ")[0];
			if (!TextUtils.isEmpty(ctime) && !TextUtils.isEmpty(btime)) {
				
				// same day: show only the time, prefixed with "today"
				if (ctime.equals(btime)) {
					createime = "今天" + createime.split(" ")[1];
					return createime;
				} 
			}
			if (!TextUtils.isEmpty(createime)) {
				
				return createime;
			}
		}
		
		return "";
	}
	
	private Long converTime(String time) {
		// Uses the default locale and time zone. The result is epoch milliseconds, or null after
		// printing the ParseException.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = format.parse(time);
			long l = date.getTime();
			return l;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Shared by both layouts. The data field is read at run time, so the click always targets the
	 * most recently bound item.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Posting defers navigation until the click handling has returned. The detail title is
			// the my_submit or all_submit string, depending on the layout.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					ConfigureUtils.gotoDetail(mContext,mapping.getId(data), isMySubmit ? mContext.getString(R.string.my_submit)
									  : mContext.getString(R.string.all_submit), 
									  mapping.getModuleid(data), 
									  mapping.getOutlink(data), 
									  mapping.getSign(data));
				}
			});
		}
	};
}
