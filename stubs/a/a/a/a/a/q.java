/*
 * Stand-in for the feature-use record of an analytics library that no registry serves.
 */
package a.a.a.a.a;

import java.util.EnumSet;
import java.util.Set;

public class q {

	public enum a_2 {
		SET_DRY_RUN, CONSTRUCT_APP_VIEW,
	};

	private static final q instance = new q();

	private final Set<a_2> used = EnumSet.noneOf(a_2.class);

	public static q a() {
		return instance;
	}

	public synchronized void a(a_2 feature) {
		used.add(feature);
	}
}
