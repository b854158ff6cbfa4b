/*
 * Shows a rate-this-app dialog whose positive button sends the user to the app's store listing,
 * falling back to the store's web page when no installed app handles the store link.
 */
package app.fragments;

import android.content.Intent;
import android.net.Uri;

import app.R;

import bratania.android.fad7.Fad7;

/**
 * Rating dialog: its Rate button opens the app's store page, or the web page when no store app
 * answers.
 */
public final class RatingFragment extends Fad7 {

    public RatingFragment() {
        setMessage(R.string.text__rate_this_app);
        setPositiveButton(R.string.rate);
        setNegativeButton(android.R.string.cancel);
    }

    @Override
    public void sendMessage(final int what) {
        super.sendMessage(what);
        // Every message still reaches the base class first; only the positive button goes on to
        // open a page.
        if (what != MSG__POSITIVE_BUTTON)
            return;

        final String packageName = getContext().getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (intent.resolveActivity(getContext().getPackageManager()) == null)
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        startActivity(intent);
    }
}
