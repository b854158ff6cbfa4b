/*
 * Plays a channel stream or a podcast episode from the provider's URIs as a foreground service,
 * and publishes what plays through its state bundle. A start with a channel or episode id looks up
 * the title and URI, tears down any current playback, then prepares a new MediaPlayer
 * asynchronously. onPrepared starts it and sets the working state, while errors, completion and
 * the pause action return to idle. The equaliser follows the audio-effects preference through a
 * shared-preferences listener registered for the service's lifetime.
 */
package app.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;

import app.App;
import app.R;
import app.activities.MainActivity;
import app.providers.RadioChannelsProvider;
import app.utils.AppSettings;

import bratania.android.go.Go;
import bratania.android.simpleprovider.SimpleContract;
import bratania.android.underdogs.NonNull;
import bratania.android.wls.WakeLockService;

/**
 * Plays radio channels and podcast episodes, in the foreground. Its state is -2 while it plays, -1 otherwise.
 */
public final class RadioChannelPlayerService extends WakeLockService implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String CLASSNAME = RadioChannelPlayerService.class.getName();

    /** In the PLAYER_STATE bundle: ID of the channel that plays, or -1. */
    public static final String EXTRA_CHANNEL_ID = CLASSNAME + ".CHANNEL_ID";
    /** In the PLAYER_STATE bundle: ID of the podcast episode that plays, or -1. */
    public static final String EXTRA_EPISODE_ID = CLASSNAME + ".EPISODE_ID";
    /** In the PLAYER_STATE bundle: title of what plays or played last. */
    public static final String EXTRA_TITLE = CLASSNAME + ".TITLE";

    private final Go go = App.newGo("RadioChannelPlayerService");
    private MediaPlayer player;
    private Equalizer equalizer;
    /**
     * Each is -1 when nothing of that kind plays; at most one of the two is set, since stop clears
     * both before play sets one.
     */
    private long channelId = -1L;
    private long episodeId = -1L;
    /**
     * Kept by stop, so it still names what played last after playback ends.
     */
    private String title;

    /** Builds the Intent of this service. */
    public static final class IntentBuilder {

        private final Context context;
        private final Intent intent;

        private IntentBuilder(@NonNull final Context context, @NonNull final String action) {
            this.context = context;
            this.intent = new Intent(action, null, context, RadioChannelPlayerService.class);
        }

        @NonNull
        public static IntentBuilder newChannelPlayer(@NonNull final Context context, final long channelId) {
            final IntentBuilder result = new IntentBuilder(context, CLASSNAME + ".PLAY_CHANNEL");
            result.intent.putExtra(EXTRA_CHANNEL_ID, channelId);
            return result;
        }

        @NonNull
        public static IntentBuilder newEpisodePlayer(@NonNull final Context context, final long episodeId) {
            final IntentBuilder result = new IntentBuilder(context, CLASSNAME + ".PLAY_EPISODE");
            result.intent.putExtra(EXTRA_EPISODE_ID, episodeId);
            return result;
        }

        @NonNull
        public static IntentBuilder newPauser(@NonNull final Context context) {
            return new IntentBuilder(context, CLASSNAME + ".PAUSE");
        }

        public void start() {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        stop();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if ((CLASSNAME + ".PAUSE").equals(intent.getAction())) {
            stop();
            setState(STATE_IDLE);
        } else {
            play(intent);
        }
        return START_NOT_STICKY;
    }

    /** Its one value is "PLAYER_STATE": what plays, and the title of what plays or played last. */
    @Override
    protected Bundle getBundleValue(@NonNull final String key) {
        // The key is not checked; every request gets the same snapshot of the three fields.
        final Bundle result = new Bundle();
        result.putLong(EXTRA_CHANNEL_ID, channelId);
        result.putLong(EXTRA_EPISODE_ID, episodeId);
        result.putString(EXTRA_TITLE, title);
        return result;
    }

    private void play(@NonNull final Intent intent) {
        // An intent with a channel extra plays a channel, any other intent an episode; e.g.
        // newEpisodePlayer(ctx, 7) selects the podcast_episodes row where episode_id=7, reading
        // title and audio_uri.
        final boolean channel = intent.hasExtra(EXTRA_CHANNEL_ID);
        final long id = intent.getLongExtra(channel ? EXTRA_CHANNEL_ID : EXTRA_EPISODE_ID, -1L);
        final Cursor cursor = getContentResolver().query(SimpleContract.getContentUri(this,
                RadioChannelsProvider.class,
                channel ? RadioChannelsProvider.RadioChannels.class : RadioChannelsProvider.PodcastEpisodes.class),
                channel ? new String[] { "name", "stream_uri" } : new String[] { "title", "audio_uri" },
                (channel ? "channel_id" : "episode_id") + "=?", new String[] { Long.toString(id) }, null);
        final String uri;
        try {
            // When the id has no row, playback in progress and the title are left as they were.
            if (!cursor.moveToFirst())
                return;
            title = cursor.getString(0);
            uri = cursor.getString(1);
        } finally {
            cursor.close();
        }

        // Tearing down the old player also resets both ids, so they must be set after this call.
        stop();
        AppSettings.incrementUserChannelPlayedCount(this);
        if (channel) {
            channelId = id;
            AppSettings.setUserLastPlayedChannelId(this, id);
        } else {
            episodeId = id;
        }
        // The foreground notification starts before preparing, with the title already read, so it
        // shows what is loading.
        startForeground();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        player.setOnCompletionListener(mp -> {
            stop();
            setState(STATE_IDLE);
        });
        try {
            player.setDataSource(uri);
            // Returns at once; onPrepared or onError follows through the player's callbacks, and
            // the state stays unchanged until then.
            player.prepareAsync();
        } catch (final IOException e) {
            go.e(e);
            fail();
        }
    }

    private void startForeground() {
        // Android 8.0 and later need a notification channel before the notification can be posted;
        // creating it again with the same id does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CLASSNAME, getString(R.string.text__player),
                            NotificationManager.IMPORTANCE_LOW));
        startForeground(1, new NotificationCompat.Builder(this, CLASSNAME)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentIntent(MainActivity.makeRestartTaskPendingIntent(this))
                .build());
    }

    /** Stops and forgets what plays. */
    private void stop() {
        if (player != null)
            player.release();
        if (equalizer != null)
            equalizer.release();
        player = null;
        equalizer = null;
        channelId = -1L;
        episodeId = -1L;
        stopForeground(true);
    }

    private void fail() {
        stop();
        setState(STATE_IDLE);
        // The title read in play names the failed item in the report.
        MainActivity.reportRadioChannelDown(this, title);
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        mp.start();
        // Applies the saved preset to the new session; STATE_WORKING is set only now, so a change
        // to that state means playback has started.
        applyAudioEffects();
        setState(STATE_WORKING);
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        go.e("Error " + what + "/" + extra + " playing " + title);
        fail();
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
        // Any preference change, not just the preset, reapplies the effects; applyAudioEffects
        // returns early when nothing plays.
        applyAudioEffects();
    }

    /** Applies the chosen equaliser preset to what plays; -1 switches the equaliser off. */
    private void applyAudioEffects() {
        final int preset = AppSettings.getAudioEffectsPreset(this);
        // Nothing to do without a player, or when the equaliser is off and none exists yet; e.g.
        // preset -1 before any preset was chosen skips creating one.
        if (player == null || (equalizer == null && preset < 0))
            return;
        try {
            // Priority 0 on the player's audio session; created lazily and released by stop
            // together with the player.
            if (equalizer == null)
                equalizer = new Equalizer(0, player.getAudioSessionId());
            if (preset >= 0)
                equalizer.usePreset((short) preset);
            // Preset 3 selects that preset and enables the equaliser; -1 keeps the last preset but
            // disables the equaliser.
            equalizer.setEnabled(preset >= 0);
        } catch (final RuntimeException e) {
            // Equalizer calls throw RuntimeException subclasses when the effect is unavailable;
            // playback goes on without it.
            go.e(e);
        }
    }
}
