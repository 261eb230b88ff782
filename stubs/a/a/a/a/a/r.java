/*
 * Stand-in for the entry point of an analytics library that no registry serves: one instance,
 * a dry-run flag and one tracker per tracking id.
 */
package a.a.a.a.a;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class r {

	private static r instance;

	/** Dry run: hits are not to be sent. */
	public boolean a_4;

	private final Map<String, ac> trackers = new HashMap<String, ac>();

	public static synchronized r a(Context context) {
		if (instance == null) {
			instance = new r();
		}
		return instance;
	}

	public synchronized ac a(String trackingId, String name) {
		ac tracker = trackers.get(trackingId);
		if (tracker == null) {
			tracker = new ac(trackingId);
			trackers.put(trackingId, tracker);
		}
		return tracker;
	}
}
