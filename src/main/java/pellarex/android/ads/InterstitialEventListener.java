package pellarex.android.ads;

/**
 * Receives the events of an {@link Interstitial}.
 */
public interface InterstitialEventListener {

	/**
	 * The ad has been loaded.
	 */
	void onLoaded();

	/**
	 * The ad has been opened, covering the screen.
	 */
	void onOpened();

	/**
	 * The ad failed to load.
	 * 
	 * @param errorCode
	 *            the error code given by the ad network.
	 */
	void onFailedToLoad(int errorCode);

	/**
	 * The ad has been closed.
	 */
	void onClosed();

}
