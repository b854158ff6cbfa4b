package app.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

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
        if (ACTION_UPDATE_RADIO_CHANNELS.equals(intent.getAction()))
            RadioChannelsUpdaterService.IntentBuilder.newAllRegionsUpdater(context).start();
        else if (ACTION_PLAY_SCHEDULE.equals(intent.getAction()))
            RadioChannelPlayerService.IntentBuilder
                    .newChannelPlayer(context, intent.getLongExtra(EXTRA_CHANNEL_ID, -1L)).start();
    }

    /** Sets a daily alarm that starts the channels updater. */
    public static void scheduleToUpdateRadioChannels(@NonNull final Context context) {
        final PendingIntent operation = PendingIntent.getBroadcast(context, 0,
                new Intent(ACTION_UPDATE_RADIO_CHANNELS, null, context, CommonReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(
                AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, operation);
    }
}
