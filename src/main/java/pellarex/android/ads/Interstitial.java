/*
 * Contract for an ad that callers load, check with isLoaded, then show.
 */
package pellarex.android.ads;

public interface Interstitial {

	boolean isLoaded();

	void load();

	void show();

	String name();

	void setEventListener(InterstitialEventListener listener);

}
