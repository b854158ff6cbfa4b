/*
 * Runs the app's main screen: a collapsing toolbar showing the current channel's logo, a content
 * container switched by three bottom-navigation tabs (channel manager, favorites list, full
 * player), and a mini player fragment shown under every tab except the player. The activity binds
 * itself as the single ServiceConnection to the channel updater and player services and registers
 * a listener on each. Updater states enable menu items and show a busy indicator, while player
 * states select the player tab, create the mini player and follow the playing channel. Shared
 * state lives in the activity's own Intent extras: the shown channel id, the region subtitle and
 * the current tab index are written by one handler and read by another, and the channel id drives
 * the cursor query that sets the logo. Dialogs and child fragments report back through
 * fad7Messenger by task id, and the static helpers broadcast actions that onReceiveGi3Broadcast
 * turns into ads, rating, the player tab or playback.
 */
package app.activities;

import android.app.Application;
import android.app.PendingIntent;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import app.App;
import app.R;
import app.fragments.AudioEffectsFragment;
import app.fragments.BaseFragment;
import app.fragments.BottomRadioChannelPlayerFragment;
import app.fragments.CountryCodeGetterFragment;
import app.fragments.CountrySelectorFragment;
import app.fragments.FullFeaturesEnablerFragment;
import app.fragments.LoadingFragment;
import app.fragments.RadioChannelManagerFragment;
import app.fragments.RadioChannelPlayerFragment;
import app.fragments.RadioChannelPlayerServiceLoadingFragment;
import app.fragments.RadioChannelsFragment;
import app.fragments.RatingFragment;
import app.fragments.SchedulesFragment;
import app.providers.RadioChannelsProvider;
import app.receivers.CommonReceiver;
import app.services.PodcastUpdaterService;
import app.services.RadioChannelPlayerService;
import app.services.RadioChannelsUpdaterService;
import app.services.RadioWebService;
import app.utils.AppSettings;
import app.utils.GoogleAnalytics;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.view.SimpleDraweeView;

import dik.arch.AcuVm;

import bratania.android.fad7.ActivityWithFragments;
import bratania.android.fad7.Fad7;
import bratania.android.fad7.Fad7Handler;
import bratania.android.fad7.MessengerProvider;
import bratania.android.fad7.utils.Themes;
import bratania.android.fad7.utils.Views;
import bratania.android.gi3.Gi3;
import bratania.android.go.Go;
import bratania.android.res.Ru;
import bratania.android.res.intents.EmailBuilder;
import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.utils.Strings;
import bratania.android.underdogs.NonNull;
import bratania.android.underdogs.Nullable;
import bratania.android.underdogs.Param;
import bratania.android.wls.IWakeLockService;
import bratania.android.wls.IWakeLockServiceEventListener;
import bratania.android.wls.ToastsService;
import bratania.android.wls.WakeLockService;

/**
 * Main Activity of the app, that has the look-and-feel of a modern media player.
 * 
 */
public final class MainActivity extends BaseAdsActivity implements ServiceConnection {
    
    /**
     * Prefix for every extra and action key below, so those keys are unique to this class.
     */
    private static final String CLASSNAME = MainActivity.class.getName();

    /**
     * Show a tab at indexed value by putting some {@code extra}s in Intent.
     */
    public static final String EXTRA_SHOW_TAB = CLASSNAME + ".SHOW_TAB";
    /**
     * Internal. ID of the radio channel being shown in the player.
     */
    private static final String INTERNAL_EXTRA_RADIO_CHANNEL_ID = CLASSNAME + ".INTERNAL.RADIO_CHANNEL_ID";
    /**
     * Internal. Whether to finish this activity when the interstitial ad is closed.
     */
    @Param(dataTypes = boolean.class, type = Param.Type.IN_OUT)
    private static final String INTERNAL_EXTRA_FINISH_ON_INTERSTITIAL_AD_CLOSED = CLASSNAME
            + ".INTERNAL.FINISH_ON_INTERSTITIAL_AD_CLOSED";
    /**
     * Tab indexes equal positions in BOTTOM_NAVIGATION__ITEM_IDS. They are used as values of
     * EXTRA_SHOW_TAB and of BaseFragment.EXTRA_INDEX in each tab's fragment arguments.
     */
    public static final int CHANNELS_FRAGMENT_INDEX = 0;
    public static final int FAVORITES_FRAGMENT_INDEX = 1;
    public static final int PLAYER_FRAGMENT_INDEX = 2;
    /**
     * Both are -1. The range check in onCreate requires tabIndex >= 0, so a request for either
     * falls back to the channels tab.
     */
    public static final int NEWS_FRAGMENT_INDEX = -1;
    public static final int PODCASTS_FRAGMENT_INDEX = -1;
    /**
     * The order here defines the tab index: position i holds the menu id of tab i. onCreate maps
     * an EXTRA_SHOW_TAB index to an id, and onNavigationItemSelected maps a selected id back to
     * its index.
     */
    private static final int[] BOTTOM_NAVIGATION__ITEM_IDS = {
            R.id.action__channels,
            R.id.action__favorites,
            R.id.action__player,
    };
    /** Internal. Start showing an interstitial ad dialog */
    private static final String INTERNAL_ACTION_SHOW_INTERSTITIAL_AD = CLASSNAME + ".INTERNAL.SHOW_INTERSTITIAL_AD";
    /** Internal. Start showing rating dialog */
    private static final String INTERNAL_ACTION_SHOW_RATING_DIALOG = CLASSNAME + ".INTERNAL.SHOW_RATING_DIALOG";
    /** Internal. Report radio channel is not available. */
    private static final String INTERNAL_ACTION_REPORT_RADIO_CHANNEL_DOWN = CLASSNAME
            + ".INTERNAL.REPORT_RADIO_CHANNEL_DOWN";
    /** Internal. Bring Player Tab to front */
    private static final String INTERNAL_ACTION_SHOW_PLAYER_TAB = CLASSNAME + ".INTERNAL.SHOW_PLAYER_TAB";
    /** Internal. Store the sub title so it can be preserved when rotating device. */
    private static final String INTERNAL_EXTRA_SUB_TITLE = CLASSNAME + ".INTERNAL.SUB_TITLE";
    /** Request code to change country. */
    private static final int REQ_CHANGE_COUNTRY = 99;

    /**
     * Task ids are consecutive offsets from the base class's FIRST_TASK_ID. Every one of them is
     * routed to fad7Messenger by getMessenger, where replies are dispatched by this id.
     */
    private static final int TASK_ID__RADIO_CHANNEL_MANAGER_FRAGMENT = FIRST_TASK_ID;
    private static final int TASK_ID__RADIO_CHANNELS_FRAGMENT = FIRST_TASK_ID + 1;
    private static final int TASK_ID__ASK_USER_TO_RATE_APP = FIRST_TASK_ID + 2;
    private static final int TASK_ID__CONFIRM_USER_TO_EXIT_APP = FIRST_TASK_ID + 3;
    private static final int TASK_ID__SHOW_INTERSTITIAL_AD_THEN_PLAYER_TAB = FIRST_TASK_ID + 4;
    /**
     * Values of msg.what under TASK_ID__RADIO_CHANNEL_MANAGER_FRAGMENT.
     * makeNewRadioChannelManagerFragment hands these messages to each new manager fragment as its
     * create, destroy and region-clicked callbacks.
     */
    private static final int MSG__RADIO_CHANNEL_MANAGER_FRAGMENT__FRAGMENT_CREATED = 0;
    private static final int MSG__RADIO_CHANNEL_MANAGER_FRAGMENT__FRAGMENT_DESTROYED = 1;
    private static final int MSG__RADIO_CHANNEL_MANAGER_FRAGMENT__RADIO_REGION_CLICKED = 2;
    private final Go go = App.newGo("MainActivity");

