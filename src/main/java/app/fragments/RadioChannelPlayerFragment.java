package app.fragments;

/**
 * Player tab.
 */
public final class RadioChannelPlayerFragment extends BaseFragment {

    private static final String CLASSNAME = RadioChannelPlayerFragment.class.getName();

    public static final String EXTRA_CHANNEL_ID = CLASSNAME + ".CHANNEL_ID";
}
