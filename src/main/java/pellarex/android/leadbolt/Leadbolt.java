/*
 * Reads the Leadbolt settings from app resources, an enabled flag and an API key, next to fixed
 * identity constants and a debug switch.
 */
package pellarex.android.leadbolt;

import android.content.Context;

public class Leadbolt {

	public static final String NAME = "Leadbolt";
	public static final String CODE_NAME = "dl-leadbolt";
	public static final String VERSION = "0.0.2";
	public static final String UUID = "344208a2-af12-412e-91d2-04dcc6fe8b77";
	public static final String TAG = "dl-leadbolt::344208a2::0.0.2";
	public static final String RELEASE_DATE = "November 18th, 2018";

	/**
	 * Public and not final, so any code may change it at runtime.
	 */
	public static boolean DEBUG = false;

	protected Leadbolt() {
		super();
	}

	public static boolean isEnabled(final Context context) {
		return context
				.getResources()
				.getBoolean(R.bool.dl_leadbolt_344208a2__enabled);
	}

	/**
	 * Trims the resource text and returns null when it is null, empty or whitespace; for example "
	 * abc " gives "abc", and "   " gives null.
	 */
	public static String getApiKey(final Context context) {
		String result = context.getString(R.string.dl_leadbolt_344208a2__api_key);
		if (result != null) {
			result = result.trim();
			if (result.length() > 0) {
				return result;
			}
		}
		return null;
	}

}
