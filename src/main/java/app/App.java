/*
 * Sets up the process once at start: Fresco image loading, a launch counter in the settings, and,
 * when Leadbolt is enabled and has an API key, an AppTracker session. The static lists hold
 * interstitial and rewarded-video listeners that any screen can add and remove through the static
 * methods. The module listener forwards each AppTracker callback to one list or the other by
 * placement, so listeners hear of ads only while such a session runs.
 */
package app;

import android.app.Application;

import com.apptracker.android.listener.AppModuleListener;
import com.apptracker.android.track.AppTracker;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.utils.AppSettings;

import bratania.android.go.Go;
import bratania.android.underdogs.NonNull;

import pellarex.android.ads.InterstitialEventListener;
import pellarex.android.ads.RewardedVideoEventListener;
import pellarex.android.leadbolt.Leadbolt;

/**
 * The application: image loading, the Leadbolt session and the app's start count.
 */
public class App extends Application {

    /**
     * Copy-on-write lists let the callbacks iterate a snapshot, so a listener may add or remove
     * itself from inside onLoaded or onClosed without disturbing the loop, and adds from other
     * threads need no lock.
     */
    private static final List<InterstitialEventListener> LEADBOLT_INTERSTITIAL_EVENT_LISTENERS
            = new CopyOnWriteArrayList<>();
    private static final List<RewardedVideoEventListener> LEADBOLT_REWARDED_VIDEO_EVENT_LISTENERS
            = new CopyOnWriteArrayList<>();

    /**
     * Builds a fresh Go on each call; the fragments keep one per instance and pass caught
     * exceptions to its e method.
     */
    @NonNull
    public static Go newGo(@NonNull final String tag) {
        return new Go(tag);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco has to be initialised before any SimpleDraweeView, such as the channel logo, is
        // inflated.
        Fresco.initialize(this);
        AppSettings.incrementAppStartCount(this);

        // Without an enabled Leadbolt and a non-null key no session starts and the module listener
        // is never installed, so the listener lists get no calls.
        final String apiKey = Leadbolt.getApiKey(this);
        if (Leadbolt.isEnabled(this) && apiKey != null) {
            // The listener is installed before the session starts, so it is already in place for
            // the session's callbacks.
            AppTracker.setModuleListener(leadboltModuleListener);
            AppTracker.startSession(this, apiKey);
        }
    }

    public static void addLeadboltInterstitialEventListener(@NonNull final InterstitialEventListener listener) {
        LEADBOLT_INTERSTITIAL_EVENT_LISTENERS.add(listener);
    }

    public static void removeLeadboltInterstitialEventListener(@NonNull final InterstitialEventListener listener) {
        LEADBOLT_INTERSTITIAL_EVENT_LISTENERS.remove(listener);
    }

    public static void addLeadboltRewardedVideoEventListener(@NonNull final RewardedVideoEventListener listener) {
        LEADBOLT_REWARDED_VIDEO_EVENT_LISTENERS.add(listener);
    }

    public static void removeLeadboltRewardedVideoEventListener(@NonNull final RewardedVideoEventListener listener) {
        LEADBOLT_REWARDED_VIDEO_EVENT_LISTENERS.remove(listener);
    }

    /**
     * Hands AppTracker's module callbacks to the listeners: the "inapp" module to the interstitial
     * ones, the "video" module to the rewarded video ones.
     */
    private final AppModuleListener leadboltModuleListener = new AppModuleListener() {
        @Override
        public void onModuleCached(final String placement) {
            // Only the placement "inapp" reaches the interstitial listeners; every other
            // placement, null included, goes to the rewarded-video listeners, and the other
            // callbacks split the same way.
            if ("inapp".equals(placement))
                for (final InterstitialEventListener l : LEADBOLT_INTERSTITIAL_EVENT_LISTENERS)
                    l.onLoaded();
            else
                for (final RewardedVideoEventListener l : LEADBOLT_REWARDED_VIDEO_EVENT_LISTENERS)
                    l.onLoaded();
        }

        @Override
        public void onModuleLoaded(final String placement) {
            if ("inapp".equals(placement))
                for (final InterstitialEventListener l : LEADBOLT_INTERSTITIAL_EVENT_LISTENERS)
                    l.onOpened();
            else
                for (final RewardedVideoEventListener l : LEADBOLT_REWARDED_VIDEO_EVENT_LISTENERS)
                    l.onOpened();
        }

        @Override
        public void onModuleFailed(final String placement, final String error, final boolean isCache) {
            if ("inapp".equals(placement))
                for (final InterstitialEventListener l : LEADBOLT_INTERSTITIAL_EVENT_LISTENERS)
                    l.onFailedToLoad(0);
            else
                for (final RewardedVideoEventListener l : LEADBOLT_REWARDED_VIDEO_EVENT_LISTENERS)
                    l.onFailedToLoad(0);
        }

        @Override
        public void onModuleClosed(final String placement) {
            if ("inapp".equals(placement))
                for (final InterstitialEventListener l : LEADBOLT_INTERSTITIAL_EVENT_LISTENERS)
                    l.onClosed();
            else
                for (final RewardedVideoEventListener l : LEADBOLT_REWARDED_VIDEO_EVENT_LISTENERS)
                    l.onClosed();
        }

        @Override
        public void onModuleClicked(final String placement) {
        }

        @Override
        public void onMediaFinished(final boolean viewCompleted) {
            // A video closed before its end brings no call; a finished one gives each
            // rewarded-video listener onCompleted and then onRewarded, in that order.
            if (viewCompleted)
                for (final RewardedVideoEventListener l : LEADBOLT_REWARDED_VIDEO_EVENT_LISTENERS) {
                    l.onCompleted();
                    l.onRewarded(null);
                }
        }
    };
}
