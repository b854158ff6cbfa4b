/*
 * Shows the title the player reports and a play/pause button, following the player service through
 * watchPlayer. While the player works, its state bundle is copied into the fragment's arguments,
 * and the button uses those IDs to start the last episode or channel again. An optional search
 * item sends the shown title to a web search.
 */
package app.fragments;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.App;
import app.R;
import app.services.RadioChannelPlayerService;

import bratania.android.go.Go;
import bratania.android.underdogs.NonNull;
import bratania.android.underdogs.Nullable;
import bratania.android.wls.WakeLockService;

/**
 * Mini player below the tabs: name and play/pause of what plays, and a search for it.
 */
public final class BottomRadioChannelPlayerFragment extends BaseFragment {

    private static final String CLASSNAME = BottomRadioChannelPlayerFragment.class.getName();

    /**
     * Boolean argument; when it is absent or false there is no options menu and so no search item.
     */
    public static final String EXTRA_SHOW_SEARCH_MENU_ITEM = CLASSNAME + ".SHOW_SEARCH_MENU_ITEM";

    private final Go go = App.newGo("BottomRadioChannelPlayerFragment");
    private TextView name;
    private TextView playPause;
    private boolean playing;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(getArguments().getBoolean(EXTRA_SHOW_SEARCH_MENU_ITEM));
        watchPlayer();
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.fragment__bottom_radio_channel_player, container, false);
        name = result.findViewById(R.id.text__name);
        playPause = result.findViewById(R.id.button__play_pause);
        // Trace: while playing, a tap pauses; when stopped with episode ID 42 saved, episode 42
        // plays; with no episode ID, the saved channel plays, or channel -1 when none was saved.
        playPause.setOnClickListener(v -> {
            // The arguments keep the IDs of what played last.
            final long episodeId = getArguments().getLong(RadioChannelPlayerService.EXTRA_EPISODE_ID, -1L);
            if (playing)
                RadioChannelPlayerService.IntentBuilder.newPauser(getContext()).start();
            else if (episodeId != -1L)
                RadioChannelPlayerService.IntentBuilder.newEpisodePlayer(getContext(), episodeId).start();
            else
                RadioChannelPlayerService.IntentBuilder.newChannelPlayer(getContext(),
                        getArguments().getLong(RadioChannelPlayerService.EXTRA_CHANNEL_ID, -1L)).start();
        });
        return result;
    }

    @Override
    protected void onPlayerStateChanged(final int state, @NonNull final Bundle playerState) {
        // Only a working player's state is kept, so a pause or stop leaves the last IDs in the
        // arguments for the next tap to resume.
        playing = state == WakeLockService.STATE_WORKING;
        if (playing)
            getArguments().putAll(playerState);
        // The title comes from each new state, playing or not.
        name.setText(playerState.getString(RadioChannelPlayerService.EXTRA_TITLE));
        playPause.setText(playing ? R.string.text__pause : R.string.text__play);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        menu.add(Menu.NONE, R.id.action__search, Menu.NONE, R.string.text__search);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Other items return false so the host can handle them.
        if (item.getItemId() != R.id.action__search)
            return false;
        try {
            // With no app for web searches the error is only logged, and the item still counts as
            // handled.
            startActivity(new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, name.getText().toString()));
        } catch (final ActivityNotFoundException e) {
            go.e(e);
        }
        return true;
    }
}
