/*
 * Collects recipients and an optional subject, then builds a mailto SENDTO intent and starts it
 * from the stored context. The setters return the same builder for chaining.
 */
package bratania.android.res.intents;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import bratania.android.underdogs.NonNull;
import bratania.android.underdogs.Nullable;

/**
 * Builds and starts an intent to send an email.
 */
public class EmailBuilder {

    private static final String TAG = "EmailBuilder";

    private final Context context;
    /**
     * Keeps recipients in the order they were added, with duplicates. Each addRecipients call
     * appends to this list.
     */
    private final List<String> recipients = new ArrayList<>();
    private CharSequence subject;

    /**
     * @param context context to start the intent from.
     */
    public EmailBuilder(@NonNull final Context context) {
        this.context = context;
    }

    /**
     * Adds recipients.
     */
    @NonNull
    public EmailBuilder addRecipients(final String... emails) {
        // A null array adds nothing.
        if (emails != null)
            Collections.addAll(recipients, emails);
        return this;
    }

    /**
     * Sets the subject.
     */
    @NonNull
    public EmailBuilder setSubject(@Nullable final CharSequence subject) {
        this.subject = subject;
        return this;
    }

    @NonNull
    private Intent buildIntent() {
        // Joins recipients with commas for the URI. For example, recipients "a" and "b" give
        // "mailto:a,b", and no recipients give "mailto:".
        final StringBuilder to = new StringBuilder();
        for (final String recipient : recipients) {
            if (to.length() > 0)
                to.append(',');
            to.append(recipient);
        }
        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to))
                .putExtra(Intent.EXTRA_EMAIL, recipients.toArray(new String[recipients.size()]));
        if (subject != null)
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Starts the intent. Logs an error when no app can handle it.
     */
    public void start() {
        // When no app handles the intent, the error is only logged, so the caller gets no sign
        // that it failed.
        try {
            context.startActivity(buildIntent());
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
