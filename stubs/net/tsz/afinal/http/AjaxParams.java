// Stand-in for the afinal library's request parameters: form fields and files for FinalHttp.
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** Form fields and files of a request; files make FinalHttp send multipart/form-data. */
public class AjaxParams {
	private final LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();
	private final LinkedHashMap<String, File> fileParams = new LinkedHashMap<String, File>();

	public AjaxParams() {
	}

	public AjaxParams(Map<String, String> source) {
		for (Map.Entry<String, String> e : source.entrySet()) {
			put(e.getKey(), e.getValue());
		}
	}

	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		fileParams.put(key, file);
	}

	public Map<String, String> getTextParams() {
		return urlParams;
	}

	public Map<String, File> getFileParams() {
		return fileParams;
	}

	public boolean hasFiles() {
		return !fileParams.isEmpty();
	}

	/** The text fields as a url-encoded query, e.g. "a=1&b=x%20y". */
	public String getParamString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : urlParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	@Override
	public String toString() {
		return getParamString();
	}
}
