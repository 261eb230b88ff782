/*
 * Stand-in for the tracker of an analytics library that no registry serves. It keeps the fields
 * set on it; with no analytics service here, each hit is written to the Android log, not sent.
 */
package a.a.a.a.a;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ac {

	private final String trackingId;
	private final Map<String, String> fields = new HashMap<String, String>();

	ac(String trackingId) {
		this.trackingId = trackingId;
	}

	public synchronized void a(String key, String value) {
		fields.put(key, value);
	}

	public synchronized String a(String key) {
		return fields.get(key);
	}

	public synchronized void a(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(fields);
		sent.putAll(hit);
		Log.i("Analytics", trackingId + " " + sent);
	}
}
