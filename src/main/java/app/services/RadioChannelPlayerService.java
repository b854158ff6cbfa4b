package app.services;

import android.content.Context;
import android.content.Intent;

import bratania.android.underdogs.NonNull;
import bratania.android.wls.WakeLockService;

/**
 * Plays radio channels and podcast episodes.
 */
public final class RadioChannelPlayerService extends WakeLockService {

    private static final String CLASSNAME = RadioChannelPlayerService.class.getName();

    /** In the PLAYER_STATE bundle: ID of the channel that plays. */
    public static final String EXTRA_CHANNEL_ID = CLASSNAME + ".CHANNEL_ID";
    /** In the PLAYER_STATE bundle: ID of the podcast episode that plays. */
    public static final String EXTRA_EPISODE_ID = CLASSNAME + ".EPISODE_ID";

    /** Builds the Intent of this service. */
    public static final class IntentBuilder {

        private final Context context;
        private final Intent intent;

        private IntentBuilder(@NonNull final Context context, @NonNull final String action) {
            this.context = context;
            this.intent = new Intent(action, null, context, RadioChannelPlayerService.class);
        }

        @NonNull
        public static IntentBuilder newChannelPlayer(@NonNull final Context context, final long channelId) {
            final IntentBuilder result = new IntentBuilder(context, CLASSNAME + ".PLAY_CHANNEL");
            result.intent.putExtra(EXTRA_CHANNEL_ID, channelId);
            return result;
        }

        @NonNull
        public static IntentBuilder newEpisodePlayer(@NonNull final Context context, final long episodeId) {
            final IntentBuilder result = new IntentBuilder(context, CLASSNAME + ".PLAY_EPISODE");
            result.intent.putExtra(EXTRA_EPISODE_ID, episodeId);
            return result;
        }

        @NonNull
        public static IntentBuilder newPauser(@NonNull final Context context) {
            return new IntentBuilder(context, CLASSNAME + ".PAUSE");
        }

        public void start() {
            context.startService(intent);
        }
    }
}
