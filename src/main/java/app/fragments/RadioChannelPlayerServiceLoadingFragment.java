package app.fragments;

import android.os.Bundle;

import app.R;

import bratania.android.underdogs.NonNull;
import bratania.android.underdogs.Nullable;

/**
 * Loading dialog shown while the player loads. When it has loaded (or failed) it sends
 * {@link #MSG__LOADING_DONE} and closes.
 */
public final class RadioChannelPlayerServiceLoadingFragment extends BaseFragment {

    /**
     * False until the first onPlayerStateChanged call, which only reports the state the player
     * already had. It is set after the check, so that first call never closes the dialog.
     */
    private boolean watching;

    @NonNull
    public static RadioChannelPlayerServiceLoadingFragment newInstance() {
        final RadioChannelPlayerServiceLoadingFragment result = new RadioChannelPlayerServiceLoadingFragment();
        result.setMessage(R.string.text__loading);
        return result;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        watchPlayer();
    }

    @Override
    protected void onPlayerStateChanged(final int state, @NonNull final Bundle playerState) {
        // The first call tells the state the player had; the next one comes when it has loaded or failed.
        if (watching) {
            sendMessage(MSG__LOADING_DONE);
            // Dismisses allowing state loss, since the player's change can arrive after the host
            // has saved its state.
            dismissAllowingStateLoss();
        }
        watching = true;
    }
}
