package pellarex.android.leadbolt;

import android.content.Context;

import com.apptracker.android.track.AppTracker;

import pellarex.android.ads.RewardedVideo;
import pellarex.android.ads.RewardedVideoEventListener;

/**
 * Leadbolt rewarded video backed by the "video" AppTracker module.
 */
public final class RewardedAd extends BaseAd implements RewardedVideo {

	/**
	 * Caching, the readiness check and showing all use this one module name, so they must stay the
	 * same.
	 */
	private static final String MODULE_NAME = "video";

	public RewardedAd(final Context context) {
		super(context);
	}

	/**
	 * Stored but never invoked here, so listeners get no callbacks from this class.
	 */
	private RewardedVideoEventListener eventListener;

	/**
	 * Only the reference is compared; passing null clears the stored listener.
	 */
	@Override
	public void setEventListener(final RewardedVideoEventListener listener) {
		if (this.eventListener != listener) {
			this.eventListener = listener;
		}
	}

	@Override
	public void loadAd() {
		// Only caches the module; show() displays it once ready.
		AppTracker.loadModuleToCache(
				this.getContext(),
				MODULE_NAME
		);
	}

	@Override
	public void resume() {
		// Nothing to do.
	}

	@Override
	public void pause() {
		// Nothing to do.
	}

	@Override
	public void destroy() {
		// Nothing to do.
	}

	@Override
	public boolean isLoaded() {
		// Readiness is looked up by module name alone, so every RewardedAd instance sees the same
		// state.
		return AppTracker.isAdReady(
				MODULE_NAME
		);
	}

	@Override
	public void show() {
		// Does nothing when the module is not ready, so call loadAd() and check isLoaded() first.
		if (this.isLoaded()) {
			// Gets the application context from BaseAd, so showing never holds the caller's
			// activity.
			AppTracker.loadModule(
					this.getContext(),
					MODULE_NAME
			);
		}
	}

	@Override
	public String name() {
		// For example, this returns Leadbolt "video".
		return "Leadbolt \"" + MODULE_NAME + "\"";
	}

}
