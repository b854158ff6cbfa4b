/*
 * Runs the channels tab as a container of child fragments: a RegionsFragment at the bottom of the
 * child stack and, for an opened region, a RadioChannelsFragment pushed over it. Opening a region
 * saves its ID, so the next creation reopens it, and sends a copy of the Message set by
 * setOnRadioRegionClickedListener with the region name added. The in-app broadcast for
 * RadioChannelsFragment.ACTION_SHOW_REGIONS clears the child back stack, going back to the
 * regions.
 */
package app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.R;
import app.providers.RadioChannelsProvider;
import app.utils.AppSettings;

import bratania.android.gi3.Gi3;
import bratania.android.simpleprovider.SimpleContract;
import bratania.android.underdogs.NonNull;
import bratania.android.underdogs.Nullable;

/**
 * Channels tab: the regions of the chosen country, then, on the child back stack, the channels of a region.
 */
public final class RadioChannelManagerFragment extends BaseFragment {

    private static final String CLASSNAME = RadioChannelManagerFragment.class.getName();

    /** Name of the region that was clicked, in the data of the region-clicked message. */
    public static final String EXTRA_RADIO_REGION_NAME = CLASSNAME + ".RADIO_REGION_NAME";
    /**
     * Holds the Message template in the arguments; openRegion needs it set before any region
     * opens.
     */
    private static final String EXTRA_ON_RADIO_REGION_CLICKED = CLASSNAME + ".ON_RADIO_REGION_CLICKED";

    /** The regions of the chosen country. */
    public static final class RegionsFragment extends BaseFragment {

        /**
         * Fires on any preference change, and showRegions skips reloading while the country code
         * is unchanged. It is kept in a field because SharedPreferences holds its listeners only
         * weakly.
         */
        private final SharedPreferences.OnSharedPreferenceChangeListener countryListener =
                (prefs, key) -> showRegions();
        /**
         * Starts as null, so the first showRegions always loads the list.
         */
        private String shownCountryCode;

        @Override
        public void onCreate(@Nullable final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // This has to run before onCreateView, since BaseFragment builds the list view only
            // once the adapter exists.
            showRegions();
            // The country may be chosen while this list shows (on the first start).
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .registerOnSharedPreferenceChangeListener(countryListener);
        }

        @Override
        public void onDestroy() {
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .unregisterOnSharedPreferenceChangeListener(countryListener);
            super.onDestroy();
        }

        private void showRegions() {
            final String countryCode = AppSettings.getWebServiceCountryCode(getContext());
            // A missing code becomes an empty string, so the comparison and the selection argument
            // always get a non-null value.
            final String arg = countryCode == null ? "" : countryCode;
            if (arg.equals(shownCountryCode))
                return;
            shownCountryCode = arg;
            showList(RadioChannelsProvider.RadioRegions.class, "country_code=?", arg);
        }

        /**
         * Requires the parent to be a RadioChannelManagerFragment; the row's region ID and name go
         * to its openRegion.
         */
        @Override
        protected void onListItemClick(@NonNull final Cursor row) {
            ((RadioChannelManagerFragment) getParentFragment()).openRegion(
                    row.getLong(row.getColumnIndex(RadioChannelsProvider.RadioRegions.COLUMN_REGION_ID)),
                    row.getString(row.getColumnIndex(RadioChannelsProvider.RadioRegions.COLUMN_NAME)));
        }
    }

    private final BroadcastReceiver showRegionsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Pops every entry; RegionsFragment was added without a back stack entry, so it is
            // what stays.
            getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    };

    @NonNull
    public RadioChannelManagerFragment setOnRadioRegionClickedListener(@NonNull final Message msg) {
        getArguments().putParcelable(EXTRA_ON_RADIO_REGION_CLICKED, msg);
        return this;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gi3.registerReceiver(getContext(), showRegionsReceiver, Gi3.newIntentFilter(null,
                RadioChannelsFragment.ACTION_SHOW_REGIONS));
        // On restore the child manager brings back its own fragments, so adding them again would
        // duplicate them.
        if (savedInstanceState != null)
            return;

        getChildFragmentManager().beginTransaction()
                .add(R.id.fragment__radio_channel_manager__content, new RegionsFragment()).commit();
        // Reopens the last region while it exists.
        final long regionId = AppSettings.getUserLastWorkingRadioRegionId(getContext());
        // Trace: a saved region ID 7 with a matching row opens region 7 over the regions; with no
        // row, only the regions show.
        final Cursor cursor = getContext().getContentResolver().query(
                SimpleContract.getContentUri(getContext(), RadioChannelsProvider.class,
                        RadioChannelsProvider.RadioRegions.class),
                new String[] { RadioChannelsProvider.RadioRegions.COLUMN_NAME },
                RadioChannelsProvider.RadioRegions.COLUMN_REGION_ID + "=?", new String[] { Long.toString(regionId) },
                null);
        try {
            if (cursor.moveToFirst())
                openRegion(regionId, cursor.getString(0));
        } finally {
            cursor.close();
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final FrameLayout result = new FrameLayout(getContext());
        // The ID must match the container used by every child transaction.
        result.setId(R.id.fragment__radio_channel_manager__content);
        return result;
    }

    @Override
    public void onDestroy() {
        Gi3.unregisterReceiver(getContext(), showRegionsReceiver);
        super.onDestroy();
    }

    /** Shows the channels of the region, saves it as the last working region and tells the listener. */
    private void openRegion(final long regionId, @NonNull final String name) {
        AppSettings.setUserLastWorkingRadioRegionId(getContext(), regionId);
        final RadioChannelsFragment fragment = new RadioChannelsFragment();
        fragment.getArguments().putLong(RadioChannelsFragment.EXTRA_REGION_ID, regionId);
        // Added to the back stack, so Back or the show-regions broadcast returns to the regions.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment__radio_channel_manager__content, fragment).addToBackStack(null).commit();

        // Message.obtain copies the template each time, so the name goes into the copy's data and
        // the stored template stays unchanged for the next click.
        final Message msg = Message.obtain((Message) getArguments().getParcelable(EXTRA_ON_RADIO_REGION_CLICKED));
        msg.getData().putCharSequence(EXTRA_RADIO_REGION_NAME, name);
        sendMessage(msg);
    }
}
