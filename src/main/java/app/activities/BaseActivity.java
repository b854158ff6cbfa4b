package app.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.support.v7.app.AlertDialog;
import android.view.Menu;

import com.google.ads.consent.ConsentStatus;

import app.R;
import app.utils.AppSettings;

import bratania.android.fad7.ActivityWithFragments;
import bratania.android.fad7.Fad7;
import bratania.android.fad7.MessengerProvider;
import bratania.android.gi3.Gi3;
import bratania.android.underdogs.NonNull;
import bratania.android.underdogs.Nullable;

/**
 * Base of the app's activities: in-app broadcasts, common menu items and the ad consent.
 */
public abstract class BaseActivity extends ActivityWithFragments implements MessengerProvider {

    /**
     * Kept so onDestroy unregisters the same instance; stays null when shouldUseGi3() returns
     * null.
     */
    private BroadcastReceiver gi3Receiver;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Asked once per activity instance; a different filter takes effect only in a new
        // instance.
        final IntentFilter filter = shouldUseGi3();
        if (filter != null) {
            gi3Receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // The action and data are passed split out, and either may be null.
                    onReceiveGi3Broadcast(this, intent, intent.getAction(), intent.getData());
                }
            };
            Gi3.registerReceiver(this, gi3Receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        if (gi3Receiver != null)
            Gi3.unregisterReceiver(this, gi3Receiver);
        super.onDestroy();
    }

    /** @return the in-app broadcasts this activity receives, or {@code null} for none. */
    @Nullable
    protected IntentFilter shouldUseGi3() {
        return null;
    }

    /** Receives the in-app broadcasts of {@link #shouldUseGi3()}. */
    protected void onReceiveGi3Broadcast(@NonNull final BroadcastReceiver receiver,
                                         @NonNull final Intent intent,
                                         @Nullable final String action,
                                         @Nullable final Uri data) {
    }

    /** Sets up the menu items that the activities share. */
    protected void setupCommonOptionMenu(@NonNull final Menu menu) {
    }

    /** @return {@code true} if the menu item was handled. */
    protected boolean handleCommonMenuItemClicks(final int itemId) {
        return false;
    }

    /** Asks the user for personalised or non-personalised ads; the choice goes to every later ad request. */
    protected void collectUserAdConsent() {
        // AlertDialog is cancelable by default; cancelling saves nothing and recreates nothing.
        new AlertDialog.Builder(this)
                .setMessage(R.string.msg__ad_consent)
                .setPositiveButton(R.string.text__personalized_ads,
                        (dialog, which) -> saveUserAdConsent(ConsentStatus.PERSONALIZED))
                .setNegativeButton(R.string.text__non_personalized_ads,
                        (dialog, which) -> saveUserAdConsent(ConsentStatus.NON_PERSONALIZED))
                .show();
    }

    private void saveUserAdConsent(@NonNull final ConsentStatus status) {
        // Saved before recreate() so the recreated activity's ads read the new status.
        AppSettings.Ads.setAdMobConsentStatus(this, status);
        // The ads are built again, with the new choice in their requests.
        recreate();
    }

    @Nullable
    @Override
    public Messenger getMessenger(@NonNull final Fad7 fad7) {
        return null;
    }
}
