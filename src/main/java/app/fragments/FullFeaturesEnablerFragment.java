package app.fragments;

import android.support.v4.app.Fragment;

/**
 * Page that enables the full features; the app hides it, so it only marks that page.
 */
public final class FullFeaturesEnablerFragment extends Fragment {
}
