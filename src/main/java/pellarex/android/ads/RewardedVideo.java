package pellarex.android.ads;

/**
 * A full-screen video ad that rewards the user for watching it, and follows its host activity's
 * lifecycle through pause, resume and destroy.
 */
public interface RewardedVideo {

	/**
	 * Gets the name of the rewarded video.
	 * 
	 * @return the name of the rewarded video.
	 */
	String name();

	/**
	 * Sets the event listener.
	 * 
	 * @param listener
	 *            the listener, or {@code null} to remove it.
	 */
	void setEventListener(RewardedVideoEventListener listener);

	/**
	 * Loads the rewarded video.
	 */
	void loadAd();

	/**
	 * The host activity has been resumed.
	 */
	void resume();

	/**
	 * The host activity has been paused.
	 */
	void pause();

	/**
	 * The host activity is being destroyed.
	 */
	void destroy();

	/**
	 * Checks whether the rewarded video has been loaded or not.
	 * 
	 * @return whether the rewarded video has been loaded or not.
	 */
	boolean isLoaded();

	/**
	 * Shows the rewarded video.
	 */
	void show();

}
