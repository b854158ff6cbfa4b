/*
 * Serves four SQLite tables through a ContentProvider, taking the table name from the first URI
 * path segment and passing selection, arguments and sort order straight to SQLite. Each write
 * notifies observers of the URI it was given, and each query cursor watches that same URI, so open
 * lists reload after inserts, updates and deletes. The nested classes hold the table and column
 * names that callers use to build selections and values.
 */
package app.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import bratania.android.underdogs.NonNull;
import bratania.android.underdogs.Nullable;

/**
 * The app's data: radio regions, radio channels, podcast episodes and schedules, one table each,
 * at content://&lt;authority&gt;/&lt;table name&gt;.
 */
public final class RadioChannelsProvider extends ContentProvider {

    /** Radio regions of a country. */
    public static final class RadioRegions {
        public static final String TABLE_NAME = "radio_regions";
        public static final String COLUMN_REGION_ID = "region_id";
        public static final String COLUMN_COUNTRY_CODE = "country_code";
        public static final String COLUMN_NAME = "name";
    }

    /** Radio channels of a region. */
    public static final class RadioChannels {
        public static final String TABLE_NAME = "radio_channels";
        public static final String COLUMN_CHANNEL_ID = "channel_id";
        public static final String COLUMN_REGION_ID = "region_id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_STREAM_URI = "stream_uri";
        public static final String COLUMN_LOGO_URI = "logo_uri";
        public static final String COLUMN_FAVORITE = "favorite";
    }

    /** Podcast episodes of a country. */
    public static final class PodcastEpisodes {
        public static final String TABLE_NAME = "podcast_episodes";
        public static final String COLUMN_EPISODE_ID = "episode_id";
        public static final String COLUMN_COUNTRY_CODE = "country_code";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_AUDIO_URI = "audio_uri";
    }

    /** Times of day at which a channel starts playing. */
    public static final class Schedules {
        public static final String TABLE_NAME = "schedules";
        public static final String COLUMN_CHANNEL_ID = "channel_id";
        public static final String COLUMN_HOUR = "hour";
        public static final String COLUMN_MINUTE = "minute";
    }

    private static final class DbHelper extends SQLiteOpenHelper {

        DbHelper(final Context context) {
            // Database file name and schema version 1; SQLiteOpenHelper opens the file lazily on
            // the first getReadableDatabase or getWritableDatabase call.
            super(context, "radio_channels.sqlite", null, 1);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            // Runs once, when the file is first created. The UNIQUE id columns let the updaters
            // match served rows by id; schedules has no such constraint, so one channel can have
            // several play times.
            db.execSQL("CREATE TABLE radio_regions (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " region_id INTEGER NOT NULL UNIQUE, country_code TEXT NOT NULL, name TEXT NOT NULL)");
            // favorite defaults to 0, so channels inserted from the web service start unmarked,
            // and the favourites list selects favorite=1.
            db.execSQL("CREATE TABLE radio_channels (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " channel_id INTEGER NOT NULL UNIQUE, region_id INTEGER NOT NULL, name TEXT NOT NULL,"
                    + " stream_uri TEXT NOT NULL, logo_uri TEXT, favorite INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE podcast_episodes (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " episode_id INTEGER NOT NULL UNIQUE, country_code TEXT NOT NULL, title TEXT NOT NULL,"
                    + " audio_uri TEXT NOT NULL)");
            db.execSQL("CREATE TABLE schedules (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " channel_id INTEGER NOT NULL, hour INTEGER NOT NULL, minute INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        }
    }

    private DbHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Only builds the helper; no database work happens until a query or write.
        dbHelper = new DbHelper(getContext());
        return true;
    }

    @NonNull
    private static String table(@NonNull final Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private void notifyChange(@NonNull final Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Nullable
    @Override
    public Cursor query(@NonNull final Uri uri, @Nullable final String[] projection, @Nullable final String selection,
                        @Nullable final String[] selectionArgs, @Nullable final String sortOrder) {
        final Cursor result = dbHelper.getReadableDatabase()
                .query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // Lets the cursor be told of notifyChange calls on this URI, which the write methods below
        // make.
        result.setNotificationUri(getContext().getContentResolver(), uri);
        return result;
    }

    @Nullable
    @Override
    public String getType(@NonNull final Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull final Uri uri, @Nullable final ContentValues values) {
        final long id = dbHelper.getWritableDatabase().insert(table(uri), null, values);
        notifyChange(uri);
        // SQLiteDatabase.insert returns -1 on failure, which becomes null here; otherwise the row
        // id is appended, e.g. .../schedules plus 12 gives .../schedules/12.
        return id < 0 ? null : Uri.withAppendedPath(uri, Long.toString(id));
    }

    @Override
    public int delete(@NonNull final Uri uri, @Nullable final String selection, @Nullable final String[] selectionArgs) {
        final int result = dbHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        // Observers are notified even when no row matched.
        notifyChange(uri);
        return result;
    }

    @Override
    public int update(@NonNull final Uri uri, @Nullable final ContentValues values, @Nullable final String selection,
                      @Nullable final String[] selectionArgs) {
        final int result = dbHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        // Notifies whatever the count, so an update that matches nothing, as in the updaters'
        // upsert, still triggers a reload.
        notifyChange(uri);
        return result;
    }
}
