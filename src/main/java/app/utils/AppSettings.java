/*
 * Reads fixed configuration from resources and keeps the user's state in the app's default
 * SharedPreferences, one key constant per value, with the nested Features and Ads grouping
 * resource switches and ad state. Getters return a fixed default when a key is absent: 0 for
 * counts and times, -1 for IDs and the preset, null for the country code, UNKNOWN for consent.
 * Every write goes through apply(), which updates the in-memory preferences at once and saves to
 * disk in the background, so a read right after a set sees the new value. Resource getters read on
 * each call, so they follow the current resource configuration.
 */
package app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.ads.consent.ConsentStatus;

import app.R;

import bratania.android.underdogs.NonNull;

/**
 * The app's settings: configuration from resources, the user's state in shared preferences.
 */
public final class AppSettings {

    private static final String APP_START_COUNT = "app_start_count";
    private static final String APP_WITH_NEW_FEATURES_START_COUNT = "app_with_new_features_start_count";
    private static final String USER_ACCEPTED_TO_RATE_APP = "user_accepted_to_rate_app";
    private static final String USER_LAST_APP_USE = "user_last_app_use";
    private static final String WEB_SERVICE_COUNTRY_CODE = "web_service_country_code";
    /**
     * Only a prefix: the country code is appended to make one update-time key per country, as in
     * radio_channels_update_time__ followed by the code.
     */
    private static final String RADIO_CHANNELS_UPDATE_TIME = "radio_channels_update_time__";
    private static final String USER_LAST_WORKING_RADIO_REGION_ID = "user_last_working_radio_region_id";
    private static final String PLAYER_SCREEN_PLAY_TAP_COUNT = "player_screen_play_tap_count";
    private static final String USER_CHANNEL_PLAYED_COUNT = "user_channel_played_count";
    private static final String AUDIO_EFFECTS_PRESET = "audio_effects_preset";
    private static final String USER_LAST_PLAYED_CHANNEL_ID = "user_last_played_channel_id";

    private AppSettings() {
    }

