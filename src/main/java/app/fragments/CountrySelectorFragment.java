package app.fragments;

/**
 * List of countries.
 */
public final class CountrySelectorFragment extends BaseFragment {
}
