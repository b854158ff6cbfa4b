package app.services;

import android.content.Context;
import android.content.Intent;

import bratania.android.underdogs.NonNull;
import bratania.android.wls.WakeLockService;

/**
 * Updates the radio regions and channels from the web service.
 */
public final class RadioChannelsUpdaterService extends WakeLockService {

    /** Builds the Intent of this service. */
    public static final class IntentBuilder {

        private final Context context;
        private final Intent intent;

        private IntentBuilder(@NonNull final Context context) {
            this.context = context;
            this.intent = new Intent(context, RadioChannelsUpdaterService.class);
        }

        @NonNull
        public static IntentBuilder newAllRegionsUpdater(@NonNull final Context context) {
            return new IntentBuilder(context);
        }

        @NonNull
        public IntentBuilder setAlwaysUpdateFromServer(final boolean always) {
            return this;
        }

        @NonNull
        public IntentBuilder setUpdateOnAllAvailableNetworks(final boolean all) {
            return this;
        }

        public void start() {
            context.startService(intent);
        }
    }
}
