package app.fragments;

import android.support.v4.app.Fragment;

/**
 * Banner ad.
 */
public final class AdsFragment extends Fragment {
}
