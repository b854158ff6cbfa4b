/*
 * Holds fixed identity constants for the ads module, all static and read directly from the class.
 */
package pellarex.android.ads;

public class Ads {

	public static final String NAME = "Ads";
	public static final String CODE_NAME = "dl-ads";
	public static final String VERSION = "0.3.0";
	public static final String UUID = "791990ad-6a48-4d69-a4af-07f293f76e72";
	public static final String TAG = "dl-ads::791990ad::0.3.0";
	public static final String RELEASE_DATE = "November 15th, 2018";

	/**
	 * Protected, so only subclasses or this package can create instances.
	 */
	protected Ads() {
		super();
	}

}