    /**
     * Builds intents that start MainActivity, adding the tab choice on top of the base builder's
     * options.
     */
    public static class IntentBuilder extends ActivityWithFragments.IntentBuilder {
        /**
         * The tab index goes into the data URI as well as an extra. Intent.filterEquals compares
         * data but ignores extras, so intents for different tabs count as distinct, for example
         * when PendingIntents are matched.
         */
        private static final Uri DUMMY_URI = new Uri.Builder().authority("radio.fm.PuertoRico")
                .appendPath(CLASSNAME).build();

        /**
         * Binds the builder to MainActivity as its target.
         */
        public IntentBuilder(@NonNull Context context) {
            super(context, MainActivity.class);
        }

        /**
         * @param index an integer from 0 to {@link #BOTTOM_NAVIGATION__ITEM_IDS}.{@code length - 1}.
         */
        @SuppressWarnings("unchecked")
        @NonNull
        public <T extends IntentBuilder> T setShowTab(int index) {
            // Example: setShowTab(2) gives data with a query parameter named EXTRA_SHOW_TAB set to
            // "2" and an int extra of 2. No range check is done here; onCreate ignores values
            // outside 1 to length - 1.
            getIntent().setData(DUMMY_URI.buildUpon().appendQueryParameter(EXTRA_SHOW_TAB, Integer.toString(index))
                    .build())
                    .putExtra(EXTRA_SHOW_TAB, index);
            // The unchecked cast returns this builder typed as the caller's subclass, so chained
            // calls keep their type.
            return (T) this;
        }
    }

    /**
     * Builds a PendingIntent that reopens this activity through the builder's restart-task option.
     */
    @NonNull
    public static PendingIntent makeRestartTaskPendingIntent(@NonNull Context context) {
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls match one PendingIntent,
        // and its extras are replaced by the newest ones.
        return new IntentBuilder(context).makeRestartTask().buildPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Fetched in onCreate from ViewModelProviders, so the same model and its cursor query survive
     * configuration changes.
     */
    private ChannelModel channelModel;

    /**
     * View model whose cursor reads the RadioChannels table of RadioChannelsProvider. The
     * selection that picks one channel is supplied later by runNewChannelModelQuery.
     */
    protected static final class ChannelModel extends AcuVm {
        /**
         * The public constructor taking an Application lets the default ViewModelProviders factory
         * create this model.
         */
        public ChannelModel(@NonNull Application application) {
            super(application);
            // Only the content URI is fixed here; the other arguments start as null until a
            // channel id is queried.
            cursor.setParams(SimpleContract.getContentUri(application, RadioChannelsProvider.class,
                    RadioChannelsProvider.RadioChannels.class),
                    null, null, null, null);
        }
    }

    /**
     * The most recent cursor from channelModel. changeCursorRadioChannel closes it before storing
     * the next one, so at most one stays open.
     */
    private Cursor cursorRadioChannel;

    /**
     * Created lazily by getAudioManager on first use.
     */
    private AudioManager audioManager;
    private boolean startup = true;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; null while the matching
     * service is not connected.
     */
    private IWakeLockService radioChannelsUpdaterService;
    private IWakeLockService radioChannelPlayerService;

    /**
     * Starts as STATE_IDLE, so the refresh and country menu items are enabled before the updater
     * service first reports.
     */
    private int radioChannelsUpdaterServiceState = WakeLockService.STATE_IDLE;
    /**
     * Last state reported by the player service listener.
     */
    private int radioChannelPlayerServiceState = WakeLockService.STATE_IDLE;

    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout toolbarLayout;
    private BottomNavigationView bottomNavigation;
    /**
     * Shows the current channel's logo, or a fallback drawable when there is none, as set by
     * changeCursorRadioChannel.
     */
    private SimpleDraweeView imageAudioVisualizationCover;

    /**
     * Progress bar to notify user that background services such as {@link RadioChannelsUpdaterService} are working.
     */
    private View progressBarBackgroundServicesStates;

    /**
     * Listener registered on the updater service in onServiceConnected. Its state changes control
     * the menu items and the busy indicator.
     */
    private final IWakeLockServiceEventListener radioChannelsUpdaterServiceEventListener
            = new IWakeLockServiceEventListener.Stub() {
        @Override
        public void onStateChanged(final int newState) throws RemoteException {
            // The state is recorded even while finishing, so onCreateOptionsMenu reads the latest
            // value. STATE_IDLE enables the database and country menu items, and STATE_WORKING
            // shows the busy indicator.
            radioChannelsUpdaterServiceState = newState;
            if (isFinishing())
                return;

            // Views, menus and fragments are touched only inside runOnUiThread, because the binder
            // callback can arrive on a thread other than the main one.
            runOnUiThread(() -> {
                try {
                    // Rebuilds the menu so onCreateOptionsMenu reads the state just stored.
                    supportInvalidateOptionsMenu();

                    switch (newState) {
                        case WakeLockService.STATE_IDLE:
                            // The layout may lack the inline progress bar. In that case a loading
                            // dialog stands in, and it is removed by its fragment tag when the
                            // state returns to STATE_IDLE.
                            if (progressBarBackgroundServicesStates != null) {
                                progressBarBackgroundServicesStates.setVisibility(View.GONE);
                            } else {
                                final Fad7 fragment = (Fad7) getSupportFragmentManager()
                                        .findFragmentByTag("1fdfbaad-266e-4216-811d-b6963fb4c919");

                                // The dialog may not be present, for example when STATE_IDLE
                                // arrives without a prior STATE_WORKING, so it is removed only
                                // when found.
                                if (fragment != null)
                                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                            }
                            break;
                        case WakeLockService.STATE_WORKING:
                            if (progressBarBackgroundServicesStates != null) {
                                progressBarBackgroundServicesStates.setVisibility(View.VISIBLE);
                            } else {
                                LoadingFragment.showAsDialog(getSupportFragmentManager(),
                                        getString(R.string.text__loading_radios),
                                        RadioChannelsUpdaterService.class);
                            }
                            break;
                    }
                } catch (Throwable t) {
                    // Any failure here, such as an IllegalStateException from committing after the
                    // state was saved, is handed to go.e so it does not escape on the UI thread.
                    go.e(t);
                }
            });
        }

        // Messages from the updater service are not used here.
        @Override
        public void onMessage(Message msg) throws RemoteException {
        }
    };

    /**
     * Listener registered on the player service. Its state changes keep the shown channel in step
     * with playback and create the mini player.
     */
    private final IWakeLockServiceEventListener radioChannelPlayerServiceEventListener
            = new IWakeLockServiceEventListener.Stub() {
        // The listener object lives as long as the activity, and the finally block clears this
        // flag after the first call on any path. Only the very first state callback can switch to
        // the player tab, even if the listener is registered again.
        private boolean justConnected = true;

        @Override
        public void onStateChanged(final int newState) throws RemoteException {
            try {
                // Unlike the updater listener, the state is not recorded while finishing; the
                // finally block still clears justConnected.
                if (isFinishing())
                    return;

                radioChannelPlayerServiceState = newState;

                // Here we process the extra "channel_id" just in case the playing ID is different from displaying ID.
                final Bundle playerState = radioChannelPlayerService.getBundleValue("PLAYER_STATE");
                // -1 means no channel id is known from the player.
                long radioChannelId = -1L;
                if (playerState != null) {
                    radioChannelId = playerState.getLong(RadioChannelPlayerService.EXTRA_CHANNEL_ID, -1L);
                }

                // Example: the player reports 42 while the intent holds 7. The extra becomes 42
                // and the query runs again, so the cover logo follows the played channel. When
                // both are 42 nothing is queried.
                if (radioChannelId != -1) {
                    final long oldChannelId = getIntent().getLongExtra(INTERNAL_EXTRA_RADIO_CHANNEL_ID, -1L);
                    if (radioChannelId != oldChannelId) {
                        getIntent().putExtra(INTERNAL_EXTRA_RADIO_CHANNEL_ID, radioChannelId);
                        runNewChannelModelQuery();
                    }
                }

                switch (newState) {
                    case WakeLockService.STATE_WORKING:
                        // Only on the first callback, e.g. when the activity opens while something
                        // is already playing.
                        if (justConnected)
                            runOnUiThread(
                                    // Show PLAYER tab right after connecting to the service.
                                    () -> bottomNavigation.setSelectedItemId(R.id.action__player));

                        // This runnable is queued after the tab switch above, so on the first
                        // callback getSelectedItemId already returns the player tab and the new
                        // mini player is hidden.
                        runOnUiThread(() -> {
                            try {
                                BottomRadioChannelPlayerFragment playerFragment = (BottomRadioChannelPlayerFragment)
                                        getSupportFragmentManager().findFragmentById(R.id.fragment__player);
                                // The mini player is created once. Later STATE_WORKING states leave
                                // the existing fragment as it is.
                                if (playerFragment != null)
                                    return;

                                playerFragment = new BottomRadioChannelPlayerFragment();
                                // Asks the mini player to show its search menu item.
                                playerFragment.getArguments()
                                        .putBoolean(BottomRadioChannelPlayerFragment.EXTRA_SHOW_SEARCH_MENU_ITEM, true);

                                final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.fragment__player, playerFragment);
                                // The mini player is hidden while the full player tab is shown and
                                // visible on other tabs, the same rule onNavigationItemSelected
                                // applies.
                                if (bottomNavigation != null) {
                                    if (bottomNavigation.getSelectedItemId() == R.id.action__player) {
                                        ft.hide(playerFragment);
                                    } else {
                                        ft.show(playerFragment);
                                    }
                                }
                                ft.commit();
                            } catch (Throwable t) {
                                go.e(t);
                            }
                        });
                        break;
                }
            } finally {
                // Runs after every call, including the early return for finishing and a thrown
                // exception.
                justConnected = false;
            }
        }

        // Messages from the player service are not used here.
        @Override
        public void onMessage(final Message msg) throws RemoteException {
        }
    };

