package dik.arch;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import bratania.android.underdogs.CallSuper;
import bratania.android.underdogs.NonNull;
import bratania.android.underdogs.Nullable;

/**
 * A view model that holds a {@link Cursor} from a content query, re-run whenever the content
 * changes.
 */
public abstract class AcuVm extends AndroidViewModel {

    private static final String TAG = "AcuVm";

    /**
     * The cursor of the current query. Observers own the cursors they receive and close them.
     */
    public final CursorLiveData cursor = new CursorLiveData();

    /**
     * @param application the application.
     */
    public AcuVm(@NonNull final Application application) {
        super(application);
    }

    @CallSuper
    @Override
    protected void onCleared() {
        // Stops the content observer, so no query runs after the view model is cleared.
        cursor.unregisterObserver();
        super.onCleared();
    }

    /**
     * Cursor of a query. {@link #setParams} runs the query now, and a change of the content at
     * the URI (or below it) runs it again.
     */
    public class CursorLiveData extends LiveData<Cursor> {

        /**
         * With a null handler, onChange runs on whatever thread reports the change, so query may
         * run off the main thread.
         */
        private final ContentObserver contentObserver = new ContentObserver(null) {
            @Override
            public void onChange(final boolean selfChange) {
                try {
                    query();
                } catch (RuntimeException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        };
        private Uri uri;
        private String[] projection;
        private String selection;
        private String[] selectionArgs;
        private String sortOrder;
        /** The URI {@link #contentObserver} is registered on, or {@code null}. */
        private Uri observedUri;
        /** The cursor an observer received last. */
        private Cursor delivered;

        @Override
        public void observe(@NonNull final LifecycleOwner owner, @NonNull final Observer<Cursor> observer) {
            // Each observer is wrapped so the last delivered cursor is recorded. setValue then
            // knows that cursor has an owner.
            super.observe(owner, value -> {
                delivered = value;
                observer.onChanged(value);
            });
        }

        /** Closes the cursor it replaces if no observer received it, since no observer owns it. */
        @Override
        protected void setValue(@Nullable final Cursor value) {
            final Cursor replaced = getValue();
            // The check replaced != value keeps a cursor that is set again from being closed while
            // it is still the current value.
            if (replaced != null && replaced != delivered && replaced != value)
                replaced.close();
            super.setValue(value);
        }

        /**
         * Sets all query parameters and runs the query. A {@code null} URI means no query.
         */
        public void setParams(@Nullable final Uri uri, @Nullable final String[] projection,
                              @Nullable final String selection, @Nullable final String[] selectionArgs,
                              @Nullable final String sortOrder) {
            synchronized (this) {
                this.uri = uri;
                this.projection = projection;
                this.selection = selection;
                this.selectionArgs = selectionArgs;
                this.sortOrder = sortOrder;
                // The observer is swapped only when the URI changes. The same URI keeps it, and a
                // null URI only unregisters it.
                if (uri == null ? observedUri != null : !uri.equals(observedUri)) {
                    unregisterObserver();
                    if (uri != null) {
                        // Descendants are included, so a change at a child URI also runs the query
                        // again.
                        getApplication().getContentResolver().registerContentObserver(uri, true, contentObserver);
                        observedUri = uri;
                    }
                }
            }
            // With a null URI, query returns at once and the current cursor stays as it is.
            query();
        }

        /**
         * Sets the query parameters, keeping the URI, and runs the query.
         */
        public void setParams(@Nullable final String[] projection, @Nullable final String selection,
                              @Nullable final String[] selectionArgs, @Nullable final String sortOrder) {
            final Uri currentUri;
            synchronized (this) {
                // Reads the URI under the same lock that setParams writes it under.
                currentUri = uri;
            }
            setParams(currentUri, projection, selection, selectionArgs, sortOrder);
        }

        /** Runs the query with the current parameters, if there is a URI. */
        private void query() {
            final Cursor result;
            synchronized (this) {
                if (uri == null)
                    return;
                // The query runs under the lock, so all its parameters come from the same
                // setParams call.
                result = getApplication().getContentResolver()
                        .query(uri, projection, selection, selectionArgs, sortOrder);
            }
            // setValue is allowed only on the main thread. Observer callbacks and other threads
            // use postValue.
            if (Looper.myLooper() == Looper.getMainLooper())
                setValue(result);
            else
                postValue(result);
        }

        /**
         * Synchronized because it is called both from setParams and from onCleared.
         */
        private synchronized void unregisterObserver() {
            if (observedUri != null) {
                getApplication().getContentResolver().unregisterContentObserver(contentObserver);
                observedUri = null;
            }
        }
    }
}
