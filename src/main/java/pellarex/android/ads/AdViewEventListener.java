package pellarex.android.ads;

/**
 * Receives the events of an {@link AdView}.
 */
public interface AdViewEventListener {

	/**
	 * The ad has been loaded.
	 */
	void onLoaded();

	/**
	 * The ad failed to load.
	 * 
	 * @param errorCode
	 *            the error code given by the ad network.
	 */
	void onFailedToLoad(int errorCode);

	/**
	 * The video of the ad, if any, has ended.
	 */
	void onVideoEnded();

}
