/*
 * Fetches the saved country's podcast episodes from the web service and merges them into the
 * podcast_episodes table through the base updater.
 */
package app.services;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;

import java.io.IOException;

import app.providers.RadioChannelsProvider.PodcastEpisodes;

import bratania.android.underdogs.NonNull;

/**
 * Updates the saved country's podcast episodes from the web service.
 */
public final class PodcastUpdaterService extends BaseUpdaterService {

    /** Builds the Intent of this service. */
    public static final class IntentBuilder {

        private final Context context;
        private final Intent intent;

        /**
         * Private, so instances come only from newAllPodcastsUpdater, which targets this service
         * with no action or extras.
         */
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

    @Override
    protected void update(@NonNull final String countryCode) throws IOException, JSONException {
        // Rows are matched by episode_id and stamped with the country code; episodes of this
        // country that the server no longer lists are deleted, while other countries' rows are
        // left untouched.
        store(PodcastEpisodes.class, PodcastEpisodes.COLUMN_EPISODE_ID,
                RadioWebService.ServerFactory.getServer(this).getPodcastEpisodes(countryCode),
                "country_code = ?", countryCode, PodcastEpisodes.COLUMN_COUNTRY_CODE);
    }
}
