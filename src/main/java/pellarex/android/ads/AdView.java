package pellarex.android.ads;

import android.view.View;

/**
 * A view-based ad that follows its host activity's lifecycle through pause, resume and destroy.
 */
public interface AdView {

	/**
	 * Gets the ad-view itself.
	 * 
	 * @return the ad view
	 */
	View getView();

	/**
	 * Gets the name of the ad view.
	 * 
	 * @return the name of the ad view.
	 */
	String name();

	/**
	 * Sets the event listener.
	 * 
	 * @param listener
	 */
	void setEventListener(AdViewEventListener listener);

	/**
	 * Loads the ad view.
	 */
	void loadAd();

	/**
	 * The host activity has been paused.
	 */
	void pause();

	/**
	 * The host activity has been resumed.
	 */
	void resume();

	/**
	 * Checks whether the ad view has been
	 * loaded or not.
	 * 
	 * @return whether the ad view has been loaded or not.
	 */
	boolean isLoaded();

	/**
	 * The host activity is being destroyed,
	 */
	void destroy();

}
