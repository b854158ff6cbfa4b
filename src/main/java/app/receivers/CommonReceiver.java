/*
 * Sets and receives two kinds of alarm: a daily wake-up per schedule that starts the player on
 * that schedule's channel, and one inexact daily alarm that starts the all-regions channel
 * updater. Both are PendingIntent broadcasts back to this receiver, told apart by action. Each
 * schedule's alarm is identified by its schedule id used as request code.
 */
package app.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import app.services.RadioChannelPlayerService;
import app.services.RadioChannelsUpdaterService;

import bratania.android.underdogs.NonNull;

/**
 * Receives the app's alarms: the daily channel update and the schedules.
 */
public final class CommonReceiver extends BroadcastReceiver {

    private static final String CLASSNAME = CommonReceiver.class.getName();

    private static final String ACTION_UPDATE_RADIO_CHANNELS = CLASSNAME + ".UPDATE_RADIO_CHANNELS";
    private static final String ACTION_PLAY_SCHEDULE = CLASSNAME + ".PLAY_SCHEDULE";
    private static final String EXTRA_CHANNEL_ID = CLASSNAME + ".CHANNEL_ID";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A schedule alarm that is missing its channel extra passes -1 to the player.
        if (ACTION_UPDATE_RADIO_CHANNELS.equals(intent.getAction()))
            RadioChannelsUpdaterService.IntentBuilder.newAllRegionsUpdater(context).start();
        else if (ACTION_PLAY_SCHEDULE.equals(intent.getAction()))
            RadioChannelPlayerService.IntentBuilder
                    .newChannelPlayer(context, intent.getLongExtra(EXTRA_CHANNEL_ID, -1L)).start();
    }

    @NonNull
    private static PendingIntent makeSchedulePendingIntent(@NonNull final Context context, final long scheduleId,
                                                           final long channelId) {
        // The request code comes from the schedule id, and PendingIntent matching ignores extras,
        // so the same id always yields the same alarm and FLAG_UPDATE_CURRENT refreshes its
        // channel id.
        return PendingIntent.getBroadcast(context, (int) scheduleId,
                new Intent(ACTION_PLAY_SCHEDULE, null, context, CommonReceiver.class)
                        .putExtra(EXTRA_CHANNEL_ID, channelId), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Sets a daily alarm at this time of day that starts playing the channel. */
    public static void scheduleToPlay(@NonNull final Context context, final long scheduleId, final long channelId,
                                      final int hour, final int minute) {
        final Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        // If the time has already passed today, the first alarm moves a day on; e.g. at 08:30, a
        // 07:00 schedule first fires tomorrow at 07:00, then every 24 hours.
        if (time.getTimeInMillis() <= System.currentTimeMillis())
            time.add(Calendar.DAY_OF_MONTH, 1);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
                time.getTimeInMillis(), AlarmManager.INTERVAL_DAY, makeSchedulePendingIntent(context, scheduleId, channelId));
    }

    /** Cancels the alarm of a schedule. */
    public static void cancelScheduleToPlay(@NonNull final Context context, final long scheduleId) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .cancel(makeSchedulePendingIntent(context, scheduleId, -1L));
    }

    /** Sets a daily alarm that starts the channels updater, unless it is set already. */
    public static void scheduleToUpdateRadioChannels(@NonNull final Context context) {
        final Intent intent = new Intent(ACTION_UPDATE_RADIO_CHANNELS, null, context, CommonReceiver.class);
        // FLAG_NO_CREATE returns null unless this PendingIntent already exists, which is what
        // shows that the updater alarm is set.
        if (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null)
            return;
        // The first run is a day from now, then daily; RTC does not wake the device, so a due
        // alarm waits until the device is awake.
        final PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(
                AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, operation);
    }
}
