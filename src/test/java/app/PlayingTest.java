/*
 * Seeds the app's content provider with regions and channels, registers one playable stream per
 * channel and records each MediaPlayer that is created, then drives MainActivity through Host.
 * Tests tap list rows, switch tabs, press back and send play broadcasts. They then read the list
 * rows from the cursor adapters, the toolbar title and up arrow, the player and mini-player views,
 * and the state of the shared RadioChannelPlayerService instance.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.activities.MainActivity;
import app.fragments.RadioChannelPlayerServiceLoadingFragment;
import app.providers.RadioChannelsProvider;
import app.services.RadioChannelPlayerService;
import app.utils.AppSettings;

import bratania.android.gi3.Gi3;
import bratania.android.simpleprovider.SimpleContract;
import bratania.android.wls.WakeLockService;

@RunWith(RobolectricTestRunner.class)
public class PlayingTest {

    /**
     * Container whose first child is the regions or channels list of the channel manager.
     */
    private static final int REGION = R.id.fragment__radio_channel_manager__content;
    private static final int CONTENT = R.id.activity__main__fragment__content;
    /**
     * Container of the mini player fragment.
     */
    private static final int MINI = R.id.fragment__player;
    /**
     * Prefix that play() puts before both the broadcast action and its id extra name.
     */
    private static final String API = "a9c2069d-fb12-404c-881f-0242d8f5f4df.";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The most recently created player, set by the create listener in setUp.
     */
    private MediaPlayer mediaPlayer;
    private MainActivity activity;

    @Before
    public void setUp() {
        AppSettings.setWebServiceCountryCode(app, "PR");
        // Region 2 has another country code, so under PR only North is listed.
        insert(RadioChannelsProvider.RadioRegions.class, "region_id", 1, "country_code", "PR", "name", "North");
        insert(RadioChannelsProvider.RadioRegions.class, "region_id", 2, "country_code", "US", "name", "Texas");
        for (final Object[] c : new Object[][] { { 10, "Alpha", 0 }, { 11, "Beta", 1 } }) {
            insert(RadioChannelsProvider.RadioChannels.class, "channel_id", c[0], "region_id", 1, "name", c[1],
                    "stream_uri", "http://127.0.0.1/" + c[0], "logo_uri", "http://127.0.0.1/" + c[0] + ".png",
                    "favorite", c[2]);
            Host.streams("http://127.0.0.1/" + c[0]);
        }
        // Keeps a handle on the player the service creates, so tests can check its state and data
        // source.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayer = player);
    }

    @After
    public void tearDown() {
        MobileAds.fill = true;
    }

    /**
     * Takes alternating column names and values and stores every value in its string form; an odd
     * count throws on the missing value.
     */
    private void insert(final Class<?> table, final Object... pairs) {
        final ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2)
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        app.getContentResolver().insert(SimpleContract.getContentUri(app, RadioChannelsProvider.class, table), values);
    }

    private ListView list(final int containerId) {
        // Assumes the list is the container's first child; anything else fails the cast.
        return (ListView) ((ViewGroup) activity.findViewById(containerId)).getChildAt(0);
    }

    /**
     * Joins the name column of every row with spaces, e.g. "Alpha Beta"; an empty list gives "".
     */
    private String names(final int containerId) {
        final StringBuilder result = new StringBuilder();
        for (int i = 0; i < list(containerId).getCount(); i++) {
            final Cursor c = (Cursor) list(containerId).getItemAtPosition(i);
            result.append(' ').append(c.getString(c.getColumnIndex("name")));
        }
        return result.toString().trim();
    }

    private void tap(final int position) {
        // Clicks a row by position with no row view and id 0, then runs the resulting work.
        list(REGION).performItemClick(null, position, 0);
        Host.idle();
    }

    private BottomNavigationView tabs() {
        return activity.findViewById(R.id.bottom_navigation);
    }

    private void select(final int tab) {
        tabs().setSelectedItemId(tab);
        Host.idle();
    }

    private void back() {
        activity.onBackPressed();
        Host.idle();
    }

    private void play(final String what, final long id) {
        // The id goes in as a long extra, so int ids passed by callers are widened to long.
        Gi3.sendBroadcast(app, new Intent(API + what).putExtra(API + "ID", id));
        Host.idle();
    }

    private String title() {
        // String.valueOf turns a null title into "null" instead of throwing.
        return String.valueOf(((CollapsingToolbarLayout) activity.findViewById(R.id.toolbar_layout)).getTitle());
    }

    private boolean up() {
        // True when the action bar shows the up arrow.
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    private String text(final int containerId, final int id) {
        // Searching inside the container tells the full player and the mini player apart, since
        // both use the same view ids.
        return ((TextView) activity.findViewById(containerId).findViewById(id)).getText().toString();
    }

    private void click(final int containerId, final int id) {
        activity.findViewById(containerId).findViewById(id).performClick();
        Host.idle();
    }

    private int playerState() {
        return Host.service(RadioChannelPlayerService.class).getState();
    }

    @Test
    public void regionOpensItsChannelsUntilBackOrReselect() {
        activity = Host.launch(null).get();
        // Only North is listed for PR. Tapping it swaps the list for its channels and titles the
        // toolbar with the region.
        assertEquals("North", names(REGION));
        tap(0);
        assertEquals("Alpha Beta", names(REGION));
        assertEquals("North", title());
        assertTrue(up());

        // Back returns to the regions, restores the activity title and hides the up arrow.
        back();
        assertEquals("North", names(REGION));
        assertEquals(String.valueOf(activity.getTitle()), title());
        assertFalse(up());

        tap(0);
        // Reselecting the channels tab also returns from a region to the region list.
        select(R.id.action__channels);
        assertEquals("North", names(REGION));
        assertFalse(up());
    }

    @Test
    public void regionsShowOnceTheCountryIsChosen() {
        AppSettings.setWebServiceCountryCode(app, null);
        activity = Host.launch(null).get();
        // With no country chosen the region list is empty; it fills once the setting changes,
        // without relaunching.
        assertEquals("", names(REGION));
        AppSettings.setWebServiceCountryCode(app, "PR");
        Host.idle();
        assertEquals("North", names(REGION));
    }

    @Test
    public void favoritesTabListsFavoritesAndChannelsTabReopensLastRegion() {
        AppSettings.setUserLastWorkingRadioRegionId(app, 1);
        activity = Host.launch(null).get();
        // With a stored last region, the channels tab opens straight into that region's channels.
        assertEquals("Alpha Beta", names(REGION));
        assertEquals("North", title());

        select(R.id.action__favorites);
        // Only Beta is stored as a favourite.
        assertEquals("Beta", names(CONTENT));
    }

    @Test
    public void playerTabPlaysPausesAndTogglesFavorite() {
        final ActivityController<MainActivity> controller = Host.launch(null);
        play("PLAY_RADIO_CHANNEL", 10);
        // The activity is recreated while the channel plays, so the player tab must be rebuilt
        // from the running service.
        activity = controller.recreate().get();
        Host.idle();
        assertEquals("Alpha", text(CONTENT, R.id.text__name));
        assertEquals("Pause", text(CONTENT, R.id.button__play_pause));

        click(CONTENT, R.id.button__play_pause);
        // Pausing puts the service back to idle; pressing again restarts playback.
        assertEquals(WakeLockService.STATE_IDLE, playerState());
        assertEquals("Play", text(CONTENT, R.id.button__play_pause));
        click(CONTENT, R.id.button__play_pause);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mediaPlayer).getState());
        assertEquals("Pause", text(CONTENT, R.id.button__play_pause));

        click(CONTENT, R.id.checkbox__favorite);
        select(R.id.action__favorites);
        // Marking Alpha as a favourite adds it to the favourites list.
        assertEquals("Alpha Beta", names(CONTENT));
    }

    @Test
    public void tappedChannelPlaysInPlayerTabThenMiniPlayerWithSearch() {
        activity = Host.launch(null).get();
        tap(0);
        // The first tap opens region North, and the second plays row 0, Alpha.
        tap(0);
        assertEquals(WakeLockService.STATE_WORKING, playerState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mediaPlayer).getState());
        assertEquals(DataSource.toDataSource("http://127.0.0.1/10"), shadowOf(mediaPlayer).getDataSource());
        final Notification n = shadowOf(Host.service(RadioChannelPlayerService.class)).getLastForegroundNotification();
        assertEquals("Alpha", n.extras.getString(Notification.EXTRA_TITLE));
        // The foreground notification is titled with the channel and reopens the app through the
        // restart-task intent.
        assertEquals(MainActivity.makeRestartTaskPendingIntent(app), n.contentIntent);
        assertEquals(R.id.action__player, tabs().getSelectedItemId());
        // The string form of the cover's image controller must mention the channel's logo URI.
        assertTrue(String.valueOf(((com.facebook.drawee.view.SimpleDraweeView) activity.findViewById(
                R.id.image__audio_visualization_cover)).getController()).contains("http://127.0.0.1/10.png"));

        select(R.id.action__favorites);
        // On another tab the mini player shows the playing channel and controls the same service.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(MINI).isVisible());
        assertEquals("Alpha", text(MINI, R.id.text__name));
        click(MINI, R.id.button__play_pause);
        assertEquals("Play", text(MINI, R.id.button__play_pause));
        click(MINI, R.id.button__play_pause);
        assertEquals(WakeLockService.STATE_WORKING, playerState());

        shadowOf(activity).clickMenuItem(R.id.action__search);
        final Intent search = shadowOf(app).getNextStartedActivity();
        // Search looks up the channel name on the web.
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("Alpha", search.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void thirdChannelPlayWaitsForThePlayerThenShowsInterstitial() {
        activity = Host.launch(null).get();
        // Plays Alpha, Beta, then Alpha again, returning to the channels tab before each
        // broadcast.
        for (final long id : new long[] { 10, 11, 10 }) {
            select(R.id.action__channels);
            play("PLAY_RADIO_CHANNEL", id);
        }
        assertEquals(WakeLockService.STATE_WORKING, playerState());
        // After the third play the loading fragment is gone and an interstitial AdActivity has
        // been started.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(
                RadioChannelPlayerServiceLoadingFragment.class.getName()));
        assertEquals(AdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void podcastEpisodeBroadcastPlaysTheEpisode() {
        insert(RadioChannelsProvider.PodcastEpisodes.class, "episode_id", 7, "country_code", "PR", "title", "Talk",
                "audio_uri", "http://127.0.0.1/e7");
        Host.streams("http://127.0.0.1/e7");
        activity = Host.launch(null).get();
        play("PLAY_PODCAST_EPISODE", 7);
        assertEquals(WakeLockService.STATE_WORKING, playerState());
        assertEquals(DataSource.toDataSource("http://127.0.0.1/e7"), shadowOf(mediaPlayer).getDataSource());
        // An episode counts as a play in the stored played count.
        assertEquals(1, AppSettings.getUserChannelPlayedCount(app));
        assertEquals("Talk", text(CONTENT, R.id.text__name));
        // Episodes cannot be favourites, so the checkbox is disabled.
        assertFalse(activity.findViewById(CONTENT).findViewById(R.id.checkbox__favorite).isEnabled());
        click(CONTENT, R.id.button__play_pause);
        assertEquals("Play", text(CONTENT, R.id.button__play_pause));
        click(CONTENT, R.id.button__play_pause);
        assertEquals("Pause", text(CONTENT, R.id.button__play_pause));
        select(R.id.action__channels);
        // Switching to the channels tab moves the episode into the mini player.
        assertEquals("Talk", text(MINI, R.id.text__name));
    }

    @Test
    public void failingStreamReportsChannelNotAvailable() {
        // Setting the data source to Alpha's stream now throws IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1/10"), new IOException());
        activity = Host.launch(null).get();
        tap(0);
        tap(0);
        // The failed start leaves the service idle, but the player still names the channel and a
        // not-available dialog appears.
        assertEquals(WakeLockService.STATE_IDLE, playerState());
        assertEquals("Alpha", text(CONTENT, R.id.text__name));
        assertEquals(app.getString(R.string.msg__channel_not_available), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void backLeavesOtherTabThenRegionThenApp() {
        MobileAds.fill = false;
        AppSettings.setUserLastWorkingRadioRegionId(app, 1);
        activity = Host.launch(null).get();
        select(R.id.action__favorites);
        // The first back leaves the favourites tab for the channels tab, which still shows region
        // 1.
        back();
        assertEquals(R.id.action__channels, tabs().getSelectedItemId());
        assertEquals("Alpha Beta", names(REGION));

        back();
        assertEquals("North", names(REGION));
        assertFalse(activity.isFinishing());
        // The next back leaves the region for the region list, and only the third back finishes
        // the activity.
        back();
        assertTrue(activity.isFinishing());
    }
}
