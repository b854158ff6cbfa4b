/*
 * Robolectric tests for two editors opened from the main menu as DialogWhenLargeActivity: audio
 * effect presets, whose choice must reach the equalizer of the playing channel, and daily
 * schedules, which set a repeating alarm that starts the player. HostEqualizer is installed
 * through the Config shadows, so its presets and the instance in use can be read back.
 * insertChannel adds channel 7, the channel both tests play.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import app.activities.DialogWhenLargeActivity;
import app.providers.RadioChannelsProvider;
import app.receivers.CommonReceiver;
import app.services.RadioChannelPlayerService;
import app.utils.AppSettings;

import bratania.android.simpleprovider.SimpleContract;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostEqualizer.class)
public class EffectsAndSchedulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private DialogWhenLargeActivity openFromMenu(final int menuItemId) {
        // Launches MainActivity, clicks the item, then builds the editor from the activity that
        // click started; idling lets the editor fill its content.
        shadowOf(Host.launch(null).get()).clickMenuItem(menuItemId);
        final Intent intent = shadowOf(app).getNextStartedActivity();
        final DialogWhenLargeActivity editor = Robolectric.buildActivity(DialogWhenLargeActivity.class, intent)
                .setup().get();
        Host.idle();
        return editor;
    }

    private void insertChannel() {
        final ContentValues channel = new ContentValues();
        channel.put("channel_id", 7L);
        channel.put("region_id", 1L);
        channel.put("name", "Radio Seven");
        channel.put("stream_uri", "http://127.0.0.1/7");
        app.getContentResolver().insert(SimpleContract.getContentUri(app, RadioChannelsProvider.class,
                RadioChannelsProvider.RadioChannels.class), channel);
    }

    @Test
    public void audioEffectsChoiceIsAppliedToThePlayer() {
        insertChannel();
        // Gives the channel's stream address to Host.streams before the player is started on it.
        Host.streams("http://127.0.0.1/7");
        final ListView presets = (ListView) openFromMenu(R.id.action__audio_effects).getSupportFragmentManager()
                .getFragments().get(0).getView();
        RadioChannelPlayerService.IntentBuilder.newChannelPlayer(app, 7L).start();
        Host.idle();

        assertEquals(HostEqualizer.PRESETS.length, presets.getCount());
        // Picking row 1 stores preset 1 and turns on the equalizer in use with that same preset.
        presets.performItemClick(presets.getChildAt(1), 1, 1);
        assertEquals(1, AppSettings.getAudioEffectsPreset(app));
        assertTrue(HostEqualizer.inUse.getEnabled());
        assertEquals(1, HostEqualizer.inUse.getCurrentPreset());
    }

    @Test
    public void scheduleStartsItsChannelDaily() {
        insertChannel();
        AppSettings.setUserLastPlayedChannelId(app, 7L);

        final DialogWhenLargeActivity editor = openFromMenu(R.id.action__schedules);
        editor.findViewById(R.id.cmd__add_schedule).performClick();
        final TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Saving 06:30 adds a schedule for the last played channel 7, listed as "06:30 Radio
        // Seven", whose alarm repeats every INTERVAL_DAY.
        picker.updateTime(6, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();

        final ListView schedules = editor.findViewById(R.id.list__schedules);
        assertTrue(schedules.getAdapter().getItem(0).toString().startsWith("06:30 Radio Seven"));
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        final ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // Delivers the alarm's saved intent to CommonReceiver by hand, which starts the player
        // service for channel 7.
        new CommonReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        final Intent player = shadowOf(app).getNextStartedService();
        assertEquals(7L, player.getLongExtra(RadioChannelPlayerService.EXTRA_CHANNEL_ID, -1L));

        // Clicking the row removes the schedule and cancels its alarm, found by the same
        // PendingIntent.
        schedules.performItemClick(null, 0, 0);
        assertEquals(0, schedules.getCount());
        assertTrue(alarms.getScheduledAlarms().stream().noneMatch(a -> a.operation.equals(alarm.operation)));
    }
}
