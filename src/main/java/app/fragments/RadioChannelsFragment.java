package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import app.providers.RadioChannelsProvider;

import bratania.android.gi3.Gi3;
import bratania.android.underdogs.NonNull;
import bratania.android.underdogs.Nullable;

/**
 * The channels of a region, or the favourite channels. A tap plays the channel.
 */
public final class RadioChannelsFragment extends BaseFragment {

    private static final String CLASSNAME = RadioChannelsFragment.class.getName();

    public static final String EXTRA_SHOW_FAVORITES_ONLY = CLASSNAME + ".SHOW_FAVORITES_ONLY";
    /** ID of the region whose channels are shown. */
    static final String EXTRA_REGION_ID = CLASSNAME + ".REGION_ID";
    /** In-app broadcast that brings the Channels tab back to its regions. */
    static final String ACTION_SHOW_REGIONS = CLASSNAME + ".SHOW_REGIONS";

    /** Brings the Channels tab back to its regions. */
    public static void performBackButtonClick(@NonNull final Context context) {
        Gi3.sendBroadcast(context, ACTION_SHOW_REGIONS);
    }

    /** Asks MainActivity to play the channel. */
    static void play(@NonNull final Context context, final long channelId) {
        // The action and extra name are matched as exact strings where they are received, so both
        // must stay as written.
        Gi3.sendBroadcast(context, new Intent("a9c2069d-fb12-404c-881f-0242d8f5f4df.PLAY_RADIO_CHANNEL")
                .putExtra("a9c2069d-fb12-404c-881f-0242d8f5f4df.ID", channelId));
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be set. Without EXTRA_SHOW_FAVORITES_ONLY the region of
        // EXTRA_REGION_ID is shown; getLong reads 0 when that extra is absent.
        if (getArguments().getBoolean(EXTRA_SHOW_FAVORITES_ONLY))
            showList(RadioChannelsProvider.RadioChannels.class, "favorite=?", "1");
        else
            showList(RadioChannelsProvider.RadioChannels.class, "region_id=?",
                    Long.toString(getArguments().getLong(EXTRA_REGION_ID)));
    }

    @Override
    protected void onListItemClick(@NonNull final Cursor row) {
        // Plays by channel_id, the server's ID, not by the row's _id.
        play(getContext(), row.getLong(row.getColumnIndex(RadioChannelsProvider.RadioChannels.COLUMN_CHANNEL_ID)));
    }
}
