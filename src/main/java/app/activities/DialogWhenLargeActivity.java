package app.activities;

/**
 * Hosts a fragment given by {@link bratania.android.fad7.ActivityWithFragments.IntentBuilder}, as a
 * dialog on large screens.
 */
public final class DialogWhenLargeActivity extends BaseActivity {
}
