/*
 * Robolectric tests of how radio channel data gets into the app's content provider: the
 * first-start country choice, the refresh and change-country menu commands, the privacy policy
 * link, and the updater service's rules on how often and on which network it runs. A test triggers
 * the updater, waits in awaitUpdates until both background services are idle, and then counts rows
 * through channels, which links channels to regions by country code. The counts asserted are the
 * same in every test: 4 channels for PR and 2 for US.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.activities.DialogWhenLargeActivity;
import app.activities.MainActivity;
import app.providers.RadioChannelsProvider;
import app.providers.RadioChannelsProvider.RadioChannels;
import app.providers.RadioChannelsProvider.RadioRegions;
import app.services.PodcastUpdaterService;
import app.services.RadioChannelsUpdaterService;
import app.utils.AppSettings;

import bratania.android.simpleprovider.SimpleContract;
import bratania.android.wls.WakeLockService;

@RunWith(RobolectricTestRunner.class)
public class ChannelDataTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartAsksForCountryAndPickLoadsItsChannels() throws Exception {
        // On first start the country list comes up as a dialog; picking a country loads its
        // channels and closes that dialog.
        Host.launch(null);
        pick(ShadowDialog.getLatestDialog().findViewById(android.R.id.list), "Puerto Rico");
        awaitUpdates();
        assertEquals(4, channels("PR"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refreshDatabaseFillsProviderWhileBusy() throws Exception {
        AppSettings.setWebServiceCountryCode(app, "US");
        final MainActivity activity = Host.launch(null).get();
        final View progress = activity.findViewById(R.id.activity__main__progress_bar__background_services_states);
        // A favourite and a channel the server no longer serves.
        insert(RadioRegions.class, "region_id", "3", "country_code", "US", "name", "NY");
        insert(RadioChannels.class, "channel_id", "31", "region_id", "3", "name", "Jazz", "stream_uri", "-",
                "favorite", "1");
        insert(RadioChannels.class, "channel_id", "39", "region_id", "3", "name", "Gone", "stream_uri", "-");
        // Holds the updater at its first write, while it is busy.
        final Semaphore written = new Semaphore(0), release = new Semaphore(0);
        // With no handler the observer is called on the thread that notifies, so blocking here
        // holds the updater inside its first write; written tells the test the write began, and
        // release is given back after acquiring so later notifications pass straight through.
        app.getContentResolver().registerContentObserver(uri(RadioChannels.class), false, new ContentObserver(null) {
            @Override
            public void onChange(final boolean selfChange) {
                written.release();
                release.acquireUninterruptibly();
                release.release();
            }
        });
        shadowOf(activity).clickMenuItem(R.id.action__refresh_database);
        Host.idle();
        // Waits up to 10 s for that write; the idle after it lets the activity show its busy
        // state, with the progress bar visible and both data menu items disabled.
        assertTrue(written.tryAcquire(10, TimeUnit.SECONDS));
        Host.idle();
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertMenuEnabled(activity, false);

        // Once released the updater finishes and the progress bar is gone; US ends with two
        // channels, and channel 31 is one of them, since the favourite query still finds it.
        release.release();
        awaitUpdates();
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(2, channels("US"));
        assertEquals(1, query(RadioChannels.class, "channel_id = 31 AND favorite = 1"));
        assertMenuEnabled(activity, true);
    }

    @Test
    public void changeCountryLoadsOtherCountryAfterRestart() throws Exception {
        AppSettings.setWebServiceCountryCode(app, "PR");
        final MainActivity activity = Host.launch(null).get();
        shadowOf(activity).clickMenuItem(R.id.action__change_country);
        // The menu starts the country selector as a DialogWhenLargeActivity, which the test builds
        // from that intent; picking a country finishes it with RESULT_OK.
        final Intent selector = shadowOf(app).getNextStartedActivity();
        final Activity dialog = Robolectric.buildActivity(DialogWhenLargeActivity.class, selector).setup().get();
        pick(dialog.findViewById(android.R.id.list), "United States");
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

        // Handing the OK result back makes the main activity finish for a restart; once the
        // updates are idle, the activity launched from the next started intent finds the US
        // channels.
        shadowOf(activity).receiveResult(selector, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        awaitUpdates();
        Host.launch(shadowOf(app).getNextStartedActivity());
        assertEquals(2, channels("US"));
    }

    @Test
    public void privacyPolicyOpensTheServicePage() throws Exception {
        shadowOf(Host.launch(null).get()).clickMenuItem(R.id.action__privacy_policy);
        final Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Opens the policy URL over the real network, so this test needs a connection; the "\\A"
        // delimiter makes the Scanner read the whole page as one token.
        try (Scanner page = new Scanner(new URL(view.getDataString()).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("Privacy policy"));
        }
    }

    @Test
    public void updaterSkipsCountryUpdatedWithinADay() throws Exception {
        Host.launch(null);
        AppSettings.setWebServiceCountryCode(app, "PR");
        // PR was updated a minute ago, within a day, so the first updater skips it and PR keeps
        // zero rows.
        AppSettings.setRadioChannelsUpdateTime(app, "PR", System.currentTimeMillis() - 60_000L);
        updater().setUpdateOnAllAvailableNetworks(true).start();
        Host.idle();
        // Updates run one after another: once US is in, a PR update would have been too.
        AppSettings.setWebServiceCountryCode(app, "US");
        updater().setUpdateOnAllAvailableNetworks(true).start();
        awaitUpdates();
        assertEquals(2, channels("US"));
        assertEquals(0, channels("PR"));
    }

    @Test
    public void updaterWaitsForUnmeteredNetwork() throws Exception {
        Host.launch(null);
        AppSettings.setWebServiceCountryCode(app, "PR");
        // On mobile data the first updater, not allowed on all networks, leaves PR empty, while
        // the US updater, allowed on any network, runs.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        updater().setAlwaysUpdateFromServer(true).start();
        Host.idle();
        AppSettings.setWebServiceCountryCode(app, "US");
        updater().setAlwaysUpdateFromServer(true).setUpdateOnAllAvailableNetworks(true).start();
        awaitUpdates();
        assertEquals(0, channels("PR"));

        // With PR chosen again, switching to Wi-Fi and broadcasting CONNECTIVITY_ACTION lets the
        // waiting update run, and PR fills with four channels.
        AppSettings.setWebServiceCountryCode(app, "PR");
        setNetwork(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitUpdates();
        assertEquals(4, channels("PR"));
    }

    private RadioChannelsUpdaterService.IntentBuilder updater() {
        return RadioChannelsUpdaterService.IntentBuilder.newAllRegionsUpdater(app);
    }

    /**
     * Makes the shadow report the network of the given type as active, for example TYPE_MOBILE for
     * a metered link.
     */
    private void setNetwork(final int type) {
        final ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(manager.getNetworkInfo(type));
    }

    private static void awaitUpdates() throws InterruptedException {
        Host.idle();
        // Both the channel updater and the podcast updater must be back at STATE_IDLE; the idle
        // before it runs posted work that may start them.
        Host.await(() -> Host.service(RadioChannelsUpdaterService.class).getState() == WakeLockService.STATE_IDLE
                && Host.service(PodcastUpdaterService.class).getState() == WakeLockService.STATE_IDLE);
    }

    private static void pick(final ListView list, final String name) throws InterruptedException {
        // The adapter may be set only after loading, so this waits for it; each row equal to name
        // is clicked, and a name not in the list clicks nothing.
        Host.await(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getCount(); i++)
            if (name.equals(list.getItemAtPosition(i)))
                list.performItemClick(null, i, i);
        Host.idle();
    }

    private static void assertMenuEnabled(final MainActivity activity, final boolean enabled) {
        final Menu menu = activity.<Toolbar>findViewById(R.id.toolbar).getMenu();
        assertEquals(enabled, menu.findItem(R.id.action__refresh_database).isEnabled());
        assertEquals(enabled, menu.findItem(R.id.action__change_country).isEnabled());
    }

    private Uri uri(final Class<?> table) {
        return SimpleContract.getContentUri(app, RadioChannelsProvider.class, table);
    }

    /**
     * Pairs come as column, value, column, value; an odd count makes pairs[i + 1] throw
     * ArrayIndexOutOfBoundsException on the last column.
     */
    private void insert(final Class<?> table, final String... pairs) {
        final ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2)
            values.put(pairs[i], pairs[i + 1]);
        app.getContentResolver().insert(uri(table), values);
    }

    private int query(final Class<?> table, final String selection, final String... args) {
        // Only the row count is used; try-with-resources closes the cursor.
        try (Cursor c = app.getContentResolver().query(uri(table), null, selection, args, null)) {
            return c.getCount();
        }
    }

    private int channels(final String countryCode) {
        // A channel counts for a country when its region's country_code matches, so channels
        // without a matching region are never counted.
        return query(RadioChannels.class, "region_id IN (SELECT region_id FROM radio_regions WHERE country_code = ?)",
                countryCode);
    }
}
