package app.services;

import android.content.Context;
import android.net.Uri;

import app.R;

import bratania.android.underdogs.NonNull;

/**
 * The radio web service.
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
}
