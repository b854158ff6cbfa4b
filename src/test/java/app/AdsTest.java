/*
 * Robolectric tests of the app's ads: the banner and the no-ads period that removes it,
 * interstitials that follow channel plays, the rewarded video that buys an ad-free time, the
 * leaving popup with its native ad, the consent that shapes each request, and the listener calls
 * of the ad wrappers. Each test drives a MainActivity through Host.launch and moves posted work on
 * with Host.idle. Every full-screen ad is checked by taking the next activity the application
 * started and running it through watchAd, so the number and order of watchAd calls must match the
 * ads a test expects.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.apptracker.android.track.AppTracker;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.activities.BaseAdsActivity;
import app.activities.MainActivity;
import app.fragments.RadioChannelPlayerServiceLoadingFragment;
import app.utils.AppSettings;

import bratania.android.fad7.Fad7;
import bratania.android.gi3.Gi3;

import pellarex.android.ad_mob.InterstitialAd;
import pellarex.android.ad_mob.NativeAdView;
import pellarex.android.ad_mob.RewardedVideo;
import pellarex.android.ads.AdViewEventListener;
import pellarex.android.ads.InterstitialEventListener;
import pellarex.android.ads.RewardedVideoEventListener;
import pellarex.android.leadbolt.InAppAd;
import pellarex.android.leadbolt.RewardedAd;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * MobileAds.fill and AppTracker.fill are static, so a test that clears one would leave it
     * cleared for later tests; this runs after every test, pass or fail, and sets both back to
     * true.
     */
    @After
    public void fillOn() {
        MobileAds.fill = true;
        AppTracker.fill = true;
    }

    /** The banner in the ads container, or null. */
    private static AdView banner(final MainActivity activity) {
        // getChildAt returns null when the container is empty, which is how tests see that no
        // banner was added; a non-AdView first child fails the cast instead.
        final ViewGroup container = activity.findViewById(R.id.fragment__ads__container);
        return (AdView) container.getChildAt(0);
    }

    private static boolean fifthShownEventLogged() {
        // True only when some captured line under that tag equals the event message exactly; a
        // line that merely contains it does not count.
        return ShadowLog.getLogsForTag("GoogleAnalytics").stream()
                .anyMatch(l -> l.msg.equals("event: USER_WATCHES_5TH_INTERSTITIAL_AD"));
    }

    /** Opens the full-screen ad the app started, and closes it with its button. */
    private void watchAd() {
        // Each call takes one intent off the shadow's queue of started activities, so a second ad
        // needs a second call, in the order the ads were started.
        final Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the whole start-up lifecycle through resume, so the ad's content view
        // exists before its first child is clicked.
        final ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class, intent).setup();
        ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Ends the ad through pause, stop and destroy so its close is reported; the idle after it
        // runs any work those steps posted before the caller asserts.
        ad.pause().stop().destroy();
        Host.idle();
    }

    /** The MainActivity restart intent the app started. */
    private Intent restart() {
        // The app restarts itself by starting MainActivity with FLAG_ACTIVITY_CLEAR_TASK; the
        // intent returned here can be handed back to Host.launch to play that restart.
        final Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        return intent;
    }

    private void playChannel(final long id) {
        // The play request goes out as the app's broadcast with the channel id as an extra; idling
        // lets its receivers act before the caller looks for a started ad.
        Gi3.sendBroadcast(app, new Intent("a9c2069d-fb12-404c-881f-0242d8f5f4df.PLAY_RADIO_CHANNEL")
                .putExtra("a9c2069d-fb12-404c-881f-0242d8f5f4df.ID", id));
        Host.idle();
    }

    @Test
    public void bannerWhileSupportedNoneInNoAdsPeriod() {
        // A banner with one child holds its ad. With a no-ads ending one minute after now, the
        // next launch adds no banner, so the container is empty.
        assertEquals(1, banner(Host.launch(null).get()).getChildCount());
        AppSettings.Ads.setNoAdsRewardedVideosEnding(app, System.currentTimeMillis() + 60_000L);
        assertNull(banner(Host.launch(null).get()));
    }

    @Test
    public void interstitialOnChannelPlayScheduleThenPlayerTab() {
        final ActivityController<MainActivity> controller = Host.launch(null);
        final MainActivity activity = controller.get();
        // Seeds the play counter at 2, so the play below is the one that brings the interstitial
        // in this test.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("user_channel_played_count", 2).apply();
        playChannel(7);
        final Fad7 loading = (Fad7) activity.getSupportFragmentManager()
                .findFragmentByTag(RadioChannelPlayerServiceLoadingFragment.class.getName());
        // The loading dialog must be up first; the test then ends it by sending MSG__LOADING_DONE
        // itself, and the ad is looked for only after that.
        assertTrue(loading.getShowsDialog());
        loading.sendMessage(Fad7.MSG__LOADING_DONE);
        Host.idle();
        // Pausing and stopping the main activity matches what happens when the full-screen ad
        // covers it, before watchAd opens that ad.
        controller.pause().stop();
        watchAd();
        assertFalse(activity.isFinishing());
        // Back from the ad, the activity restarts itself with an intent asking for the player tab
        // and finishes; the default of -1 fails the check when the extra is missing.
        controller.restart().resume();
        Host.idle();
        assertEquals(MainActivity.PLAYER_FRAGMENT_INDEX, restart().getIntExtra(MainActivity.EXTRA_SHOW_TAB, -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playerTabTapScheduleLeadboltFallbackAnd5thEvent() {
        // AdMob fills nothing in this test while AppTracker.fill stays on, so every ad here has to
        // be served while AdMob has none.
        MobileAds.fill = false;
        // Three interstitials already counted as shown: the first ad below makes it 4 and must not
        // log the fifth-ad event, the second makes it 5 and must.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("ads__interstitial_shown_count", 3).apply();
        // Opens straight on the player tab through the builder's EXTRA_SHOW_TAB, so the plays
        // below happen on that tab.
        final ActivityController<MainActivity> controller = Host.launch(
                new MainActivity.IntentBuilder(app).setShowTab(MainActivity.PLAYER_FRAGMENT_INDEX).getIntent());
        playChannel(1);
        playChannel(2);
        // Plays 1 and 2 start no activity; play 3 starts the first ad, and the loop's four plays
        // must start the second before watchAd takes it.
        assertNull(shadowOf(app).getNextStartedActivity());
        playChannel(3);
        watchAd();
        assertFalse(fifthShownEventLogged());
        for (int i = 4; i <= 7; i++)
            playChannel(i);
        watchAd();
        assertTrue(fifthShownEventLogged());
        // Its Leadbolt listeners leave App with it, so later tests don't hear them.
        controller.pause().stop().destroy();
    }

    @Test
    public void noAdsRewardedVideoThenAdsBackAfterThePeriod() {
        final MainActivity activity = Host.launch(null).get();
        final MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action__no_ads_rewarded_video);
        // The rewarded-video item must be both shown and enabled while ads are on.
        assertTrue(item.isVisible() && item.isEnabled());
        // Selecting it asks through an AlertDialog first; only its positive button goes on to the
        // video.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action__no_ads_rewarded_video));
        Host.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        watchAd();
        // After the video the no-ads ending lies more than 59 minutes ahead: with now at t ms it
        // must exceed t + 3,540,000.
        assertTrue(AppSettings.Ads.getNoAdsRewardedVideosEnding(app) > System.currentTimeMillis() + 59 * 60_000L);
        // Granting the period finishes this activity for a restart, and the activity launched from
        // that restart intent shows no banner.
        assertTrue(activity.isFinishing());
        final ActivityController<MainActivity> noAds = Host.launch(restart());
        assertNull(banner(noAds.get()));

        // Setting the ending 1 ms in the past and cycling pause and resume makes the activity
        // finish for another restart; the relaunch has its banner back.
        AppSettings.Ads.setNoAdsRewardedVideosEnding(app, System.currentTimeMillis() - 1);
        noAds.pause().resume();
        assertTrue(noAds.get().isFinishing());
        assertEquals(1, banner(Host.launch(restart()).get()).getChildCount());
    }

    /** Clicks a command of the shown leaving popup. */
    private static void clickPopup(final MainActivity activity, final int id) {
        // The popup is the dialog fragment tagged with NativeAdFragment's class name; its "Test
        // ad" headline shows the native ad filled it before a command is clicked, and idling the
        // main looper runs what the click posted.
        final Fad7 popup = (Fad7) activity.getSupportFragmentManager()
                .findFragmentByTag(BaseAdsActivity.NativeAdFragment.class.getName());
        assertEquals("Test ad", ((TextView) popup.getDialog().findViewById(R.id.dl_ad_mob__025f9c20__headline))
                .getText().toString());
        popup.getDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exitPopupShutsDownRadio() {
        final MainActivity activity = Host.launch(null).get();
        // The popup's dialog theme stays off the activity.
        assertFalse(activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowIsFloating })
                .getBoolean(0, true));
        // Exit opens the leaving popup; its negative command finishes the activity and starts the
        // player service with an action ending in ".PAUSE".
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action__exit));
        Host.idle();
        clickPopup(activity, R.id.cmd__negative);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(app).getNextStartedService().getAction().endsWith(".PAUSE"));
    }

    @Test
    public void backPopupStayThenMinimise() {
        final MainActivity activity = Host.launch(null).get();
        // Back opens the same popup. Its positive command removes the popup and keeps the
        // activity; after a second back, the neutral command finishes the activity but starts no
        // service, so the radio is left alone.
        activity.onBackPressed();
        Host.idle();
        clickPopup(activity, R.id.cmd__positive);
        assertNull(activity.getSupportFragmentManager()
                .findFragmentByTag(BaseAdsActivity.NativeAdFragment.class.getName()));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        Host.idle();
        clickPopup(activity, R.id.cmd__neutral);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    private static Bundle networkExtras(final MainActivity activity) {
        // Null when the banner's request holds no AdMobAdapter extras bundle.
        return banner(activity).getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class);
    }

    @Test
    public void consentSavedAndInTheNextRequest() {
        final ActivityController<MainActivity> controller = Host.launch(null);
        // Before consent the request carries npa=1, the AdMob flag for non-personalised ads; after
        // the user agrees to personalised ads the request has no extras bundle at all.
        assertEquals("1", networkExtras(controller.get()).getString("npa"));
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.action__change_ad_consent));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(ConsentStatus.PERSONALIZED, AppSettings.Ads.getAdMobConsentStatus(app));
        assertNull(networkExtras(controller.get()));
    }

    /** Records the calls it gets. */
    private static final class Recorder implements AdViewEventListener, InterstitialEventListener,
            RewardedVideoEventListener {
        /**
         * Calls are kept in arrival order, so a test compares a whole sequence as the list's
         * string, such as "[loaded, opened, closed]".
         */
        final List<String> calls = new ArrayList<>();

        public void onLoaded() { calls.add("loaded"); }
        public void onFailedToLoad(final int errorCode) { calls.add("failed " + errorCode); }
        public void onVideoEnded() { calls.add("video ended"); }
        public void onOpened() { calls.add("opened"); }
        public void onClosed() { calls.add("closed"); }
        public void onStarted() { calls.add("started"); }
        public void onRewarded(final Object reward) { calls.add("rewarded"); }
        public void onCompleted() { calls.add("completed"); }
    }

    @Test
    public void wrappersLoadShowAndReport() {
        // One recorder per ad, so each wrapper's calls are checked on their own.
        final Recorder banner = new Recorder(), nativeAd = new Recorder(), interstitial = new Recorder(),
                video = new Recorder(), inApp = new Recorder(), leadboltVideo = new Recorder();
        final pellarex.android.ad_mob.AdView adView = new pellarex.android.ad_mob.AdView(app, ConsentStatus.UNKNOWN);
        adView.setEventListener(banner);
        adView.loadAd();
        final NativeAdView nativeAdView = new NativeAdView(app, ConsentStatus.UNKNOWN,
                R.layout.dl_ad_mob__025f9c20__ad_mob__native_ad__unified);
        nativeAdView.setEventListener(nativeAd);
        nativeAdView.loadAd();
        final InterstitialAd interstitialAd = new InterstitialAd(app, ConsentStatus.UNKNOWN);
        interstitialAd.setEventListener(interstitial);
        interstitialAd.load();
        final RewardedVideo rewardedVideo = new RewardedVideo(app, ConsentStatus.UNKNOWN);
        rewardedVideo.setEventListener(video);
        rewardedVideo.loadAd();
        // The Leadbolt recorders are registered with App rather than on the ad objects, and are
        // taken off again after the shows so later tests do not hear them.
        App.addLeadboltInterstitialEventListener(inApp);
        App.addLeadboltRewardedVideoEventListener(leadboltVideo);
        final InAppAd inAppAd = new InAppAd(app);
        inAppAd.load();
        final RewardedAd rewardedAd = new RewardedAd(app);
        rewardedAd.loadAd();
        // One idle lets every load finish before any show; RewardedAd.show does nothing until its
        // module is ready, so a show before loading would start no activity for watchAd.
        Host.idle();

        // Each show is followed at once by watchAd, so the started ad activities are taken in the
        // order the ads were shown.
        interstitialAd.show();
        watchAd();
        rewardedVideo.show();
        watchAd();
        inAppAd.show();
        watchAd();
        rewardedAd.show();
        watchAd();
        App.removeLeadboltInterstitialEventListener(inApp);
        App.removeLeadboltRewardedVideoEventListener(leadboltVideo);

        assertEquals("[loaded]", banner.calls.toString());
        assertEquals("[loaded]", nativeAd.calls.toString());
        assertEquals("Test ad", ((TextView) nativeAdView.getView().findViewById(R.id.dl_ad_mob__025f9c20__headline))
                .getText().toString());
        // The AdMob rewarded video reports started and completed before rewarded; the Leadbolt
        // video reports no started call, and the in-app ad reports like an interstitial.
        assertEquals("[loaded, opened, closed]", interstitial.calls.toString());
        assertEquals("[loaded, opened, started, completed, rewarded, closed]", video.calls.toString());
        assertEquals("[loaded, opened, closed]", inApp.calls.toString());
        assertEquals("[loaded, opened, completed, rewarded, closed]", leadboltVideo.calls.toString());
    }
}
