package com.talletra.earthquakealertspro;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Fetches a URL and parses its body as one JSON object.
 */
public class JSONParser {

	/**
	 * Returns null when the fetch or the parse fails; callers treat that as no feed.
	 */
	public JSONObject getJSONFromUrl(String url) {
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
			return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} catch (Exception e) {
			Log.e("JSONParser", "Error fetching " + url, e);
			return null;
		}
	}
}
