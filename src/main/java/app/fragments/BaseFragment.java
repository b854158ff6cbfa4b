package app.fragments;

import android.app.Application;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import app.App;
import app.providers.RadioChannelsProvider;
import app.services.RadioChannelPlayerService;

import dik.arch.AcuVm;

import bratania.android.fad7.Fad7;
import bratania.android.go.Go;
import bratania.android.simpleprovider.SimpleContract;
import bratania.android.underdogs.NonNull;
import bratania.android.underdogs.Nullable;
import bratania.android.wls.IWakeLockService;
import bratania.android.wls.IWakeLockServiceEventListener;

/**
 * Base of the app's fragments: a list of names from the provider, and the state of the player service.
 */
public class BaseFragment extends Fad7 {

    private static final String CLASSNAME = BaseFragment.class.getName();

    /** Index of the tab that shows this fragment. */
    public static final String EXTRA_INDEX = CLASSNAME + ".INDEX";

    /** Cursor of the list. */
    public static final class ListModel extends AcuVm {
        public ListModel(@NonNull final Application application) {
            super(application);
        }
    }

    private final Go go = App.newGo("BaseFragment");
    /**
     * Created by the first showList(); while null, onCreateView falls back to the base view.
     */
    private SimpleCursorAdapter listAdapter;
    /**
     * True only if bindService() succeeded; onDestroy unbinds only then, as unbinding an unbound
     * connection throws.
     */
    private boolean watchingPlayer;
    /**
     * Set on connect and cleared on disconnect; onDestroy unregisters the listener only while it
     * is set.
     */
    private IWakeLockService player;

    private final IWakeLockServiceEventListener playerListener = new IWakeLockServiceEventListener.Stub() {
        @Override
        public void onStateChanged(final int newState) throws RemoteException {
            // The state bundle is fetched from the service on each change, not carried by the
            // callback.
            onPlayerStateChanged(newState, player.getBundleValue("PLAYER_STATE"));
        }

        @Override
        public void onMessage(final Message msg) {
        }
    };

    private final ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            player = IWakeLockService.Stub.asInterface(service);
            try {
                player.registerEventListener(playerListener);
            } catch (final RemoteException e) {
                go.e(e);
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            player = null;
        }
    };

    /**
     * Lists the names of the table's rows that match the selection (with one argument), following changes of the
     * data. Call it from onCreate, and again for a new selection.
     */
    protected void showList(@NonNull final Class<?> table, @NonNull final String selection, @NonNull final String arg) {
        final ListModel model = ViewModelProviders.of(this).get(ListModel.class);
        // Adapter and observer are made once; later calls only change the query, so the observer
        // is never added twice.
        if (listAdapter == null) {
            // The cursor adapter needs an _id column; rows show their "name" column.
            listAdapter = new SimpleCursorAdapter(getContext(), android.R.layout.simple_list_item_1, null,
                    new String[] { "name" }, new int[] { android.R.id.text1 }, 0);
            // changeCursor() closes the previous cursor.
            model.cursor.observe(this, listAdapter::changeCursor);
        }
        // The selection must hold exactly one "?", as exactly one argument is passed; rows come
        // sorted by name.
        model.cursor.setParams(SimpleContract.getContentUri(getContext(), RadioChannelsProvider.class, table),
                null, selection, new String[] { arg }, "name");
    }

    /** Called when a row of the list is tapped, with the cursor at that row. */
    protected void onListItemClick(@NonNull final Cursor row) {
    }

    /** Binds the player service: {@link #onPlayerStateChanged} then follows its state. Call it from onCreate. */
    protected void watchPlayer() {
        watchingPlayer = getContext().bindService(new Intent(getContext(), RadioChannelPlayerService.class),
                playerConnection, Context.BIND_AUTO_CREATE);
    }

    /** Called with the player's state when watching starts and on each change of it. */
    protected void onPlayerStateChanged(final int state, @NonNull final Bundle playerState) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        if (listAdapter == null)
            return super.onCreateView(inflater, container, savedInstanceState);
        final ListView result = new ListView(getContext());
        result.setAdapter(listAdapter);
        // getItem() returns the adapter's cursor moved to that row.
        result.setOnItemClickListener((parent, view, position, id) ->
                onListItemClick((Cursor) listAdapter.getItem(position)));
        return result;
    }

    @Override
    public void onDestroy() {
        // Closes the last cursor.
        if (listAdapter != null)
            listAdapter.changeCursor(null);
        if (player != null) {
            try {
                player.unregisterEventListener(playerListener);
            } catch (final RemoteException e) {
                go.e(e);
            }
        }
        if (watchingPlayer)
            getContext().unbindService(playerConnection);
        super.onDestroy();
    }
}