    @NonNull
    static SharedPreferences prefs(@NonNull final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Reads, adds one, writes back and returns the new value; a missing key counts as 0, so the
     * first call stores and returns 1, and because of apply() the next getInt already sees the
     * incremented value.
     */
    private static int increment(@NonNull final Context context, @NonNull final String key) {
        final int result = prefs(context).getInt(key, 0) + 1;
        prefs(context).edit().putInt(key, result).apply();
        return result;
    }

    /**
     * Returns the count including this start, so the first start gives 1.
     */
    public static int incrementAppStartCount(@NonNull final Context context) {
        return increment(context, APP_START_COUNT);
    }

    public static int getAppStartCount(@NonNull final Context context) {
        return prefs(context).getInt(APP_START_COUNT, 0);
    }

    public static int incrementAppWithNewFeaturesStartCount(@NonNull final Context context) {
        return increment(context, APP_WITH_NEW_FEATURES_START_COUNT);
    }

    public static boolean didUserAcceptToRateApp(@NonNull final Context context) {
        return prefs(context).getBoolean(USER_ACCEPTED_TO_RATE_APP, false);
    }

    public static void setUserAcceptedToRateApp(@NonNull final Context context, final boolean accepted) {
        prefs(context).edit().putBoolean(USER_ACCEPTED_TO_RATE_APP, accepted).apply();
    }

    /** Records now as the user's last use of the app. */
    public static void setUserLastAppUseNowAndUpdateReminder(@NonNull final Context context) {
        prefs(context).edit().putLong(USER_LAST_APP_USE, System.currentTimeMillis()).apply();
    }

    public static String getWebServiceCountryCode(@NonNull final Context context) {
        // Returns null until a country is set; RadioChannelsUpdaterService stops without updating
        // while it is null.
        return prefs(context).getString(WEB_SERVICE_COUNTRY_CODE, null);
    }

    public static void setWebServiceCountryCode(@NonNull final Context context, final String countryCode) {
        prefs(context).edit().putString(WEB_SERVICE_COUNTRY_CODE, countryCode).apply();
    }

    /** @return when this country's channels were last updated from the server, in ms since epoch; 0 for never. */
    public static long getRadioChannelsUpdateTime(@NonNull final Context context, @NonNull final String countryCode) {
        // The default 0 makes now minus this time larger than a day, so a country never updated
        // counts as due.
        return prefs(context).getLong(RADIO_CHANNELS_UPDATE_TIME + countryCode, 0);
    }

    public static void setRadioChannelsUpdateTime(@NonNull final Context context, @NonNull final String countryCode,
                                                  final long time) {
        // Same per-country key as the getter; RadioChannelsUpdaterService writes it only after
        // both its stores return.
        prefs(context).edit().putLong(RADIO_CHANNELS_UPDATE_TIME + countryCode, time).apply();
    }

    public static long getUserLastWorkingRadioRegionId(@NonNull final Context context) {
        // -1 is the none value, to be tested before treating the result as a region ID.
        return prefs(context).getLong(USER_LAST_WORKING_RADIO_REGION_ID, -1L);
    }

    public static void setUserLastWorkingRadioRegionId(@NonNull final Context context, final long regionId) {
        prefs(context).edit().putLong(USER_LAST_WORKING_RADIO_REGION_ID, regionId).apply();
    }

    public static int incrementPlayerScreenPlayTapCount(@NonNull final Context context) {
        return increment(context, PLAYER_SCREEN_PLAY_TAP_COUNT);
    }

    public static int incrementUserChannelPlayedCount(@NonNull final Context context) {
        return increment(context, USER_CHANNEL_PLAYED_COUNT);
    }

    public static int getUserChannelPlayedCount(@NonNull final Context context) {
        return prefs(context).getInt(USER_CHANNEL_PLAYED_COUNT, 0);
    }

    /** @return the channel that plays or played last, or -1 for none. */
    public static long getUserLastPlayedChannelId(@NonNull final Context context) {
        return prefs(context).getLong(USER_LAST_PLAYED_CHANNEL_ID, -1L);
    }

    public static void setUserLastPlayedChannelId(@NonNull final Context context, final long channelId) {
        prefs(context).edit().putLong(USER_LAST_PLAYED_CHANNEL_ID, channelId).apply();
    }

    /** @return the chosen equaliser preset, or -1 for none. */
    public static int getAudioEffectsPreset(@NonNull final Context context) {
        return prefs(context).getInt(AUDIO_EFFECTS_PRESET, -1);
    }

    public static void setAudioEffectsPreset(@NonNull final Context context, final int preset) {
        prefs(context).edit().putInt(AUDIO_EFFECTS_PRESET, preset).apply();
    }

    /**
     * Features switched on and off by resources.
     */
    public static final class Features {

        private Features() {
        }

        /**
         * Read from the bool resource on each call, so a resource qualifier can switch the feature
         * per configuration.
         */
        public static boolean areAudioEffectsEnabled(@NonNull final Context context) {
            return context.getResources().getBoolean(R.bool.features__audio_effects__enabled);
        }

        public static boolean areSchedulesEnabled(@NonNull final Context context) {
            return context.getResources().getBoolean(R.bool.features__schedules__enabled);
        }
    }

    /**
     * Ad settings.
     */
    public static final class Ads {

        /**
         * Ad keys carry an ads__ prefix, which keeps them apart from the outer keys in the same
         * preferences file.
         */
        private static final String INTERSTITIAL_SHOWN_COUNT = "ads__interstitial_shown_count";
        private static final String NO_ADS_REWARDED_VIDEOS_ENDING = "ads__no_ads_rewarded_videos_ending";
        private static final String AD_MOB_CONSENT_STATUS = "ads__ad_mob_consent_status";

        private Ads() {
        }

        /**
         * Interstitial thresholds are integers from resources, not preferences, so they change
         * only with the app's resources.
         */
        public static int getInterstitialStartAt(@NonNull final Context context) {
            return context.getResources().getInteger(R.integer.ads__interstitial__start_at);
        }

        public static int getInterstitialFrequency(@NonNull final Context context) {
            return context.getResources().getInteger(R.integer.ads__interstitial__frequency);
        }

        public static int getSecondInterstitialAdStartAt(@NonNull final Context context) {
            return context.getResources().getInteger(R.integer.ads__second_interstitial__start_at);
        }

        public static int getSecondInterstitialAdFrequency(@NonNull final Context context) {
            return context.getResources().getInteger(R.integer.ads__second_interstitial__frequency);
        }

        public static int incrementInterstitialShownCount(@NonNull final Context context) {
            // Shares increment with the outer counters, so the first shown interstitial returns 1.
            return increment(context, INTERSTITIAL_SHOWN_COUNT);
        }

        public static boolean isPopupNativeEnabled(@NonNull final Context context) {
            return context.getResources().getBoolean(R.bool.ads__popup_native__enabled);
        }

        public static boolean isPopupEnabledForExitMenuItem(@NonNull final Context context) {
            return context.getResources().getBoolean(R.bool.ads__popup__exit_menu_item);
        }

        public static boolean isPopupEnabledForBackButtonExit(@NonNull final Context context) {
            return context.getResources().getBoolean(R.bool.ads__popup__back_button_exit);
        }

        public static boolean areNoAdsRewardedVideosEnabled(@NonNull final Context context) {
            return context.getResources().getBoolean(R.bool.ads__no_ads_rewarded_videos__enabled);
        }

        /** @return the rewarded no-ads period, in milliseconds. */
        public static long getNoAdsRewardedVideosRewardedPeriod(@NonNull final Context context) {
            // getInteger returns an int; multiplying by the long 60_000L promotes the product to
            // long before it can overflow. Example: a resource of 30 minutes gives 1,800,000 ms.
            return context.getResources().getInteger(R.integer.ads__no_ads_rewarded_videos__rewarded_period_minutes)
                    * 60_000L;
        }

        /** @return when the no-ads period ends, in milliseconds since epoch; 0 for none. */
        public static long getNoAdsRewardedVideosEnding(@NonNull final Context context) {
            return prefs(context).getLong(NO_ADS_REWARDED_VIDEOS_ENDING, 0);
        }

        public static void setNoAdsRewardedVideosEnding(@NonNull final Context context, final long ending) {
            prefs(context).edit().putLong(NO_ADS_REWARDED_VIDEOS_ENDING, ending).apply();
        }

        @NonNull
        public static ConsentStatus getAdMobConsentStatus(@NonNull final Context context) {
            // Stored as the enum constant's name by the setter below and parsed back with valueOf;
            // with nothing stored, the default name parses to ConsentStatus.UNKNOWN. valueOf
            // throws IllegalArgumentException for a string that is not a constant name.
            return ConsentStatus.valueOf(prefs(context).getString(AD_MOB_CONSENT_STATUS, ConsentStatus.UNKNOWN.name()));
        }

        public static void setAdMobConsentStatus(@NonNull final Context context, @NonNull final ConsentStatus status) {
            prefs(context).edit().putString(AD_MOB_CONSENT_STATUS, status.name()).apply();
        }
    }
}
