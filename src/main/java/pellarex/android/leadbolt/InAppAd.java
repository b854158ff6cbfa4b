/*
 * Adapts the AppTracker SDK's "inapp" module to the Interstitial contract: load asks the SDK to
 * cache the module, isLoaded asks it whether the ad is ready, and show displays it only then.
 */
package pellarex.android.leadbolt;

import android.content.Context;

import com.apptracker.android.track.AppTracker;

import pellarex.android.ads.Interstitial;
import pellarex.android.ads.InterstitialEventListener;

public final class InAppAd extends BaseAd implements Interstitial {

	private static final String MODULE_NAME = "inapp";

	public InAppAd(Context context) {
		super(context);
	}

	private InterstitialEventListener eventListener;

	@Override
	public void setEventListener(final InterstitialEventListener listener) {
		if (this.eventListener != listener) {
			this.eventListener = listener;
		}
	}

	@Override
	public void load() {
		AppTracker.loadModuleToCache(
				this.getContext(),
				MODULE_NAME
		);
	}

	@Override
	public boolean isLoaded() {
		return AppTracker.isAdReady(
				MODULE_NAME
		);
	}

	@Override
	public void show() {
		// Calling show before the ad is ready does nothing, so callers should load first and wait
		// for isLoaded.
		if (this.isLoaded()) {
			AppTracker.loadModule(
					this.getContext(),
					MODULE_NAME
			);
		}
	}

	@Override
	public String name() {
		// Gives Leadbolt "inapp", with the module name in quotes.
		return "Leadbolt \"" + MODULE_NAME + "\"";
	}

}
