package app.fragments;

import android.content.Context;

import bratania.android.underdogs.NonNull;

/**
 * Editor of the schedules.
 */
public final class SchedulesFragment extends BaseFragment {

    public static void startActivityAsEditor(@NonNull final Context context) {
    }
}
