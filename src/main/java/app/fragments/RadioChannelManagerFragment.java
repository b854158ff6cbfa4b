package app.fragments;

import android.os.Message;

import bratania.android.underdogs.NonNull;

/**
 * Channels tab: the regions of the chosen country, then the channels of a region.
 */
public final class RadioChannelManagerFragment extends BaseFragment {

    private static final String CLASSNAME = RadioChannelManagerFragment.class.getName();

    /** Name of the region that was clicked, in the data of the region-clicked message. */
    public static final String EXTRA_RADIO_REGION_NAME = CLASSNAME + ".RADIO_REGION_NAME";

    @NonNull
    public RadioChannelManagerFragment setOnRadioRegionClickedListener(@NonNull final Message msg) {
        return this;
    }
}
