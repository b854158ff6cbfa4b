package bratania.android.fad7;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bratania.android.underdogs.NonNull;
import bratania.android.underdogs.Nullable;

/**
 * A fragment that is shown either in a layout or as an {@link AlertDialog}, and tells its
 * {@link MessengerProvider}s what happens to it (buttons, creation, destruction).
 */
public class Fad7 extends DialogFragment {

    private static final String CLASSNAME = Fad7.class.getName();

    /** Message sent when the positive button is clicked. */
    public static final int MSG__POSITIVE_BUTTON = -3;
    /** Message sent when the negative button is clicked. */
    public static final int MSG__NEGATIVE_BUTTON = -4;
    /** Message sent when the neutral button is clicked. */
    public static final int MSG__NEUTRAL_BUTTON = -5;
    /** Message sent when a loading dialog is done. */
    public static final int MSG__LOADING_DONE = -13;

    private static final String EXTRA_TASK_ID = CLASSNAME + ".TASK_ID";
    private static final String EXTRA_MESSAGE = CLASSNAME + ".MESSAGE";
    private static final String EXTRA_ICON = CLASSNAME + ".ICON";
    private static final String EXTRA_POSITIVE_BUTTON = CLASSNAME + ".POSITIVE_BUTTON";
    private static final String EXTRA_NEGATIVE_BUTTON = CLASSNAME + ".NEGATIVE_BUTTON";
    private static final String EXTRA_NEUTRAL_BUTTON = CLASSNAME + ".NEUTRAL_BUTTON";
    private static final String EXTRA_CANCELLABLE = CLASSNAME + ".CANCELLABLE";
    private static final String EXTRA_PARENT_ACTIVITY_AS_MESSENGER_PROVIDER = CLASSNAME
            + ".PARENT_ACTIVITY_AS_MESSENGER_PROVIDER";
    private static final String EXTRA_ON_CREATE_MESSAGE = CLASSNAME + ".ON_CREATE_MESSAGE";
    private static final String EXTRA_ON_DESTROY_MESSAGE = CLASSNAME + ".ON_DESTROY_MESSAGE";

    /**
     * Held only in memory, so this list is empty after the fragment is recreated. The
     * parent-activity flag lives in the arguments and survives recreation.
     */
    private final List<MessengerProvider> messengerProviders = new ArrayList<>();
    private LayoutInflater alertDialogLayoutInflater;

    public Fad7() {
        // Every setting is kept in the arguments bundle, so the framework restores it when it
        // recreates the fragment.
        setArguments(new Bundle());
    }

    public Fad7(final int taskId, @NonNull final MessengerProvider[] messengerProviders) {
        this();
        setTaskId(taskId);
        addMessengerProviders(messengerProviders);
    }

    public int getTaskId() {
        // 0 when no task ID was set.
        return getArguments().getInt(EXTRA_TASK_ID);
    }

    @NonNull
    public Fad7 setTaskId(final int taskId) {
        getArguments().putInt(EXTRA_TASK_ID, taskId);
        return this;
    }

    @NonNull
    public Fad7 addMessengerProviders(@NonNull final MessengerProvider... messengerProviders) {
        this.messengerProviders.addAll(Arrays.asList(messengerProviders));
        return this;
    }

    /** Makes the activity that holds this fragment one of its messenger providers. */
    @NonNull
    public Fad7 addMessengerProviderAsParentActivity() {
        getArguments().putBoolean(EXTRA_PARENT_ACTIVITY_AS_MESSENGER_PROVIDER, true);
        return this;
    }

    /** @param msg sent to the messenger providers when this fragment is created. */
    @NonNull
    public Fad7 setOnCreateListener(@NonNull final Message msg) {
        getArguments().putParcelable(EXTRA_ON_CREATE_MESSAGE, msg);
        return this;
    }

    /** @param msg sent to the messenger providers when this fragment is destroyed. */
    @NonNull
    public Fad7 setOnDestroyListener(@NonNull final Message msg) {
        getArguments().putParcelable(EXTRA_ON_DESTROY_MESSAGE, msg);
        return this;
    }

    /** @param message a string resource ID. */
    @NonNull
    public Fad7 setMessage(final int message) {
        getArguments().putInt(EXTRA_MESSAGE, message);
        return this;
    }

    @NonNull
    public Fad7 setMessage(@Nullable final CharSequence message) {
        getArguments().putCharSequence(EXTRA_MESSAGE, message);
        return this;
    }

    @NonNull
    public Fad7 setIcon(final int resId) {
        getArguments().putInt(EXTRA_ICON, resId);
        return this;
    }

    @NonNull
    public Fad7 setPositiveButton(final int text) {
        getArguments().putInt(EXTRA_POSITIVE_BUTTON, text);
        return this;
    }

    @NonNull
    public Fad7 setNegativeButton(final int text) {
        getArguments().putInt(EXTRA_NEGATIVE_BUTTON, text);
        return this;
    }