    /**
     * Receives replies from dialogs and fragments whose task ids getMessenger maps here. Each is
     * dispatched first by taskId, then by msg.what.
     */
    private final Messenger fad7Messenger = new Messenger(new Fad7Handler() {
        @Override
        public void handleMessage(@NonNull final Fad7 fad7, final int taskId,
                                  @NonNull final Message msg) {
            // The base handler sees every message before the task-specific handling below.
            super.handleMessage(fad7, taskId, msg);
            switch (taskId) {
                case TASK_ID__RADIO_CHANNEL_MANAGER_FRAGMENT: {
                    // We're looking for child
                    final FragmentManager fm;
                    try {
                        // getChildFragmentManager throws IllegalStateException when the sending
                        // fragment is no longer attached; the message is then dropped.
                        fm = fad7.getChildFragmentManager();
                    } catch (final IllegalStateException e) {
                        go.e(e);
                        break;
                    }
                    if (fm == null)
                        break;

                    switch (msg.what) {
                        // Created and destroyed are paired, so the back stack listener is attached
                        // to the child fragment manager while the manager fragment exists and
                        // removed before it goes away.
                        case MSG__RADIO_CHANNEL_MANAGER_FRAGMENT__FRAGMENT_CREATED:
                            fm.addOnBackStackChangedListener(
                                    radioChannelManagerFragmentChildFragmentManagerOnBackStackChangedListener);
                            break;
                        case MSG__RADIO_CHANNEL_MANAGER_FRAGMENT__FRAGMENT_DESTROYED:
                            fm.removeOnBackStackChangedListener(
                                    radioChannelManagerFragmentChildFragmentManagerOnBackStackChangedListener);
                            break;
                        case MSG__RADIO_CHANNEL_MANAGER_FRAGMENT__RADIO_REGION_CLICKED:
                            // The region name is stored as the subtitle extra, then
                            // updateActionBar reads it back to title the toolbar.
                            getIntent().putExtra(INTERNAL_EXTRA_SUB_TITLE, msg.getData()
                                    .getCharSequence(RadioChannelManagerFragment.EXTRA_RADIO_REGION_NAME));
                            updateActionBar();
                            break;
                    }
                    break;
                }

                case TASK_ID__CONFIRM_USER_TO_EXIT_APP:
                    switch (msg.what) {
                        // Only the positive button acts. The negative button leaves the app
                        // running.
                        case Fad7.MSG__POSITIVE_BUTTON:
                            // First, pause radio/podcast
                            RadioChannelPlayerService.IntentBuilder.newPauser(getContext()).start();

                            // Finishes right after sending the pause request; the player service
                            // is asked to pause rather than stop.
                            finish();
                            break;
                    }
                    break;

                case TASK_ID__ASK_USER_TO_RATE_APP:
                    switch (msg.what) {
                        case Fad7.MSG__POSITIVE_BUTTON:
                            // The stored acceptance keeps onCreate from asking again on the tenth
                            // start.
                            AppSettings.setUserAcceptedToRateApp(getContext(), true);
                            showRatingDialog();
                            break;
                    }
                    break;

                case TASK_ID__SHOW_INTERSTITIAL_AD_THEN_PLAYER_TAB:
                    switch (msg.what) {
                        // MSG__LOADING_DONE comes from the loading dialog shown by
                        // checkUserChannelPlayedCountAndShowInterstitialAd.
                        case Fad7.MSG__LOADING_DONE:
                            // showInterstitialAd returns false when no ad could be shown, for
                            // example while the checkout page is open; the player tab is then
                            // selected directly.
                            if (!showInterstitialAd()) {
                                // Showing ad failed
                                bottomNavigation.setSelectedItemId(R.id.action__player);
                            } else {
                                // Showing ad succeeded. Once the ad is closed, restart this activity
                                // with the player tab shown.
                                addFragmentTasks(() -> {
                                    // The restart carries setShowTab(PLAYER_FRAGMENT_INDEX), so
                                    // onCreate of the new instance selects tab 2 and builds the
                                    // player fragment.
                                    new IntentBuilder(getContext()).setShowTab(PLAYER_FRAGMENT_INDEX).makeRestartTask()
                                            .start();
                                    finish();
                                });
                            }
                            break;
                    }
                    break;
            }
        }
    }); // fad7Messenger

