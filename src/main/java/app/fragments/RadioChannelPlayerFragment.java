/*
 * Shows one channel or podcast episode chosen by the arguments and follows the player service,
 * switching to whatever it reports playing. Channel mode reads the name, logo and favourite flag
 * from the channels table; episode mode sets the channel argument to -1 and shows the title from
 * the player state. The button pauses, replays the saved episode or plays the shown channel, and
 * the checkbox writes the favourite flag back to the table.
 */
package app.fragments;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import app.R;
import app.providers.RadioChannelsProvider;
import app.services.RadioChannelPlayerService;

import bratania.android.simpleprovider.SimpleContract;
import bratania.android.underdogs.NonNull;
import bratania.android.underdogs.Nullable;
import bratania.android.wls.WakeLockService;

/**
 * Player tab: logo, name, play/pause and favourite toggle of a channel, or title and play/pause of a podcast episode.
 */
public final class RadioChannelPlayerFragment extends BaseFragment {

    private static final String CLASSNAME = RadioChannelPlayerFragment.class.getName();

    public static final String EXTRA_CHANNEL_ID = CLASSNAME + ".CHANNEL_ID";

    private SimpleDraweeView logo;
    private TextView name;
    private TextView playPause;
    private CompoundButton favorite;
    private boolean playing;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        watchPlayer();
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.fragment__radio_channel_player, container, false);
        logo = result.findViewById(R.id.image__logo);
        name = result.findViewById(R.id.text__name);
        playPause = result.findViewById(R.id.button__play_pause);
        favorite = result.findViewById(R.id.checkbox__favorite);
        // Fills the views from the channel ID in the arguments; with no ID it is -1, no row
        // matches and both buttons stay disabled.
        showChannel();

        // The same order as the mini player: pause if playing, else the saved episode, else the
        // shown channel through RadioChannelsFragment.play.
        playPause.setOnClickListener(v -> {
            final long episodeId = getArguments().getLong(RadioChannelPlayerService.EXTRA_EPISODE_ID, -1L);
            if (playing)
                RadioChannelPlayerService.IntentBuilder.newPauser(getContext()).start();
            else if (episodeId != -1L)
                RadioChannelPlayerService.IntentBuilder.newEpisodePlayer(getContext(), episodeId).start();
            else
                RadioChannelsFragment.play(getContext(), getChannelId());
        });
        favorite.setOnClickListener(v -> {
            final ContentValues values = new ContentValues();
            // CompoundButton toggles before it calls the click listener, so isChecked is already
            // the new state: checked writes 1, unchecked 0.
            values.put("favorite", favorite.isChecked() ? 1 : 0);
            getContext().getContentResolver().update(getChannelsUri(), values, "channel_id=?",
                    new String[] { Long.toString(getChannelId()) });
        });
        return result;
    }

    @Override
    protected void onPlayerStateChanged(final int state, @NonNull final Bundle playerState) {
        // The tab follows the channel or podcast episode that plays.
        final long playingId = playerState.getLong(RadioChannelPlayerService.EXTRA_CHANNEL_ID);
        final long episodeId = playerState.getLong(RadioChannelPlayerService.EXTRA_EPISODE_ID);
        // Episode branch: the arguments switch to episode mode and the favourite toggle is
        // disabled, since there is no channel row to mark.
        if (state == WakeLockService.STATE_WORKING && episodeId != -1L) {
            getArguments().putLong(EXTRA_CHANNEL_ID, -1L);
            getArguments().putLong(RadioChannelPlayerService.EXTRA_EPISODE_ID, episodeId);
            logo.setImageURI((String) null);
            name.setText(playerState.getString(RadioChannelPlayerService.EXTRA_TITLE));
            playPause.setEnabled(true);
            favorite.setEnabled(false);
        } else if (state == WakeLockService.STATE_WORKING && playingId != -1L && playingId != getChannelId()) {
            getArguments().remove(RadioChannelPlayerService.EXTRA_EPISODE_ID);
            getArguments().putLong(EXTRA_CHANNEL_ID, playingId);
            showChannel();
        }
        // Trace: shown channel 5 with the player working on 5 gives the pause label; working on 8
        // first switches to 8 above, so it also reads pause. After the episode branch the shown ID
        // is -1, so pause shows only if the player reports channel -1.
        playing = state == WakeLockService.STATE_WORKING && playingId == getChannelId();
        playPause.setText(playing ? R.string.text__pause : R.string.text__play);
    }

    private void showChannel() {
        final Cursor cursor = getContext().getContentResolver().query(getChannelsUri(), null, "channel_id=?",
                new String[] { Long.toString(getChannelId()) }, null);
        try {
            final boolean found = cursor.moveToFirst();
            // When no row matches, the old name, logo and checkbox stay, but both buttons are
            // disabled.
            if (found) {
                name.setText(cursor.getString(cursor.getColumnIndex("name")));
                logo.setImageURI(cursor.getString(cursor.getColumnIndex("logo_uri")));
                favorite.setChecked(cursor.getInt(cursor.getColumnIndex("favorite")) != 0);
            }
            playPause.setEnabled(found);
            favorite.setEnabled(found);
        } finally {
            cursor.close();
        }
    }

    @NonNull
    private Uri getChannelsUri() {
        return SimpleContract.getContentUri(getContext(), RadioChannelsProvider.class,
                RadioChannelsProvider.RadioChannels.class);
    }

    private long getChannelId() {
        // -1 marks no channel, as in episode mode.
        return getArguments().getLong(EXTRA_CHANNEL_ID, -1L);
    }
}
