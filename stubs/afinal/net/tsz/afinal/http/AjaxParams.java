// A small stand-in for afinal's net.tsz.afinal.http.AjaxParams (the afinal library cannot be had):
// the form fields and files of a FinalHttp POST. One value per key; a later put replaces it.
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		urlParams.put(key, value);
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		fileParams.put(key, file);
	}

	/** The text fields, in the order they were put. */
	public Map<String, String> getUrlParams() {
		return urlParams;
	}

	/** The files; when there are any, FinalHttp sends a multipart body. */
	public Map<String, File> getFileParams() {
		return fileParams;
	}
}
