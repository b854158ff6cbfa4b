package bratania.android.simpleprovider;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import bratania.android.underdogs.NonNull;

/**
 * Helpers for contracts of simple content providers.
 */
public final class SimpleContract {

    /** Name of the public static final String field that holds a table's name. */
    private static final String FIELD_TABLE_NAME = "TABLE_NAME";

    private SimpleContract() {
    }

    /**
     * @param provider the provider class, declared in the manifest.
     * @param table    the table class, with a public static final String field {@code TABLE_NAME}.
     * @return {@code content://<authority>/<table name>}.
     * @throws IllegalArgumentException if the provider is not declared or the table has no name.
     */
    @NonNull
    public static Uri getContentUri(@NonNull final Context context,
                                    @NonNull final Class<? extends ContentProvider> provider,
                                    @NonNull final Class<?> table) {
        final String authority;
        try {
            // A provider may declare several authorities separated by ';'. The first one is used.
            authority = context.getPackageManager()
                    .getProviderInfo(new ComponentName(context, provider), 0).authority.split(";")[0];
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException("Provider not declared: " + provider.getName(), e);
        }

        final String tableName;
        try {
            // getField finds only public fields, and get(null) reads a static one. A TABLE_NAME
            // that is not a String fails the cast and lands in the catch below.
            tableName = (String) table.getField(FIELD_TABLE_NAME).get(null);
        } catch (NoSuchFieldException | IllegalAccessException | ClassCastException e) {
            throw new IllegalArgumentException("No " + FIELD_TABLE_NAME + " in " + table.getName(), e);
        }

        // appendPath encodes the table name as one segment, so a '/' in it is escaped and does not
        // split the path.
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .appendPath(tableName).build();
    }
}
