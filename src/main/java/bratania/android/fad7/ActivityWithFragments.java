/*
 * A generic host activity set up entirely through Intent extras: IntentBuilder writes them, and
 * onCreate reads them in a fixed order of layout, toolbar, title, Up arrow and finally the hosted
 * fragment, skipping each step whose extra is absent. Subclasses can queue Runnables with
 * addFragmentTasks, and these run first in, first out after the next resume. Back, and the Up
 * arrow that routes into it, first pops the back stacks of visible fragments' child managers,
 * deepest first, and only then falls back to the activity's own Back handling.
 */
package bratania.android.fad7;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bratania.android.underdogs.NonNull;
import bratania.android.underdogs.Nullable;

/**
 * An activity whose layout, title, Up arrow and hosted fragment are given in its Intent by
 * {@link IntentBuilder}.
 */
public class ActivityWithFragments extends AppCompatActivity {

    private static final String CLASSNAME = ActivityWithFragments.class.getName();

    /**
     * Extra keys are prefixed with the class name so they do not clash with other extras on the
     * same Intent.
     */
    private static final String EXTRA_LAYOUT_ID = CLASSNAME + ".LAYOUT_ID";
    private static final String EXTRA_USE_TOOLBAR_AS_ACTION_BAR = CLASSNAME + ".USE_TOOLBAR_AS_ACTION_BAR";
    private static final String EXTRA_TITLE = CLASSNAME + ".TITLE";
    private static final String EXTRA_HOME_AS_UP = CLASSNAME + ".HOME_AS_UP";
    private static final String EXTRA_FRAGMENT = CLASSNAME + ".FRAGMENT";

    /**
     * Builds the Intent of an {@link ActivityWithFragments}.
     */
    public static class IntentBuilder {

        private final Context context;
        private final Intent intent;

        public IntentBuilder(@NonNull final Context context, @NonNull final Class<? extends Activity> cls) {
            this(context, new Intent(context, cls));
        }

        public IntentBuilder(@NonNull final Context context, @NonNull final Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @NonNull
        public Intent getIntent() {
            return intent;
        }

        @NonNull
        public IntentBuilder setLayoutId(final int layoutId) {
            intent.putExtra(EXTRA_LAYOUT_ID, layoutId);
            return this;
        }

        @NonNull
        public IntentBuilder setUseToolbarAsActionBar(final boolean use) {
            intent.putExtra(EXTRA_USE_TOOLBAR_AS_ACTION_BAR, use);
            return this;
        }

        @NonNull
        public IntentBuilder setTitle(final int title) {
            // The text is resolved now with the builder's context and stored as a CharSequence, so
            // styled text survives and the started activity does not need to resolve an ID.
            intent.putExtra(EXTRA_TITLE, context.getText(title));
            return this;
        }

        @NonNull
        public IntentBuilder setHomeAsUp() {
            intent.putExtra(EXTRA_HOME_AS_UP, true);
            return this;
        }

        /** @param cls the fragment that the activity hosts. */
        @NonNull
        public IntentBuilder setFragment(@NonNull final Class<? extends Fragment> cls) {
            intent.putExtra(EXTRA_FRAGMENT, cls.getName());
            return this;
        }

        /** Starts the activity in a new task, clearing the old one. */
        @NonNull
        public IntentBuilder makeRestartTask() {
            // With both flags, the started activity becomes the root of a new task and any task
            // already holding it is cleared.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            return this;
        }

        public void start() {
            // Starting an activity from a context that is not an Activity, such as a service or
            // the application, requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        public void startForResult(@NonNull final Activity activity, final int requestCode) {
            activity.startActivityForResult(intent, requestCode);
        }

        @NonNull
        public PendingIntent buildPendingIntent(final int requestCode, final int flags) {
            return PendingIntent.getActivity(context, requestCode, intent, flags);
        }
    }

    /**
     * Filled by addFragmentTasks and drained in onPostResume; it is not part of the saved instance
     * state, so it does not carry over a re-creation.
     */
    private final List<Runnable> fragmentTasks = new ArrayList<>();

    /** @return a builder of this activity's own Intent. */
    @NonNull
    protected IntentBuilder assignIntentBuilder() {
        // Builds on the object returned by getIntent(), so the builder's setters add extras to
        // this activity's own Intent.
        return new IntentBuilder(this, getIntent());
    }

    @NonNull
    public Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();

        final int layoutId = intent.getIntExtra(EXTRA_LAYOUT_ID, 0);
        if (layoutId != 0)
            setContentView(layoutId);
        // Comes after setContentView so that the layout's Toolbar exists; if none is found, the
        // theme's action bar, if any, stays.
        if (intent.getBooleanExtra(EXTRA_USE_TOOLBAR_AS_ACTION_BAR, false)) {
            final Toolbar toolbar = findToolbar(getWindow().getDecorView());
            if (toolbar != null)
                setSupportActionBar(toolbar);
        }
        if (intent.hasExtra(EXTRA_TITLE))
            setTitle(intent.getCharSequenceExtra(EXTRA_TITLE));
        // May be null, for example with a no-action-bar theme and no Toolbar, and then the Up
        // extra has no effect.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && intent.getBooleanExtra(EXTRA_HOME_AS_UP, false))
            actionBar.setDisplayHomeAsUpEnabled(true);

        final String fragmentClassName = intent.getStringExtra(EXTRA_FRAGMENT);
        // Only on a fresh start: after re-creation the FragmentManager restores the fragment
        // itself, and adding it again would put a second copy in android.R.id.content.
        if (fragmentClassName != null && savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, Fragment.instantiate(this, fragmentClassName))
                    .commit();
    }

    @Nullable
    private static Toolbar findToolbar(final View view) {
        // Searches depth-first in child order and returns the first Toolbar it meets; with none,
        // or a null view, it returns null.
        if (view instanceof Toolbar)
            return (Toolbar) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final Toolbar result = findToolbar(((ViewGroup) view).getChildAt(i));
                if (result != null)
                    return result;
            }
        return null;
    }

    /** Runs these tasks at the next resume. */
    protected void addFragmentTasks(@NonNull final Runnable... tasks) {
        fragmentTasks.addAll(Arrays.asList(tasks));
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Each task is removed before it runs, so any tasks it queues through addFragmentTasks run
        // in this same loop, in order.
        while (!fragmentTasks.isEmpty())
            fragmentTasks.remove(0).run();
    }

    /**
     * Gives the back stacks of the shown fragments' children the Back event first.
     *
     * @return {@code true} if a back stack was popped.
     */
    protected boolean checkIfSubFragmentsHandledBackPressEvent(@NonNull final FragmentManager fm) {
        // Example: visible fragment A holds visible child B, and both their child managers have
        // back stack entries. The recursion reaches B's child manager first and pops it, leaving
        // A's stack for the next Back. Hidden or null entries are skipped, and the first pop ends
        // the walk.
        for (final Fragment f : fm.getFragments()) {
            if (f == null || !f.isVisible())
                continue;
            final FragmentManager cfm = f.getChildFragmentManager();
            if (checkIfSubFragmentsHandledBackPressEvent(cfm))
                return true;
            if (cfm.getBackStackEntryCount() > 0) {
                cfm.popBackStack();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!checkIfSubFragmentsHandledBackPressEvent(getSupportFragmentManager()))
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The Up arrow is treated as Back, so it pops child back stacks before the activity pops
        // its own stack or finishes.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
