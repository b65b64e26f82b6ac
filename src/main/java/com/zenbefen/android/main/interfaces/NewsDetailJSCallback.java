package com.zenbefen.android.main.interfaces;

/**
 * Methods that a detail page's script calls to fill in the article and open its media.
 */
public interface NewsDetailJSCallback {

	String getTitle();

	String getBrief();

	String getBody();

	String getTime();

	String getSource();

	void openImageUrl(String url);

	void openImageUrls(String url);

	void openVideoUrl(String url);

	void goToLink(String url);
}
