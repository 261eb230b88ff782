/*
 * Stand-in for the hit builder of an analytics library that no registry serves.
 */
package a.a.a.a.a;

import java.util.HashMap;
import java.util.Map;

public class w {

	private final Map<String, String> fields = new HashMap<String, String>();

	public w a(String key, String value) {
		fields.put(key, value);
		return this;
	}

	/** A new map of the hit's fields, which the caller may change. */
	public Map<String, String> a() {
		return new HashMap<String, String>(fields);
	}

	/** An event hit; value may be null. */
	public static w a(String category, String action, String label, Long value) {
		w hit = new w().a("&t", "event").a("&ec", category).a("&ea", action).a("&el", label);
		if (value != null) {
			hit.a("&ev", value.toString());
		}
		return hit;
	}
}
