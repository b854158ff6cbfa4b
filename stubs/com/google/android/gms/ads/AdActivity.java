// Stand-in for the SDK class com.google.android.gms.ads.AdActivity, written for this project; not the real SDK.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

/**
 * Full-screen ad stand-in: one "Close" button that finishes it. The ad being shown hands its
 * callbacks over through {@link #show(Context, Listener)}.
 */
public class AdActivity extends Activity {

    /**
     * Receives the open and close of the shown ad.
     */
    public interface Listener {

        void onOpened();

        void onClosed();
    }

    /**
     * Listener of the ad about to be shown; taken by the next AdActivity created.
     */
    private static Listener pendingListener;

    private Listener listener;

    /**
     * Keeps the listener pending and starts AdActivity in a new task.
     */
    public static void show(final Context context, final Listener listener) {
        pendingListener = listener;
        context.startActivity(new Intent(context, AdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        setContentView(close);

        listener = pendingListener;
        pendingListener = null;
        if (listener != null) {
            listener.onOpened();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && listener != null) {
            listener.onClosed();
        }
    }
}