    @NonNull
    public Fad7 setNeutralButton(final int text) {
        getArguments().putInt(EXTRA_NEUTRAL_BUTTON, text);
        return this;
    }

    @NonNull
    public Fad7 setCancellable(final boolean cancellable) {
        getArguments().putBoolean(EXTRA_CANCELLABLE, cancellable);
        // Applied now and also stored, because onCreate() reapplies it from the arguments after
        // recreation. The default there is true.
        setCancelable(cancellable);
        return this;
    }

    /** Shows this fragment as a dialog. */
    public void show(@NonNull final FragmentManager fragmentManager) {
        // The tag is the class name, so the fragment can be found by that name.
        show(fragmentManager, getClass().getName());
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(getArguments().getBoolean(EXTRA_CANCELLABLE, true));
        // Sent on every creation, including recreation after a configuration change.
        final Message msg = getArguments().getParcelable(EXTRA_ON_CREATE_MESSAGE);
        if (msg != null)
            sendMessage(msg);
    }

    @Override
    public void onDestroy() {
        // Sent before super.onDestroy(), while the fragment is still attached, so the parent
        // activity can still be a provider.
        final Message msg = getArguments().getParcelable(EXTRA_ON_DESTROY_MESSAGE);
        if (msg != null)
            sendMessage(msg);
        super.onDestroy();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final Bundle args = getArguments();

        final Object message = args.get(EXTRA_MESSAGE);
        // Both setMessage() overloads write the same key, so the last call wins. An Integer is
        // taken as a string resource ID.
        if (message instanceof Integer)
            builder.setMessage((Integer) message);
        else if (message != null)
            builder.setMessage((CharSequence) message);
        if (args.containsKey(EXTRA_ICON))
            builder.setIcon(args.getInt(EXTRA_ICON));
        if (args.containsKey(EXTRA_POSITIVE_BUTTON))
            builder.setPositiveButton(args.getInt(EXTRA_POSITIVE_BUTTON),
                    (dialog, which) -> sendMessage(MSG__POSITIVE_BUTTON));
        if (args.containsKey(EXTRA_NEGATIVE_BUTTON))
            builder.setNegativeButton(args.getInt(EXTRA_NEGATIVE_BUTTON),
                    (dialog, which) -> sendMessage(MSG__NEGATIVE_BUTTON));
        if (args.containsKey(EXTRA_NEUTRAL_BUTTON))
            builder.setNeutralButton(args.getInt(EXTRA_NEUTRAL_BUTTON),
                    (dialog, which) -> sendMessage(MSG__NEUTRAL_BUTTON));

        // The content view, if any, goes inside the alert dialog.
        alertDialogLayoutInflater = LayoutInflater.from(builder.getContext()).cloneInContext(builder.getContext());
        // Called by hand with a null container, and onViewCreated() follows. Returning null leaves
        // the dialog with only message and buttons.
        final View view = onCreateView(alertDialogLayoutInflater, null, savedInstanceState);
        if (view != null) {
            builder.setView(view);
            onViewCreated(view, savedInstanceState);
        }
        return builder.create();
    }

    /**
     * @return {@code true} if the inflater is the one this fragment uses for the content view of
     * its {@link AlertDialog}.
     */
    protected boolean isUsedForAlertDialog(@NonNull final LayoutInflater inflater) {
        return inflater == alertDialogLayoutInflater;
    }

    /** Finishes the activity that holds this fragment. */
    public void finishActivity() {
        final FragmentActivity activity = getActivity();
        if (activity != null)
            activity.finish();
    }

    /** Sends a message with this code to the messenger providers. */
    public void sendMessage(final int what) {
        // The message has no target handler; only the copies sent below are delivered.
        sendMessage(Message.obtain(null, what));
    }

    /** Sends a copy of this message, with sender and task ID, to the messenger providers. */
    protected void sendMessage(@NonNull final Message msg) {
        // Works on a copy, so the parent activity is added for this send only and never stored in
        // the list.
        final List<MessengerProvider> providers = new ArrayList<>(messengerProviders);
        if (getArguments().getBoolean(EXTRA_PARENT_ACTIVITY_AS_MESSENGER_PROVIDER)
                && getActivity() instanceof MessengerProvider)
            providers.add((MessengerProvider) getActivity());

        for (final MessengerProvider provider : providers) {
            // A provider can return null to skip this message.
            final Messenger messenger = provider.getMessenger(this);
            if (messenger == null)
                continue;
            // Each provider gets its own copy, because a Message cannot be sent twice. The copy's
            // arg1 is replaced by the task ID, so an arg1 set on msg is lost.
            final Message copy = Message.obtain(msg);
            copy.obj = this;
            copy.arg1 = getTaskId();
            try {
                messenger.send(copy);
            } catch (final RemoteException e) {
                // A failed send is only logged; the remaining providers still receive their
                // copies.
                Log.e("Fad7", e.getMessage(), e);
            }
        }
    }
}
