package pellarex.android.leadbolt;

import android.content.Context;

/**
 * Base of the Leadbolt ads; keeps the application context so an ad never holds an activity.
 */
public abstract class BaseAd {

	private final Context context;

	protected BaseAd(final Context context) {
		// A null context throws here; an activity passed in is never itself retained.
		this.context = context.getApplicationContext();
	}

	/**
	 * Gets the application context.
	 * 
	 * @return the application context.
	 */
	protected Context getContext() {
		return context;
	}

}
