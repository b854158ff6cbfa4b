package app.fragments;

import bratania.android.fad7.Fad7;

/**
 * Base of the app's fragments.
 */
public class BaseFragment extends Fad7 {

    private static final String CLASSNAME = BaseFragment.class.getName();

    /** Index of the tab that shows this fragment. */
    public static final String EXTRA_INDEX = CLASSNAME + ".INDEX";
}
