package app.fragments;

import android.content.Context;

import bratania.android.underdogs.NonNull;

/**
 * The channels of a region, or the favourite channels.
 */
public final class RadioChannelsFragment extends BaseFragment {

    private static final String CLASSNAME = RadioChannelsFragment.class.getName();

    public static final String EXTRA_SHOW_FAVORITES_ONLY = CLASSNAME + ".SHOW_FAVORITES_ONLY";

    /** Brings the Channels tab back to its regions. */
    public static void performBackButtonClick(@NonNull final Context context) {
    }
}