    /**
     * Recomputes the toolbar title and up arrow whenever the channel manager's child back stack
     * grows or shrinks.
     */
    private final FragmentManager.OnBackStackChangedListener
            radioChannelManagerFragmentChildFragmentManagerOnBackStackChangedListener
            = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // Picks the region subtitle and up arrow from the new back stack depth.
            updateActionBar();
        }
    };

    /**
     * Handles a tab selection: builds a new content fragment, replaces the content container,
     * shows or hides the mini player, records the tab index and refreshes the toolbar and menu.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener bottomNavigationOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            final int itemId = item.getItemId();
            // Every tab shows the mini player except the player tab, which already shows the full
            // player.
            boolean showBottomRadioChannelPlayerFragment = true;

            final Fragment contentFragment;
            switch (item.getItemId()) {
                case R.id.action__channels:
                    GoogleAnalytics.sendScreenView(getContext(), GoogleAnalytics.Screen.RADIO_CHANNELS);
                    // A new fragment is built on each selection, so a tab does not keep the state
                    // of its previous instance.
                    contentFragment = makeNewRadioChannelManagerFragment();
                    break;

                case R.id.action__favorites:
                    GoogleAnalytics.sendScreenView(getContext(), GoogleAnalytics.Screen.FAVORITE_RADIO_CHANNELS);
                    contentFragment = new RadioChannelsFragment();
                    ((RadioChannelsFragment) contentFragment).setTaskId(TASK_ID__RADIO_CHANNELS_FRAGMENT)
                            .addMessengerProviderAsParentActivity();
                    final Bundle args = contentFragment.getArguments();
                    // Index 1 and the favorites-only flag make this list the favorites tab.
                    args.putInt(BaseFragment.EXTRA_INDEX, FAVORITES_FRAGMENT_INDEX);
                    args.putBoolean(RadioChannelsFragment.EXTRA_SHOW_FAVORITES_ONLY, true);
                    break;

                case R.id.action__player:
                    GoogleAnalytics.sendScreenView(getContext(), GoogleAnalytics.Screen.RADIO_PLAYER);
                    showBottomRadioChannelPlayerFragment = false;
                    // The full player receives the channel id stored in the intent, or -1 when
                    // none is known yet.
                    contentFragment = new RadioChannelPlayerFragment();
                    final Bundle args2 = contentFragment.getArguments();
                    args2.putInt(BaseFragment.EXTRA_INDEX, PLAYER_FRAGMENT_INDEX);
                    args2.putLong(RadioChannelPlayerFragment.EXTRA_CHANNEL_ID,
                            getIntent().getLongExtra(INTERNAL_EXTRA_RADIO_CHANNEL_ID, -1L));
                    break;

                default:
                    // Unknown ids are consumed without changing the content.
                    return true;
            }

            // The mini player exists only after the player listener first sees STATE_WORKING.
            // Until then it is null and only the content fragment is replaced.
            BottomRadioChannelPlayerFragment bottomRadioChannelPlayerFragment = null;
            try {
                // By default, we show mini-player right below the fragments
                bottomRadioChannelPlayerFragment = (BottomRadioChannelPlayerFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.fragment__player);
            } catch (Throwable t) {
                // A failed lookup leaves the mini player null, so the content is still replaced.
                go.e(t);
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.activity__main__fragment__content, contentFragment);
            if (bottomRadioChannelPlayerFragment != null) {
                if (showBottomRadioChannelPlayerFragment)
                    ft.show(bottomRadioChannelPlayerFragment);
                else
                    ft.hide(bottomRadioChannelPlayerFragment);
            }

            ft.commit();

            // Update current tab index
            for (int i = 0; i < BOTTOM_NAVIGATION__ITEM_IDS.length; i++) {
                if (BOTTOM_NAVIGATION__ITEM_IDS[i] != itemId)
                    continue;

                getIntent().putExtra("a9c2069d-fb12-404c-881f-0242d8f5f4df.PARENT_ACTIVITY.CURRENT_TAB_INDEX", i);
                break;
            }

            // commit only schedules the transaction, so updateActionBar is posted to run after it,
            // when the new content fragment can be found.
            bottomNavigation.post(() -> updateActionBar());
            // Rebuilds the menu for the newly selected tab.
            runOnUiThread(() -> supportInvalidateOptionsMenu());

            return true;
        }
    };

    /**
     * Reselecting the channels tab calls RadioChannelsFragment.performBackButtonClick; reselecting
     * any other tab does nothing.
     */
    private final BottomNavigationView.OnNavigationItemReselectedListener
            bottomNavigationOnNavigationItemReselectedListener
            = new BottomNavigationView.OnNavigationItemReselectedListener() {
        @Override
        public void onNavigationItemReselected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action__channels:
                    RadioChannelsFragment.performBackButtonClick(getContext());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The layout and action bar options are set before super.onCreate, and the view lookups
        // below come after that call.
        assignIntentBuilder().setUseToolbarAsActionBar(false).setLayoutId(R.layout.activity__main);
        super.onCreate(savedInstanceState);

        // Scheduled on every creation of this activity.
        CommonReceiver.scheduleToUpdateRadioChannels(this);

        // Hardware volume keys control the music stream while this activity has focus.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        appBarLayout = Views.findById(this, R.id.appbar_layout);
        toolbarLayout = Views.findById(this, R.id.toolbar_layout);

        final ImageView imageAudioVisualization = Views.findById(this, R.id.image__audio_visualization);
        imageAudioVisualizationCover = Views.findById(this, R.id.image__audio_visualization_cover);

        final Toolbar toolbar = Views.findById(this, R.id.toolbar);
        bottomNavigation = Views.findById(this, R.id.bottom_navigation);
        // May return null when the layout lacks the progress bar; the updater listener handles
        // that case.
        progressBarBackgroundServicesStates = Views.findById(this, R.id
                .activity__main__progress_bar__background_services_states);

        Themes.applyActionBarTheme(this, toolbar);
        setSupportActionBar(toolbar);

        final int actionBarTextColor = Ru.getColor(this, R.color.action_bar__text);
        toolbar.setTitleTextColor(actionBarTextColor);
        toolbar.setSubtitleTextColor(actionBarTextColor);

        toolbarLayout.setCollapsedTitleTextColor(Ru.getColor(this, R.color.action_bar__text));
        // The expanded title is transparent, so only the collapsed toolbar shows a title.
        toolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);

        bottomNavigation.setOnNavigationItemSelectedListener(bottomNavigationOnNavigationItemSelectedListener);
        bottomNavigation.setOnNavigationItemReselectedListener(bottomNavigationOnNavigationItemReselectedListener);

        // Resets the stored tab index to the channels tab; each later selection overwrites it.
        getIntent().putExtra("a9c2069d-fb12-404c-881f-0242d8f5f4df.PARENT_ACTIVITY.CURRENT_TAB_INDEX", 0);
        
        // The channels tab is excluded because it is already selected, so setSelectedItemId would
        // only fire the reselect listener. Example: EXTRA_SHOW_TAB 2 selects the player id and the
        // selection listener builds the player fragment. Index 0, negative or too large loads the
        // manager fragment, but only on a fresh start; after a restore the fragment manager brings
        // back the previous content.
        final int tabIndex = getIntent().getIntExtra(EXTRA_SHOW_TAB, CHANNELS_FRAGMENT_INDEX);
        if (tabIndex >= 0 && tabIndex != CHANNELS_FRAGMENT_INDEX && tabIndex < BOTTOM_NAVIGATION__ITEM_IDS.length) {
            bottomNavigation.setSelectedItemId(BOTTOM_NAVIGATION__ITEM_IDS[tabIndex]);
        } else if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity__main__fragment__content, makeNewRadioChannelManagerFragment())
                    .commit();
        }

        // The animated image is set one second after creation.
        imageAudioVisualization.postDelayed(
                () -> imageAudioVisualization.setImageResource(R.drawable.audio_visualization), 1000L);

        toolbar.postDelayed(() -> {
            // setBackground only exists from JELLY_BEAN. Older devices use the deprecated setter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                toolbar.setBackground(null);
            else
                toolbar.setBackgroundDrawable(null);
        }, 1000L);

        // Bind to some services
        for (final Class<?> cls : new Class<?>[] { RadioChannelsUpdaterService.class,
                RadioChannelPlayerService.class, }) {
            // This activity is the ServiceConnection for both services, so onServiceConnected
            // tells them apart by class name. BIND_AUTO_CREATE creates each service if it is not
            // running.
            bindService(new Intent(this, cls), this, Context.BIND_AUTO_CREATE);
        }

        // First, let's check how many times the user has launched the app.
        final int appStartCount = AppSettings.getAppStartCount(this);
        // The rating prompt appears when the count read is exactly 4, and again at 10 only if the
        // user has not accepted. Any other count shows nothing.
        switch (appStartCount) {
            case 4:
                askUserToRateApp();
                break;
            case 10:
                // Then, we check if he has accepted to rate.
                if (!AppSettings.didUserAcceptToRateApp(this))
                    askUserToRateApp();
                break;
        }

        // record the time user launches the App for the next full-feature checking
        AppSettings.setUserLastAppUseNowAndUpdateReminder(this);

        // Check if we should show dialog to ask user to enable full-features
        if (AppSettings.incrementAppWithNewFeaturesStartCount(this) == 5) {
            // Runs only when the value returned by the increment is exactly 5.
            checkFullFeaturesToShowReminder();
        }

        // Ask for user's country if necessary.
        if (TextUtils.isEmpty(AppSettings.getWebServiceCountryCode(this))) {
            // An empty country code opens CountryCodeGetterFragment to obtain one.
            new CountryCodeGetterFragment().show(getSupportFragmentManager());
        }

        // Each cursor the model publishes is handed to changeCursorRadioChannel, which updates the
        // cover image.
        channelModel = ViewModelProviders.of(this).get(ChannelModel.class);
        channelModel.cursor.observe(this, cursor -> changeCursorRadioChannel(cursor));

        // The first query uses the channel id in the intent, -1 when none has been set.
        runNewChannelModelQuery();
    } // onCreate()

    @Override
    protected void onResume() {
        super.onResume();
        // The Facebook event logging is guarded by a resource flag and needs
        // ICE_CREAM_SANDWICH_MR1 or later.
        // Activation and deactivation follow the same rule so the two calls stay paired.
        if (getResources().getBoolean(R.bool.facebook_sdk__enabled)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AppEventsLogger.activateApp(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors the check in onResume so deactivation runs only where activation did.
        if (getResources().getBoolean(R.bool.facebook_sdk__enabled)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AppEventsLogger.deactivateApp(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The common menu setup runs after inflating this activity's menu and before the items
        // below are adjusted.
        getMenuInflater().inflate(R.menu.activity__main, menu);
        setupCommonOptionMenu(menu);

        for (int id : new int[] { R.id.action__refresh_database, R.id.action__change_country, }) {
            // Database refresh and country change are allowed only while the updater service is
            // idle.
            menu.findItem(id).setEnabled(radioChannelsUpdaterServiceState == WakeLockService.STATE_IDLE);
        }

        MenuItem m = menu.findItem(R.id.action__enable_full_features);
        // The item is kept hidden; its title is still built with the coloured span.
        m.setVisible(false);
        m.setTitle(buildTitleForMenuItemEnableFullFeatures());

        // Visibility follows the feature flags each time the menu is rebuilt, for example after
        // supportInvalidateOptionsMenu.
        menu.findItem(R.id.action__audio_effects)
                .setVisible(AppSettings.Features.areAudioEffectsEnabled(this));

        menu.findItem(R.id.action__schedules)
                .setVisible(AppSettings.Features.areSchedulesEnabled(this));
        return true;
    }

    @NonNull
    private CharSequence buildTitleForMenuItemEnableFullFeatures() {
        // The colour span covers the whole text, from 0 to its length, with no span flags.
        final SpannableString result =
                new SpannableString(getString(R.string.text__enable_pro_features_for_free));
        result.setSpan(
                new ForegroundColorSpan(Ru.getColor(this,
                        R.color.activity__main__menu_item__enable_full_features__text_color)),
                0, result.length(), 0);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Stays true for every item handled here; only the default branch can change it.
        boolean result = true;

        Intent i;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like back: any tab other than channels switches to
                // channels, and only there does back reach the default handling.
                onBackPressed();
                break;

            case R.id.action__audio_effects:
                AudioEffectsFragment.startActivity(getContext());
                break;

            case R.id.action__change_ad_consent:
                collectUserAdConsent();
                break;

            case R.id.action__change_country:
                // Started for a result, so onActivityResult restarts the activity when the country
                // change returns RESULT_OK.
                new ActivityWithFragments.IntentBuilder(getContext(), DialogWhenLargeActivity.class)
                        .setHomeAsUp()
                        .setFragment(CountrySelectorFragment.class)
                        .setTitle(R.string.text__change_country)
                        .startForResult(this, REQ_CHANGE_COUNTRY);
                break;

            case R.id.action__contact_email:
                new EmailBuilder(getContext())
                        .addRecipients(getString(R.string.s__support_email))
                        .setSubject(getString(R.string.app_name))
                        .start();
                break;

            case R.id.action__enable_full_features:
                // Trigger something to enable user to enable full-features
                checkFullFeaturesToShowReminder();
                break;

            case R.id.action__exit:
                if (AppSettings.Ads.isPopupEnabledForExitMenuItem(this)) {
                    // When the exit popup is enabled and the native ad fragment is shown, that
                    // replaces the confirmation dialog for this tap.
                    if (showNativeAdFragmentForLeaving(true))
                        break;
                }

                // Replies reach fad7Messenger under TASK_ID__CONFIRM_USER_TO_EXIT_APP, which
                // pauses playback and finishes on the positive button.
                new Fad7(TASK_ID__CONFIRM_USER_TO_EXIT_APP, new MessengerProvider[] { this })
                        .setMessage(R.string.s__confirm_exiting_app)
                        .setPositiveButton(android.R.string.yes)
                        .setNegativeButton(android.R.string.no)
                        .show(getSupportFragmentManager());
                break;

            case R.id.action__privacy_policy:
                try {
                    // ActivityNotFoundException is thrown when no app can open the privacy policy
                    // address.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            RadioWebService.ServerFactory.getServer(getContext())
                                    .getUrlOfPrivacyPolicies(getContext())));
                } catch (final ActivityNotFoundException e) {
                    go.e(e);
                }
                break;

            case R.id.action__rate_us:
                showRatingDialog();
                break;

            case R.id.action__refresh_database:
                // Forces a full update of all regions from the server on any network. The
                // updater's state changes come back through its listener, which disables this item
                // while it works.
                RadioChannelsUpdaterService.IntentBuilder.newAllRegionsUpdater(getContext())
                        .setAlwaysUpdateFromServer(true)
                        .setUpdateOnAllAvailableNetworks(true)
                        .start();

                // Update podcasts
                PodcastUpdaterService.IntentBuilder.newAllPodcastsUpdater(getContext()).start();
                break;

            case R.id.action__schedules:
                SchedulesFragment.startActivityAsEditor(getContext());
                break;

            case R.id.action__share:
                try {
                    final String chooserTitle = getString(R.string.ptext__s_for_android
                            , getString(R.string.app_name));
                    final String message = String.format("%s: %s",
                            chooserTitle,
                            "https://play.google.com/store/apps/details?id=radio.fm.PuertoRico");
                    // A plain-text ACTION_SEND formatted as "title: store address"; no chooser is
                    // created.
                    i = new Intent(Intent.ACTION_SEND)
                            .setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, message);
                    startActivity(i);
                } catch (final ActivityNotFoundException e) {
                    go.e(e);
                }
                break;

            default:
                // The common handler is tried first; when it reports false, the framework default
                // decides the result.
                if (!handleCommonMenuItemClicks(item.getItemId()))
                    result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // From any tab other than channels, back first switches to channels. Only a second press
        // there reaches the default handling.
        switch (bottomNavigation.getSelectedItemId()) {
            case R.id.action__channels:
                super.onBackPressed();
                break;

            default:
                // Make CHANNELS tab to be selected and let user choose from there.
                bottomNavigation.setSelectedItemId(R.id.action__channels);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Volume keys are consumed here. Without FLAG_SHOW_UI no volume panel is shown, and the
        // music stream is adjusted directly.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                break;

            default:
                // Other keys keep their default handling and result.
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CHANGE_COUNTRY:
                switch (resultCode) {
                    case RESULT_OK:
                        // The previous region is reset to -1 so the new country does not start in
                        // a region of the old one.
                        AppSettings.setUserLastWorkingRadioRegionId(this, -1L);

                        // First, stop the service
                        RadioChannelPlayerService.IntentBuilder.newPauser(this).start();

                        // Restart the activity
                        new MainActivity.IntentBuilder(this).makeRestartTask().start();

                        finish();
                        break;
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // unbindService is called once for both bindings because this activity is the single
        // connection object used for both services. Both listeners are unregistered and the fields
        // cleared first, so the services stop calling them. The bindings are released even when
        // no service is connected (not yet, or no longer).
        if (radioChannelsUpdaterService != null || radioChannelPlayerService != null) {
            // The order of the two calls does not matter; each only affects the field for its own
            // class name.
            onServiceDisconnected(new ComponentName(this, RadioChannelPlayerService.class));
            onServiceDisconnected(new ComponentName(this, RadioChannelsUpdaterService.class));
        }
        try {
            // A failure from unbindService is handed to go.e so onDestroy still completes.
            unbindService(this);
        } catch (final Throwable t) {
            go.e(t);
        }

        // Record the timestamp here.
        AppSettings.setUserLastAppUseNowAndUpdateReminder(this);

        super.onDestroy();
    }

    @Override
    protected boolean showInterstitialAd() {
        // Looks up the fragment with the checkout tag; instanceof is false for a null result, so a
        // missing page allows the ad.
        try {
            // Don't show interstitial ad if you're in full features enabler page.
            final Fragment checkoutPage = getSupportFragmentManager()
                    .findFragmentByTag("513ca9be-cb24-4e62-87fe-99869c27c6d6");
            if (checkoutPage instanceof FullFeaturesEnablerFragment)
                return false;
        } catch (final Throwable t) {
            go.e(t);
        }

        // The base class decides whether an ad is actually shown and reports it.
        return super.showInterstitialAd();
    }

    @Override
    protected void onInterstitialAdClosed() {
        super.onInterstitialAdClosed();

        // Finishes only when the flag extra is true. The extras in the list are then removed, so
        // the flag applies to one ad close only.
        if (getIntent().getBooleanExtra(INTERNAL_EXTRA_FINISH_ON_INTERSTITIAL_AD_CLOSED, false))
            finish();

        final String[] extrasToRemove = {
                INTERNAL_EXTRA_FINISH_ON_INTERSTITIAL_AD_CLOSED,
        };
        for (String e : extrasToRemove)
            getIntent().removeExtra(e);
    } // onInterstitialAdClosed()

    /** Show the rating dialog */
    private void showRatingDialog() {
        try {
            // show can fail, for example after the state was saved; the failure is handed to go.e
            // instead of crashing.
            new RatingFragment().show(getSupportFragmentManager());
        } catch (final Throwable t) {
            go.e(t);
        }
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        // Both bindings share this callback, so the component class name decides which field and
        // listener are used.
        final String className = name.getClassName();
        if (RadioChannelsUpdaterService.class.getName().equals(className)) {
            radioChannelsUpdaterService = IWakeLockService.Stub.asInterface(service);

            try {
                radioChannelsUpdaterService.registerEventListener(radioChannelsUpdaterServiceEventListener);
            } catch (final RemoteException e) {
                // When the listener cannot be registered, the user gets a long toast and the
                // activity finishes.
                go.e(e);
                ToastsService.startToShowLongToast(this, R.string.msg__unknown_error_try_again);
                finish();
            }
        } else if (RadioChannelPlayerService.class.getName().equals(className)) {
            radioChannelPlayerService = IWakeLockService.Stub.asInterface(service);

            try {
                radioChannelPlayerService.registerEventListener(radioChannelPlayerServiceEventListener);
            } catch (final RemoteException e) {
                go.e(e);
                ToastsService.startToShowLongToast(this, R.string.msg__unknown_error_try_again);
                finish();
            }
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        // The null checks make repeated calls harmless, such as onDestroy calling this after the
        // system already disconnected the service.
        final String className = name.getClassName();
        if (RadioChannelsUpdaterService.class.getName().equals(className)) {
            if (radioChannelsUpdaterService != null) {
                try {
                    radioChannelsUpdaterService.unregisterEventListener(radioChannelsUpdaterServiceEventListener);
                } catch (final RemoteException e) {
                    go.e(e);
                }
                radioChannelsUpdaterService = null;
            }
        } else if (RadioChannelPlayerService.class.getName().equals(className)) {
            if (radioChannelPlayerService != null) {
                try {
                    radioChannelPlayerService.unregisterEventListener(radioChannelPlayerServiceEventListener);
                } catch (final RemoteException e) {
                    go.e(e);
                }
                radioChannelPlayerService = null;
            }
        }
    }

    @Nullable
    @Override
    public Messenger getMessenger(@NonNull Fad7 fad7) {
        // Each task id this activity creates dialogs or fragments with is routed to fad7Messenger;
        // any other id falls back to the base class.
        switch (fad7.getTaskId()) {
            case TASK_ID__ASK_USER_TO_RATE_APP:
            case TASK_ID__CONFIRM_USER_TO_EXIT_APP:
            case TASK_ID__RADIO_CHANNEL_MANAGER_FRAGMENT:
            case TASK_ID__RADIO_CHANNELS_FRAGMENT:
            case TASK_ID__SHOW_INTERSTITIAL_AD_THEN_PLAYER_TAB:
                return fad7Messenger;

            default:
                return super.getMessenger(fad7);
        }
    }

    private void runNewChannelModelQuery() {
        // The selection is built from the column name, '=' and the channel id in the intent extra,
        // which is -1 when unset.
        channelModel.cursor.setParams(null,
                Strings.join("channel_id", '=',
                        getIntent().getLongExtra(INTERNAL_EXTRA_RADIO_CHANNEL_ID, -1L)),
                null, null);
    }

    /**
     * Closes the previous cursor before storing the new one. A null cursor simply clears the field
     * and shows the fallback image.
     */
    private synchronized void changeCursorRadioChannel(@Nullable Cursor newCursor) {
        if (cursorRadioChannel != null)
            cursorRadioChannel.close();
        cursorRadioChannel = newCursor;

        Uri imageUri = null;
        // moveToFirst is false for an empty cursor, so no row leaves imageUri null.
        if (newCursor != null && newCursor.moveToFirst()) {
            final String imageUriText = newCursor.getString(
                    newCursor.getColumnIndex("logo_uri"));
            // An empty or null logo_uri also leads to the fallback drawable.
            if (!TextUtils.isEmpty(imageUriText))
                imageUri = Uri.parse(imageUriText);
        }

        if (imageUri != null)
            imageAudioVisualizationCover.setImageURI(imageUri);
        else
            imageAudioVisualizationCover.setImageResource(R.drawable.ic_tabletop_radio);
    } // changeCursorRadioChannel()

    private void checkFullFeaturesToShowReminder() {
    }

    @NonNull
    private RadioChannelManagerFragment makeNewRadioChannelManagerFragment() {
        // Each message comes from the Message pool. The fragment sends them back with this task id
        // through the parent activity's messenger, where fad7Messenger handles them.
        final RadioChannelManagerFragment f = (RadioChannelManagerFragment) new RadioChannelManagerFragment()
                .setOnRadioRegionClickedListener(Message.obtain(null,
                        MSG__RADIO_CHANNEL_MANAGER_FRAGMENT__RADIO_REGION_CLICKED))
                .setTaskId(TASK_ID__RADIO_CHANNEL_MANAGER_FRAGMENT)
                .addMessengerProviderAsParentActivity()
                .setOnCreateListener(Message.obtain(null,
                        MSG__RADIO_CHANNEL_MANAGER_FRAGMENT__FRAGMENT_CREATED))
                .setOnDestroyListener(Message.obtain(null,
                        MSG__RADIO_CHANNEL_MANAGER_FRAGMENT__FRAGMENT_DESTROYED));

        final Bundle args = f.getArguments();
        // Index 0 marks this fragment as the channels tab.
        args.putInt(BaseFragment.EXTRA_INDEX, CHANNELS_FRAGMENT_INDEX);

        return f;
    } // makeNewRadioChannelManagerFragment()

    @NonNull
    private AudioManager getAudioManager() {
        // The system service is fetched once and then reused.
        if (audioManager == null)
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        return audioManager;
    }

    private void updateActionBar() {
        // Returns early when called before onCreate has found the views.
        if (toolbarLayout == null || bottomNavigation == null)
            return;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null)
            return;

        boolean showHomeAsUp = false;

        boolean isTitleShowable = false;
        CharSequence subTitle = null;

        // Only the channels tab can show the up arrow and subtitle. Example: after a region is
        // clicked the child back stack holds 1 entry, so the arrow shows and the title is the
        // region name; with an empty back stack the activity title returns. Other tabs always get
        // the activity title and no arrow.
        switch (bottomNavigation.getSelectedItemId()) {
            case R.id.action__channels:
                final FragmentManager fm = getSupportFragmentManager();
                if (fm != null) {
                    final RadioChannelManagerFragment f =
                            (RadioChannelManagerFragment) fm.findFragmentById(R.id.activity__main__fragment__content);
                    final FragmentManager cfm = f.getChildFragmentManager();
                    showHomeAsUp = cfm != null && cfm.getBackStackEntryCount() > 0;
                    isTitleShowable = showHomeAsUp;
                    if (isTitleShowable)
                        subTitle = getIntent().getCharSequenceExtra(INTERNAL_EXTRA_SUB_TITLE);
                }
                break;
        }

        // An empty subtitle falls back to the activity title even when a title may be shown.
        if (isTitleShowable && !TextUtils.isEmpty(subTitle)) {
            toolbarLayout.setTitle(subTitle);
        } else {
            toolbarLayout.setTitle(getTitle());
        }

        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    } // updateActionBar()

    /** Ask user to rate the app */
    private void askUserToRateApp() {
        // Only the positive button acts in fad7Messenger: it records acceptance and shows the
        // rating dialog. Later and cancel leave nothing stored.
        new Fad7(TASK_ID__ASK_USER_TO_RATE_APP, new MessengerProvider[] { this })
                .setMessage(R.string.text__rate_this_app)
                .setPositiveButton(R.string.rate)
                .setNegativeButton(android.R.string.cancel)
                .setNeutralButton(R.string.later)
                .show(getSupportFragmentManager());
    }

    @Override
    protected IntentFilter shouldUseGi3() {
        // Each action listed here has its own branch in onReceiveGi3Broadcast.
        return Gi3.newIntentFilter(null,
                INTERNAL_ACTION_SHOW_INTERSTITIAL_AD,
                INTERNAL_ACTION_REPORT_RADIO_CHANNEL_DOWN,
                INTERNAL_ACTION_SHOW_RATING_DIALOG,
                INTERNAL_ACTION_SHOW_PLAYER_TAB,
                "a9c2069d-fb12-404c-881f-0242d8f5f4df.ALL_FEATURES_ENABLED",
                "a9c2069d-fb12-404c-881f-0242d8f5f4df.SHOW_FULL_FEATURES_REMINDER",
                "a9c2069d-fb12-404c-881f-0242d8f5f4df.PLAY_RADIO_CHANNEL",
                "a9c2069d-fb12-404c-881f-0242d8f5f4df.PLAY_PODCAST_EPISODE"
        );
    }

    @Override
    protected void onReceiveGi3Broadcast(@NonNull BroadcastReceiver receiver,
                                         @NonNull Intent intent,
                                         @Nullable String action,
                                         @Nullable Uri data) {
        // The base class handles the broadcast before the actions below.
        super.onReceiveGi3Broadcast(receiver, intent, action, data);

        if (INTERNAL_ACTION_SHOW_INTERSTITIAL_AD.equals(action)) {
            showInterstitialAd();
        } else if (INTERNAL_ACTION_REPORT_RADIO_CHANNEL_DOWN.equals(action)) {
            try {
                // Show message
                final Fad7 fad7 = new Fad7()
                        .setMessage(R.string.msg__channel_not_available)
                        .setPositiveButton(android.R.string.ok);
                fad7.show(getSupportFragmentManager());
            } catch (final Throwable t) {
                go.e(t);
            }
        } else if (INTERNAL_ACTION_SHOW_RATING_DIALOG.equals(action)) {
            showRatingDialog();
        } else if (INTERNAL_ACTION_SHOW_PLAYER_TAB.equals(action)) {
            if (bottomNavigation != null)
                bottomNavigation.setSelectedItemId(R.id.action__player);
        } else if ("a9c2069d-fb12-404c-881f-0242d8f5f4df.SHOW_FULL_FEATURES_REMINDER".equals(action)) {
            checkFullFeaturesToShowReminder();
        } else if ("a9c2069d-fb12-404c-881f-0242d8f5f4df.ALL_FEATURES_ENABLED".equals(action)) {
            // Nothing here to do
        } else if ("a9c2069d-fb12-404c-881f-0242d8f5f4df.PLAY_RADIO_CHANNEL".equals(action)) {
            // Defaults to -1 when the broadcast carries no id.
            final long channelId = intent.getLongExtra("a9c2069d-fb12-404c-881f-0242d8f5f4df.ID", -1L);
            try {
                // Open channel detail if given channel is playing
                final Bundle playerState = radioChannelPlayerService != null
                        ? radioChannelPlayerService.getBundleValue("PLAYER_STATE")
                        : null;

                final long playingChannelId = playerState != null
                        ? playerState.getLong(RadioChannelPlayerService.EXTRA_CHANNEL_ID, -1L)
                        : -1L;

                // Example: channel 42 is playing and the broadcast asks for 42, so only the player
                // tab is shown and playback is not restarted. A -1 from the player never matches.
                if (playingChannelId != -1L && playingChannelId == channelId) {
                    // User wants to see the playing channel --> show player tab
                    bottomNavigation.setSelectedItemId(R.id.action__player);
                    return;
                }
            } catch (final Throwable t) {
                // If the player state cannot be read, the channel is played as new.
                go.e(t);
            }

            // Set playing channelId to Intent extra so it can be used to move to player tab
            getIntent().putExtra(INTERNAL_EXTRA_RADIO_CHANNEL_ID, channelId);
            runNewChannelModelQuery();

            // false means no ad or loading dialog is pending, so the tab switches now. true leaves
            // the switch to the ad flow or its handler.
            if (!checkUserChannelPlayedCountAndShowInterstitialAd())
                bottomNavigation.setSelectedItemId(R.id.action__player);

            // Start playing this new channel
            RadioChannelPlayerService.IntentBuilder.newChannelPlayer(getContext(), channelId).start();

        } else if ("a9c2069d-fb12-404c-881f-0242d8f5f4df.PLAY_PODCAST_EPISODE".equals(action)) {
            // Unlike the channel branch, this one leaves the channel-id extra and the cover query
            // as they are.
            final long episodeId = intent.getLongExtra("a9c2069d-fb12-404c-881f-0242d8f5f4df.ID", -1L);
            try {
                // Open episode if given episode is playing
                final Bundle playerState = radioChannelPlayerService != null
                        ? radioChannelPlayerService.getBundleValue("PLAYER_STATE")
                        : null;

                final long playingId = playerState != null
                        ? playerState.getLong(RadioChannelPlayerService.EXTRA_EPISODE_ID, -1L)
                        : -1L;

                // The same check as for channels, using the episode id from the player state.
                if (playingId != -1L && playingId == episodeId) {
                    // User wants to see the playing episode --> show player tab
                    bottomNavigation.setSelectedItemId(R.id.action__player);
                    return;
                }
            } catch (final Throwable t) {
                go.e(t);
            }

            if (!checkUserChannelPlayedCountAndShowInterstitialAd())
                bottomNavigation.setSelectedItemId(R.id.action__player);

            // Start playing this new episode
            RadioChannelPlayerService.IntentBuilder.newEpisodePlayer(getContext(), episodeId).start();
        }
    } // onReceiveGi3Broadcast()

    /**
     * A channel has just be played. Check to see if we should show the interstitial ad.
     *
     * @return {@code true} if showing ad succeed.
     */
    private boolean checkUserChannelPlayedCountAndShowInterstitialAd() {
        // Stays true when a loading dialog is shown, even though the ad has not appeared yet.
        boolean result = true;

        // On the player tab the count is increased here and compared with the second start and
        // frequency values.
        if (bottomNavigation.getSelectedItemId() == R.id.action__player) {
            // The user is playing inside player tab. Check a different logic
            final int playTapCount = AppSettings.incrementPlayerScreenPlayTapCount(this);
            final int interstitialAdStartAt = AppSettings.Ads.getSecondInterstitialAdStartAt(getContext());
            final int interstitialAdFrequency = AppSettings.Ads.getSecondInterstitialAdFrequency(getContext());

            // Example: start 3 and frequency 2 match counts 3, 5 and 7. showInterstitialAd runs
            // only on a matching count because of short-circuit evaluation, and its result becomes
            // the return value.
            result = playTapCount >= interstitialAdStartAt &&
                    (playTapCount - interstitialAdStartAt) % interstitialAdFrequency == 0
                    && showInterstitialAd();

        } else {
            // Outside the player tab, the channel played count is read here without being
            // increased, and a loaded ad is required first.
            final int userChannelPlayedCount = AppSettings.getUserChannelPlayedCount(this);
            final int interstitialAdStartAt = AppSettings.Ads.getInterstitialStartAt(getContext());
            final int interstitialAdFrequency = AppSettings.Ads.getInterstitialFrequency(getContext());

            // Same schedule as the player tab branch, based on the channel played count. A dialog
            // is shown first and its MSG__LOADING_DONE message calls showInterstitialAd. The method
            // returns true here even though the ad has not been shown yet, so the caller leaves tab
            // switching to that message handler.
            if (isInterstitialAdLoaded() && userChannelPlayedCount >= interstitialAdStartAt &&
                    (userChannelPlayedCount - interstitialAdStartAt) % interstitialAdFrequency == 0) {
                // Show a dialog asking the user to show ad

                RadioChannelPlayerServiceLoadingFragment.newInstance()
                        .addMessengerProviders(this)
                        .setTaskId(TASK_ID__SHOW_INTERSTITIAL_AD_THEN_PLAYER_TAB)
                        .show(getSupportFragmentManager());
            } else {
                // No schedule match or no loaded ad means nothing is pending, so the caller
                // switches tabs itself.
                result = false;
            }
        }

        return result;
    }

    /**
     * Show an interstitial ad.
     *
     * @param context context to send broadcast.
     */
    public static void showInterstitialAd(@NonNull Context context) {
        // The broadcast action is handled by onReceiveGi3Broadcast, which calls
        // showInterstitialAd.
        Gi3.sendBroadcast(context, INTERNAL_ACTION_SHOW_INTERSTITIAL_AD);
    }

    /**
     * Start dialog to show rating dialog.
     *
     * @param context context to send broadcast.
     */
    public static void showRatingDialog(@NonNull Context context) {
        // The broadcast action is handled by onReceiveGi3Broadcast, which shows RatingFragment.
        Gi3.sendBroadcast(context, INTERNAL_ACTION_SHOW_RATING_DIALOG);
    }

    /**
     * Bring tab "player" to front.
     *
     * @param context context to send broadcast.
     */
    public static void showPlayerTab(@NonNull Context context) {
        // The broadcast action makes onReceiveGi3Broadcast select the player tab when the
        // navigation view exists.
        Gi3.sendBroadcast(context, INTERNAL_ACTION_SHOW_PLAYER_TAB);
    }

    /** Internal. Report a radio channel is down. */
    public static void reportRadioChannelDown(@NonNull Context context,
                                              @Nullable CharSequence radioChannelDisplayName) {
        // The channel's display name travels as an extra; the receiving branch shows the
        // channel-not-available dialog.
        Gi3.sendBroadcast(context,
                new Intent(INTERNAL_ACTION_REPORT_RADIO_CHANNEL_DOWN)
                        .putExtra(INTERNAL_EXTRA_RADIO_CHANNEL_DISPLAY_NAME, radioChannelDisplayName));
    }

    /** Internal. Use this {@code extra} to give the name of channel that is down. */
    private static final String INTERNAL_EXTRA_RADIO_CHANNEL_DISPLAY_NAME = CLASSNAME
            + ".INTERNAL.RADIO_CHANNEL_DISPLAY_NAME";
}
