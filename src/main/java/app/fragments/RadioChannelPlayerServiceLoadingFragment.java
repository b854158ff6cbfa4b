package app.fragments;

import bratania.android.fad7.Fad7;
import bratania.android.underdogs.NonNull;

/**
 * Loading dialog shown while the player loads.
 */
public final class RadioChannelPlayerServiceLoadingFragment extends Fad7 {

    @NonNull
    public static RadioChannelPlayerServiceLoadingFragment newInstance() {
        return new RadioChannelPlayerServiceLoadingFragment();
    }
}
