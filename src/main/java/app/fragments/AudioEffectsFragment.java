package app.fragments;

import android.content.Context;

import bratania.android.underdogs.NonNull;

/**
 * Equaliser of the player's audio.
 */
public final class AudioEffectsFragment extends BaseFragment {

    public static void startActivity(@NonNull final Context context) {
    }
}
