package app.fragments;

/**
 * Mini player below the tabs.
 */
public final class BottomRadioChannelPlayerFragment extends BaseFragment {

    private static final String CLASSNAME = BottomRadioChannelPlayerFragment.class.getName();

    public static final String EXTRA_SHOW_SEARCH_MENU_ITEM = CLASSNAME + ".SHOW_SEARCH_MENU_ITEM";
}
