package pellarex.android.ads;

/**
 * Receives the events of a {@link RewardedVideo}.
 */
public interface RewardedVideoEventListener {

	/**
	 * The video has been loaded.
	 */
	void onLoaded();

	/**
	 * The video has been opened, covering the screen.
	 */
	void onOpened();

	/**
	 * The video has started playing.
	 */
	void onStarted();

	/**
	 * The video has been closed.
	 */
	void onClosed();

	/**
	 * The user should be rewarded.
	 * 
	 * @param reward
	 *            the reward as given by the ad network.
	 */
	void onRewarded(Object reward);

	/**
	 * The video has played to its end.
	 */
	void onCompleted();

	/**
	 * The video failed to load.
	 * 
	 * @param errorCode
	 *            the error code given by the ad network.
	 */
	void onFailedToLoad(int errorCode);

}
