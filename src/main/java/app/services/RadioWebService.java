package app.services;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import app.R;

import bratania.android.underdogs.NonNull;

/**
 * The radio web service. Its fetches block: call them on a background thread.
 */
public final class RadioWebService {

    private final Uri baseUri;

    private RadioWebService(@NonNull final Uri baseUri) {
        this.baseUri = baseUri;
    }

    /** Gives the server at the base URL setting. */
    public static final class ServerFactory {

        private ServerFactory() {
        }

        @NonNull
        public static RadioWebService getServer(@NonNull final Context context) {
            return new RadioWebService(Uri.parse(context.getString(R.string.radio_web_service__base_url)));
        }
    }

    @NonNull
    public Uri getUrlOfPrivacyPolicies(@NonNull final Context context) {
        return baseUri.buildUpon().appendPath("privacy-policy").build();
    }

    /** @return the countries served: objects with code and name. */
    @NonNull
    public JSONArray getCountries() throws IOException, JSONException {
        return fetch("countries");
    }

    /** @return the country's radio regions: objects with region_id and name. */
    @NonNull
    public JSONArray getRadioRegions(@NonNull final String countryCode) throws IOException, JSONException {
        return fetch("countries", countryCode, "regions");
    }

    /** @return the country's radio channels: objects with channel_id, region_id, name, stream_uri, logo_uri. */
    @NonNull
    public JSONArray getRadioChannels(@NonNull final String countryCode) throws IOException, JSONException {
        return fetch("countries", countryCode, "channels");
    }

    /** @return the country's podcast episodes: objects with episode_id, title, audio_uri. */
    @NonNull
    public JSONArray getPodcastEpisodes(@NonNull final String countryCode) throws IOException, JSONException {
        return fetch("countries", countryCode, "podcast-episodes");
    }

    @NonNull
    private JSONArray fetch(@NonNull final String... path) throws IOException, JSONException {
        final Uri.Builder uri = baseUri.buildUpon();
        // appendPath() encodes each segment, so a value containing "/" stays one segment.
        for (final String segment : path)
            uri.appendPath(segment);
        // An error status makes getInputStream() throw an IOException instead of returning a body.
        final HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
            // "\A" matches only at the start of input, so next() returns the whole body as one
            // token. An empty body makes next() throw NoSuchElementException, which is unchecked.
            return new JSONArray(scanner.useDelimiter("\\A").next());
        } finally {
            // Runs after the scanner, and with it the stream, is closed. It also runs when reading
            // or parsing fails.
            connection.disconnect();
        }
    }
}
