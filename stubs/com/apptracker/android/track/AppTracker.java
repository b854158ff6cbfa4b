// Stand-in for the SDK class com.apptracker.android.track.AppTracker, written for this project; not the real SDK.
package com.apptracker.android.track;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.apptracker.android.listener.AppModuleListener;
import com.google.android.gms.ads.AdActivity;

import java.util.HashSet;
import java.util.Set;

public final class AppTracker {

    /**
     * The one switch of this stand-in: when false, every cache load fails with "no fill".
     */
    public static boolean fill = true;

    private static AppModuleListener moduleListener;
    private static final Set<String> readyPlacements = new HashSet<>();

    private AppTracker() {
    }

    public static void startSession(final Context context, final String apiKey) {
    }

    public static void setModuleListener(final AppModuleListener listener) {
        moduleListener = listener;
    }

    /**
     * Reports the result later on the main looper, as the real SDK does.
     */
    public static void loadModuleToCache(final Context context, final String placement) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) {
                readyPlacements.add(placement);
                if (moduleListener != null) {
                    moduleListener.onModuleCached(placement);
                }
            } else if (moduleListener != null) {
                moduleListener.onModuleFailed(placement, "no fill", true);
            }
        });
    }

    public static boolean isAdReady(final String placement) {
        return readyPlacements.contains(placement);
    }

    /**
     * Shows the placement in {@link AdActivity}; it is no longer ready once shown.
     */
    public static void loadModule(final Context context, final String placement) {
        readyPlacements.remove(placement);
        AdActivity.show(context, new AdActivity.Listener() {
            @Override
            public void onOpened() {
                if (moduleListener != null) {
                    moduleListener.onModuleLoaded(placement);
                }
            }

            @Override
            public void onClosed() {
                readyPlacements.remove(placement);
                if (moduleListener != null) {
                    if ("video".equals(placement)) {
                        moduleListener.onMediaFinished(true);
                    }
                    moduleListener.onModuleClosed(placement);
                }
            }
        });
    }
}
