/*
 * Shows a dialog with the given text, under one fixed tag in the given fragment manager.
 */
package app.fragments;

import android.support.v4.app.FragmentManager;

import bratania.android.fad7.Fad7;
import bratania.android.underdogs.NonNull;

/**
 * Loading dialog shown while a service works.
 */
public final class LoadingFragment extends Fad7 {

    public static void showAsDialog(@NonNull final FragmentManager fragmentManager, @NonNull final CharSequence text,
                                    @NonNull final Class<?> serviceClass) {
        final LoadingFragment f = new LoadingFragment();
        f.setMessage(text);
        // The fixed tag lets the same manager find this dialog again by tag.
        f.show(fragmentManager, "1fdfbaad-266e-4216-811d-b6963fb4c919");
    }
}
