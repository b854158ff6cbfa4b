/*
 * Checks what MainActivity does for volume keys, menu items, its static broadcast helpers and the
 * start-count rating prompt. Each test launches through Host and then acts. It runs Host.idle so
 * broadcasts and service intents are delivered, then inspects the latest dialog or the next
 * started activity or service.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.MobileAds;

import app.activities.MainActivity;
import app.fragments.RatingFragment;
import app.utils.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class MenuAndDialogsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * MobileAds.fill is static, so it is set back to true after each test; a value changed by one
     * test then does not carry into the next.
     */
    @After
    public void fillAds() {
        MobileAds.fill = true;
    }

    /**
     * Asserts that the latest dialog shows the given string resource as its message, and returns
     * it as an AlertDialog; it throws if that dialog has no message view or is of another type.
     */
    private static AlertDialog latestAlertDialog(final int message) {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(dialog.getContext().getString(message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return (AlertDialog) dialog;
    }

    /**
     * Removes and returns one recorded activity start, or null when none is left.
     */
    private static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void volumeKeysChangeMusicStream() {
        final MainActivity activity = Host.launch(null).get();
        final AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        final int volume = 5;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

        // From 5, one volume-down press must give 4 on the music stream, and one volume-up press
        // must give 5 again.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(volume - 1, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(volume, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void broadcastApiReachesMainActivity() {
        final MainActivity activity = Host.launch(null).get();

        // Each static helper sends a broadcast that the activity handles once Host.idle runs the
        // posted work.
        MainActivity.showPlayerTab(app);
        Host.idle();
        assertEquals(R.id.action__player,
                ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());

        MainActivity.reportRadioChannelDown(app, "Radio One");
        Host.idle();
        // The channel-down report opens a dialog whose positive button dismisses it.
        latestAlertDialog(R.string.msg__channel_not_available).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        MainActivity.showRatingDialog(app);
        Host.idle();
        // The rating dialog is a RatingFragment added with its class name as tag.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(RatingFragment.class.getName()));

        MainActivity.showInterstitialAd(app);
        Host.idle();
        assertEquals(AdActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactEmailWritesToSupport() {
        final MainActivity activity = Host.launch(null).get();
        shadowOf(activity).clickMenuItem(R.id.action__contact_email);

        final Intent intent = nextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        // The mail goes to the support address as a mailto URI, with the app name as subject.
        assertEquals("mailto:" + activity.getString(R.string.s__support_email), intent.getDataString());
        assertEquals(activity.getString(R.string.app_name), intent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void fourthStartAsksToRateAndOpensStorePage() {
        // A country is set so the launch opens no country choice, which would otherwise be the
        // latest dialog.
        AppSettings.setWebServiceCountryCode(app, "PR");
        // The start counter is written directly into the default shared preferences under its key.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("app_start_count", 4).commit();
        Host.launch(null);

        latestAlertDialog(R.string.text__rate_this_app).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(AppSettings.didUserAcceptToRateApp(app));
        // The first positive answer stores the acceptance, and a second dialog with the same
        // message follows; its positive button opens the store page for this package.
        latestAlertDialog(R.string.text__rate_this_app).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();

        final Intent intent = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), intent.getDataString());
    }

    @Test
    public void tenthStartAsksToRateOnlyUntilAccepted() {
        AppSettings.setWebServiceCountryCode(app, "PR");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("app_start_count", 10).commit();
        // Once acceptance is stored, a start count of 10 shows no dialog at all.
        AppSettings.setUserAcceptedToRateApp(app, true);
        Host.launch(null);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void shareSendsStoreLink() {
        final MainActivity activity = Host.launch(null).get();
        shadowOf(activity).clickMenuItem(R.id.action__share);

        final Intent intent = nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        // The shared text ends in a store link with a fixed package id, not app.getPackageName().
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=radio.fm.PuertoRico"));
    }

    @Test
    public void exitConfirmPausesPlayerAndCloses() {
        MobileAds.fill = false;
        final MainActivity activity = Host.launch(null).get();

        shadowOf(activity).clickMenuItem(R.id.action__exit);
        Host.idle();
        // The negative answer must keep the activity running.
        latestAlertDialog(R.string.s__confirm_exiting_app).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(R.id.action__exit);
        Host.idle();
        latestAlertDialog(R.string.s__confirm_exiting_app).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the main looper is idled here, not Host.idle, so the service intent sent on exit
        // stays queued for the assertion below; Host.idle would deliver and consume it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Confirming exit finishes the activity and sends a started-service intent whose action
        // ends in .PAUSE.
        assertTrue(shadowOf(app).getNextStartedService().getAction().endsWith(".PAUSE"));
    }
}
