/*
 * Lets the user add and remove daily play times for the last played channel, keeping the
 * provider's schedules table and each schedule's alarm in step. Adding inserts a row and sets its
 * alarm under the new row id; tapping a row deletes it and cancels that alarm. Both then rebuild
 * the list from the table.
 */
package app.fragments;

import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.R;
import app.activities.DialogWhenLargeActivity;
import app.providers.RadioChannelsProvider;
import app.providers.RadioChannelsProvider.Schedules;
import app.receivers.CommonReceiver;
import app.utils.AppSettings;

import bratania.android.fad7.ActivityWithFragments;
import bratania.android.simpleprovider.SimpleContract;
import bratania.android.underdogs.NonNull;
import bratania.android.wls.ToastsService;

/**
 * Editor of the schedules: times of day at which a channel starts playing.
 */
public final class SchedulesFragment extends BaseFragment {

    /**
     * Row ids of the schedules in list order, rebuilt by showSchedules so that a list position
     * maps to the schedule shown there.
     */
    private final List<Long> scheduleIds = new ArrayList<>();
    private ListView list;

    public static void startActivityAsEditor(@NonNull final Context context) {
        new ActivityWithFragments.IntentBuilder(context, DialogWhenLargeActivity.class)
                .setHomeAsUp()
                .setFragment(SchedulesFragment.class)
                .setTitle(R.string.text__schedules)
                .start();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment__schedules, container, false);
        list = view.findViewById(R.id.list__schedules);
        list.setOnItemClickListener((parent, v, position, id) -> removeSchedule(scheduleIds.get(position)));
        view.findViewById(R.id.cmd__add_schedule).setOnClickListener(v -> {
            // A negative id means no channel has been played yet, so there is nothing to schedule;
            // otherwise the picker opens at 07:00 in 24-hour mode.
            final long channelId = AppSettings.getUserLastPlayedChannelId(getContext());
            if (channelId < 0)
                ToastsService.startToShowLongToast(getContext(), R.string.msg__play_a_channel_first);
            else
                new TimePickerDialog(getContext(), (picker, hour, minute) -> addSchedule(channelId, hour, minute),
                        7, 0, true).show();
        });
        showSchedules();
        return view;
    }

    @NonNull
    private Uri uri(@NonNull final Class<?> table) {
        return SimpleContract.getContentUri(getContext(), RadioChannelsProvider.class, table);
    }

    private void addSchedule(final long channelId, final int hour, final int minute) {
        final ContentValues values = new ContentValues();
        values.put(Schedules.COLUMN_CHANNEL_ID, channelId);
        values.put(Schedules.COLUMN_HOUR, hour);
        values.put(Schedules.COLUMN_MINUTE, minute);
        final Uri row = getContext().getContentResolver().insert(uri(Schedules.class), values);
        // The provider returns the table URI with the new _id appended, e.g. .../schedules/12, so
        // the last segment is the id that also keys the alarm and lets removeSchedule cancel it.
        CommonReceiver.scheduleToPlay(getContext(), Long.parseLong(row.getLastPathSegment()), channelId, hour, minute);
        showSchedules();
    }

    private void removeSchedule(final long scheduleId) {
        getContext().getContentResolver().delete(uri(Schedules.class), "_id=?",
                new String[] { Long.toString(scheduleId) });
        // The alarm is keyed by the schedule id alone, so cancelling needs no channel id.
        CommonReceiver.cancelScheduleToPlay(getContext(), scheduleId);
        showSchedules();
    }

    private void showSchedules() {
        final ContentResolver resolver = getContext().getContentResolver();
        final List<String> items = new ArrayList<>();
        scheduleIds.clear();
        // Sorted by hour then minute, so 07:05 comes before 18:00; each schedule then looks up its
        // channel's name.
        try (Cursor schedules = resolver.query(uri(Schedules.class), null, null, null, "hour, minute")) {
            while (schedules.moveToNext()) {
                String name = "";
                try (Cursor channel = resolver.query(uri(RadioChannelsProvider.RadioChannels.class),
                        new String[] { RadioChannelsProvider.RadioChannels.COLUMN_NAME }, "channel_id=?",
                        new String[] { schedules.getString(schedules.getColumnIndex(Schedules.COLUMN_CHANNEL_ID)) },
                        null)) {
                    // A channel that is no longer in the table leaves the name empty rather than
                    // dropping the schedule.
                    if (channel.moveToFirst())
                        name = channel.getString(0);
                }
                // Ids and labels are added together so both lists keep the same positions.
                scheduleIds.add(schedules.getLong(schedules.getColumnIndex("_id")));
                items.add(getString(R.string.ptext__schedule, schedules.getInt(schedules.getColumnIndex(Schedules.COLUMN_HOUR)),
                        schedules.getInt(schedules.getColumnIndex(Schedules.COLUMN_MINUTE)), name));
            }
        }
        // A fresh adapter replaces the shown rows, as happens after every add or remove.
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
    }
}
