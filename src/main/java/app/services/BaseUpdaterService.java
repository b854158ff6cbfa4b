package app.services;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.App;
import app.providers.RadioChannelsProvider;
import app.utils.AppSettings;

import bratania.android.go.Go;
import bratania.android.simpleprovider.SimpleContract;
import bratania.android.underdogs.NonNull;
import bratania.android.underdogs.Nullable;
import bratania.android.wls.WakeLockService;

/**
 * Base of the updaters: updates the saved country's data from the web service on one background thread, one start
 * after another, in state -2 while updates are queued or running, then -1.
 */
abstract class BaseUpdaterService extends WakeLockService {

    private final Go go = App.newGo("BaseUpdaterService");
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Number of updates queued or running; read and changed only while holding worker's lock.
     */
    private int queued;

    /** Fetches and stores this country's data. */
    protected abstract void update(@NonNull String countryCode) throws IOException, JSONException;

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        startUpdate(startId);
        // Not sticky: when the process is killed, queued updates are not restarted.
        return START_NOT_STICKY;
    }

    /** Queues the update of the saved country (none without one), then stops this start. */
    protected void startUpdate(final int startId) {
        final String countryCode = AppSettings.getWebServiceCountryCode(this);
        // Without a saved country nothing is queued, and this start stops at once.
        if (countryCode == null) {
            stopSelf(startId);
            return;
        }
        synchronized (worker) {
            // Only the first queued update switches to working, and only the last one finished
            // switches back to idle. Two overlapping starts give working once and idle once.
            if (queued++ == 0)
                setState(STATE_WORKING);
        }
        worker.execute(() -> {
            // Any failure is caught, so queued still drops and this start still stops. Rows that
            // store changed before the failure stay changed.
            try {
                update(countryCode);
            } catch (final Exception e) {
                go.e(e);
            }
            synchronized (worker) {
                if (--queued == 0)
                    setState(STATE_IDLE);
            }
            // stopSelf(startId) ends the service only once the latest start has stopped.
            stopSelf(startId);
        });
    }

    @Override
    public void onDestroy() {
        // Updates already queued still run after shutdown; only new ones are refused.
        worker.shutdown();
        super.onDestroy();
    }

    /**
     * Upserts the served rows by their id column, so columns the server doesn't serve (favorite) keep their values,
     * then deletes the rows of the scope that are no longer served.
     *
     * @param scope         selection of the country's rows, with one argument: the country code.
     * @param countryColumn the column that takes the country code, if the table has one.
     */
    protected void store(@NonNull final Class<?> table, @NonNull final String idColumn, @NonNull final JSONArray rows,
                         @NonNull final String scope, @NonNull final String countryCode,
                         @Nullable final String countryColumn) throws JSONException {
        final ContentResolver resolver = getContentResolver();
        final Uri uri = SimpleContract.getContentUri(this, RadioChannelsProvider.class, table);
        final List<String> args = new ArrayList<>();
        args.add(countryCode);
        final StringBuilder marks = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            final JSONObject row = rows.getJSONObject(i);
            final ContentValues values = new ContentValues();
            for (final Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                final String key = keys.next();
                // Every served value is stored as its string form, or as null.
                values.put(key, row.isNull(key) ? null : row.getString(key));
            }
            if (countryColumn != null)
                values.put(countryColumn, countryCode);
            final String[] id = { row.getString(idColumn) };
            // Updates first, so the row keeps its _id and the columns the server doesn't serve. It
            // inserts only when no row has this ID.
            if (resolver.update(uri, values, idColumn + " = ?", id) == 0)
                resolver.insert(uri, values);
            // One ? per served row. args hold the country code first, for scope's one argument,
            // then the IDs in the same order.
            marks.append(i == 0 ? "?" : ", ?");
            args.add(id[0]);
        }
        // With no served rows the list is "NOT IN ()", which SQLite accepts and which holds for
        // every row, so every row of the scope is deleted.
        resolver.delete(uri, "(" + scope + ") AND " + idColumn + " NOT IN (" + marks + ")",
                args.toArray(new String[0]));
    }
}
