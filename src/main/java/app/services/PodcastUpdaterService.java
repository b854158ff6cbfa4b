package app.services;

import android.content.Context;
import android.content.Intent;

import bratania.android.underdogs.NonNull;
import bratania.android.wls.WakeLockService;

/**
 * Updates the podcast episodes from the web service.
 */
public final class PodcastUpdaterService extends WakeLockService {

    /** Builds the Intent of this service. */
    public static final class IntentBuilder {

        private final Context context;
        private final Intent intent;

        private IntentBuilder(@NonNull final Context context) {
            this.context = context;
            this.intent = new Intent(context, PodcastUpdaterService.class);
        }

        @NonNull
        public static IntentBuilder newAllPodcastsUpdater(@NonNull final Context context) {
            return new IntentBuilder(context);
        }

        public void start() {
            context.startService(intent);
        }
    }
}
