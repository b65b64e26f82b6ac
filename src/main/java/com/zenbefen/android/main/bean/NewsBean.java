/*
 * Carries one news item and lets it pass between Android components as a Parcelable, so
 * writeToParcel and CREATOR must stay in step field for field. Only seven values cross a Parcel.
 * publish_time, source, cssid, publish_user, content_fromid, isRead and isSlide are not written,
 * so a copy rebuilt from a Parcel has them null or false.
 */
package com.zenbefen.android.main.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.main.common.ImageData;

import java.util.List;

public class NewsBean implements Parcelable{
	
	private String id;
	private String title;
	private String brief;
	/**
	 * Only the url of this image is parcelled.
	 */
	private ImageData img;
	private String outlink;
	private String module_id;
	private String content_fromid;
	private String publish_time;
	private String source;
	private String cssid;
	private String publish_user;
	private List<ImageData> child_datas;
	private boolean isRead; // 是否已读
	private boolean isSlide; // 是否幻灯片
	
	public boolean isSlide() {
		return isSlide;
	}

	public void setSlide(boolean isSlide) {
		this.isSlide = isSlide;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	
	public String getContent_fromid() {
		return content_fromid;
	}

	public void setContent_fromid(String content_fromid) {
		this.content_fromid = content_fromid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getModule_id() {
		return module_id;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}
	

	public ImageData getImg() {
		return img;
	}

    /**
     * Returns child_datas, although the getter's name differs from the field and from
     * setChild_datas.
     */
    public List<ImageData> getImages() {
        return child_datas;
    }
	
	public void setImg(ImageData img) {
		this.img = img;
	}

    public void setChild_datas(List<ImageData> child_datas) {
        this.child_datas = child_datas;
    }

    public String getOutlink() {
		return outlink;
	}

	public void setOutlink(String outlink) {
		this.outlink = outlink;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the Parcel.
		return 0;
	}
	
	/**
	 * Writes id, title, brief, module_id, the image url, outlink and child_datas, in that order.
	 * Any reader must read them in that same order. Without img, a null url is written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(brief);
		dest.writeString(module_id);
		dest.writeString(img == null ? null : img.url);
		dest.writeString(outlink);
		dest.writeList(child_datas);
	}

	public static final Parcelable.Creator<NewsBean> CREATOR = new Parcelable.Creator<NewsBean>() {
		@Override
		public NewsBean createFromParcel(Parcel in) {
			NewsBean bean = new NewsBean();
			bean.id = in.readString();
			bean.title = in.readString();
			bean.brief = in.readString();
			bean.module_id = in.readString();
			// An ImageData is always created, so after unparcelling img is never null, even when a
			// null url was written. Check img.url instead of img.
			ImageData image = new ImageData();
			image.url = in.readString();
			bean.img = image;
			bean.outlink = in.readString();
			// The list written by writeList needs ImageData's class loader to rebuild its
			// elements.
			bean.child_datas = in.readArrayList(ImageData.class.getClassLoader());
			return bean;
		}

		@Override
		public NewsBean[] newArray(int size) {
			return new NewsBean[size];
		}
	};

	public String getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}

	public String getSource() {
		return source;
	}

	public String getCssid() {
		return cssid;
	}

	public void setCssid(String cssid) {
		this.cssid = cssid;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getPublish_user() {
		return publish_user;
	}

	public void setPublish_user(String publish_user) {
		this.publish_user = publish_user;
	}
	
}
