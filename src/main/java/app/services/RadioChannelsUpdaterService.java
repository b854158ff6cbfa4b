/*
 * Decides on each start whether to skip, wait or run a radio update for the country code saved in
 * AppSettings, and hands a run to startUpdate of the base service. The update fetches channels and
 * then regions from RadioWebService, passes each array to store with a SQL scope for that country,
 * and then records the time in AppSettings. onStartCommand reads that time back, so the two halves
 * share state only through settings. A wait on a metered network is a one-shot connectivity
 * receiver that repeats the whole check.
 */
package app.services;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import org.json.JSONException;

import java.io.IOException;

import app.providers.RadioChannelsProvider.RadioChannels;
import app.providers.RadioChannelsProvider.RadioRegions;
import app.utils.AppSettings;

import bratania.android.underdogs.NonNull;

/**
 * Updates the saved country's radio regions and channels from the web service. Unless told to always update, it
 * skips a country updated within the last day; unless told to update on all networks, it waits for an unmetered one.
 */
public final class RadioChannelsUpdaterService extends BaseUpdaterService {

    private static final String CLASSNAME = RadioChannelsUpdaterService.class.getName();

    /**
     * Both extras are keyed with the class name; when one is absent, getBooleanExtra yields false,
     * so a plain start keeps the one-day limit and the unmetered wait.
     */
    private static final String EXTRA_ALWAYS_UPDATE_FROM_SERVER = CLASSNAME + ".ALWAYS_UPDATE_FROM_SERVER";
    private static final String EXTRA_UPDATE_ON_ALL_AVAILABLE_NETWORKS = CLASSNAME + ".UPDATE_ON_ALL_AVAILABLE_NETWORKS";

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
            intent.putExtra(EXTRA_ALWAYS_UPDATE_FROM_SERVER, always);
            return this;
        }

        @NonNull
        public IntentBuilder setUpdateOnAllAvailableNetworks(final boolean all) {
            intent.putExtra(EXTRA_UPDATE_ON_ALL_AVAILABLE_NETWORKS, all);
            return this;
        }

        public void start() {
            context.startService(intent);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        final String countryCode = AppSettings.getWebServiceCountryCode(this);
        // Parsed as null || (not always && recent), so a null country stops even when always is
        // set. Example: a last update three hours ago gives 10,800,000 ms, under the 86,400,000 of
        // a day, so the start is dropped; a never-updated country reads 0, so the gap is huge and
        // the check passes.
        if (countryCode == null || !intent.getBooleanExtra(EXTRA_ALWAYS_UPDATE_FROM_SERVER, false)
                && System.currentTimeMillis() - AppSettings.getRadioChannelsUpdateTime(this, countryCode)
                < AlarmManager.INTERVAL_DAY) {
            stopSelf(startId);
        } else if (!intent.getBooleanExtra(EXTRA_UPDATE_ON_ALL_AVAILABLE_NETWORKS, false)
                && ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).isActiveNetworkMetered()) {
            // Tries again at each connectivity change.
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent broadcast) {
                    // Unregistering first makes each receiver fire once; the re-run below uses the
                    // same Intent and startId, and registers a fresh receiver if the network is
                    // still metered.
                    unregisterReceiver(this);
                    onStartCommand(intent, flags, startId);
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else {
            startUpdate(startId);
        }
        // START_NOT_STICKY means the system does not re-create the service after killing it with
        // this start pending.
        return START_NOT_STICKY;
    }

    @Override
    protected void update(@NonNull final String countryCode) throws IOException, JSONException {
        final RadioWebService server = RadioWebService.ServerFactory.getServer(this);
        // Channels first: their scope is the country's regions as stored before this update.
        store(RadioChannels.class, RadioChannels.COLUMN_CHANNEL_ID, server.getRadioChannels(countryCode),
                "region_id IN (SELECT region_id FROM radio_regions WHERE country_code = ?)", countryCode, null);
        store(RadioRegions.class, RadioRegions.COLUMN_REGION_ID, server.getRadioRegions(countryCode),
                "country_code = ?", countryCode, RadioRegions.COLUMN_COUNTRY_CODE);
        // Written only after both stores return, so a failure in either leaves the old time and
        // the next start tries again instead of waiting a day.
        AppSettings.setRadioChannelsUpdateTime(this, countryCode, System.currentTimeMillis());
    }
}
