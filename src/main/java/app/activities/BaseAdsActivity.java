/*
 * Gives every activity that extends it interstitial, native and rewarded-video ads, and ties their
 * loading, showing and teardown to the activity lifecycle. onCreate starts an AdMob interstitial,
 * which falls back to Leadbolt when loading fails, and prepares an AdMob native ad that
 * NativeAdFragment later shows in a leave-or-stay dialog. The same onCreate attaches an
 * AdsFragment and, only in MainActivity, loads a rewarded video, again with a Leadbolt fallback.
 * Watching that video through the no-ads menu item stores an end time in AppSettings and restarts
 * the activity; onResume clears that time and restarts again once it has passed. The fields
 * interstitialAd, rewardedVideoAd and the native ad view are replaced in place as ads fail or
 * close, and onDestroy releases them.
 */
package app.activities;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import app.App;
import app.R;
import app.ads.AdMob;
import app.ads.Ads;
import app.fragments.AdsFragment;
import app.services.RadioChannelPlayerService;
import app.utils.AppSettings;
import app.utils.DateTime;
import app.utils.GoogleAnalytics;

import pellarex.android.ad_mob.InterstitialAd;
import pellarex.android.ad_mob.NativeAdView;
import pellarex.android.ads.AdView;
import pellarex.android.ads.AdViewEventListener;
import pellarex.android.ads.Interstitial;
import pellarex.android.ads.InterstitialEventListener;
import pellarex.android.ads.RewardedVideo;
import pellarex.android.ads.RewardedVideoEventListener;
import pellarex.android.leadbolt.InAppAd;
import pellarex.android.leadbolt.Leadbolt;
import pellarex.android.leadbolt.RewardedAd;

import bratania.android.fad7.ActivityWithFragments;
import bratania.android.fad7.Fad7;
import bratania.android.fad7.Fad7Handler;
import bratania.android.fad7.MessengerProvider;
import bratania.android.fad7.utils.Views;
import bratania.android.go.Go;
import bratania.android.underdogs.CallSuper;
import bratania.android.underdogs.Internal;
import bratania.android.underdogs.NonNull;
import bratania.android.underdogs.Param;

/**
 * Several behaviours (rewarded videos, the no-ads menu item, the back-press popup, the
 * end-of-reward restart) compare getClass() with MainActivity, so they apply only when the runtime
 * class is exactly MainActivity and not a subclass of it.
 */
public abstract class BaseAdsActivity extends BaseActivity {

    public static final int FIRST_TASK_ID = 198;

    /**
     * Task ID of the no-ads confirmation dialog; fad7Messenger matches on it to know which dialog
     * sent a button message.
     */
    private static final int TASK__NO_ADS_REWARDED_VIDEO = 99;

    private static final String CLASSNAME = BaseAdsActivity.class.getName();

    private final Go go = App.newGo("BaseAdsActivity");

    /**
     * True between onStart/onResume and onPause/onStop; showInterstitialAd refuses to show
     * anything while it is false.
     */
    private boolean visible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The interstitial and native ads start loading here so they have time to be ready before
        // showInterstitialAd or the back-press popup needs them.
        setupInterstitialAds();
        checkToSetupNativeAdFragment();

        // A null bundle means a fresh start; after recreation the fragment manager restores the
        // AdsFragment itself, so adding it again would give two. Layouts without the container get
        // no AdsFragment.
        if (savedInstanceState == null && findViewById(R.id.fragment__ads__container) != null) {
            go.d("#onCreate() >> Building AdsFragment for R.layout#fragment__ads__container...");
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment__ads__container, new AdsFragment())
                    .commit();
        }

        // Runs last; it returns early for anything but MainActivity and invalidates the options
        // menu so the no-ads item reflects the load state.
        checkToLoadRewardedVideoAd();
    }

    @Override
    protected void onStart() {
        super.onStart();
        visible = true;
    }

    @Override
    protected void onResume() {
        // The rewarded video is resumed before super.onResume and paused before super.onPause, so
        // it is active only while the activity is.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume();
        }

        super.onResume();
        visible = true;

        // End-of-reward check: an ending of 0 means no reward is running, while a positive ending
        // in the past means the no-ads period is over. For example, an ending of 4,600,000 ms with
        // the clock at 4,600,001 triggers the restart.
        if (getClass() == MainActivity.class && AppSettings.Ads.areNoAdsRewardedVideosEnabled(this)) {
            final long ending = AppSettings.Ads.getNoAdsRewardedVideosEnding(this);
            if (ending > 0 && ending <= System.currentTimeMillis()) {
                // Reset to 0 before restarting, so the rebuilt activity's onResume sees no pending
                // expiry and does not restart again.
                AppSettings.Ads.setNoAdsRewardedVideosEnding(this, 0);
                new ActivityWithFragments.IntentBuilder(this, getClass())
                        .makeRestartTask()
                        .start();
                // The restart task starts a new instance, and finish closes this one so only the
                // rebuilt activity remains.
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause();
        }

        super.onPause();
        visible = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        visible = false;
    }

    @Override
    protected void onDestroy() {
        // showInterstitialAd returns at once unless visible is still true; afterwards the
        // reference is dropped so no listener reloads into this activity.
        showInterstitialAd();
        interstitialAd = null;

        // Release the native ad before super.onDestroy, while the activity context it was built
        // from is still alive.
        destroyNativeAdsForNativeAdFragment();

        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
        }

        // The Leadbolt listeners are registered with App, not with this activity, so they must be
        // removed here or App would keep calling into a destroyed activity.
        if (leadboltInterstitialEventListener != null) {
            App.removeLeadboltInterstitialEventListener(leadboltInterstitialEventListener);
        }
        if (leadboltRewardedVideoEventListener != null) {
            App.removeLeadboltRewardedVideoEventListener(leadboltRewardedVideoEventListener);
        }

        super.onDestroy();
    }

    private void destroyNativeAdsForNativeAdFragment() {
        if (adMobNativeAdViewForNativeAdFragment != null) {
            // Nulling the field makes showNativeAdFragmentForLeaving and NativeAdFragment treat
            // the ad as not ready until a new one is built.
            adMobNativeAdViewForNativeAdFragment.destroy();
            adMobNativeAdViewForNativeAdFragment = null;
        }
    }

    @Override
    public void onBackPressed() {
        // first, let all fragments have chance to handle the event
        if (checkIfSubFragmentsHandledBackPressEvent(getSupportFragmentManager())) {
            return;
        }

        // then if we should show the ad fragment, then show it.
        if (getClass() == MainActivity.class
                && AppSettings.Ads.isPopupEnabledForBackButtonExit(this)
                && showNativeAdFragmentForLeaving(false)) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected @CallSuper void setupCommonOptionMenu(@NonNull Menu menu) {
        super.setupCommonOptionMenu(menu);

        // The no-ads item is shown only in MainActivity; other activities keep whatever the
        // superclass set up.
        if (getClass() == MainActivity.class) {
            MenuItem mi = menu.findItem(R.id.action__no_ads_rewarded_video);
            if (mi != null) {
                boolean enabled = AppSettings.Ads.areNoAdsRewardedVideosEnabled(this);
                go.d("AppSettings.Ads.areNoAdsRewardedVideosEnabled() -> " + enabled);
                // Visible only while ads are supported, the feature is enabled and no reward
                // period is running (ending of 0 or already past). For example, with ending
                // 4,600,000 and now 2,000,000 the item stays hidden.
                mi.setVisible(Ads.isSupported(this)
                        && enabled
                        && AppSettings.Ads.getNoAdsRewardedVideosEnding(this) <= System
                        .currentTimeMillis());
                // Kept disabled until a rewarded video has loaded; the video listeners' onLoaded
                // invalidates the menu so this is re-evaluated.
                mi.setEnabled(mi.isVisible() && isRewardedVideoAdLoaded());
            }
        }
    } /* Setup common option menu */

    /**
     * Handle each item when it's clicked.
     *
     * @param itemId item ID
     * @return {@code true} if the item was handled
     */
    @Override
    protected @CallSuper boolean handleCommonMenuItemClicks(int itemId) {
        // Only MainActivity handles the no-ads item; every other ID, and every other activity,
        // goes to the superclass.
        if (getClass() == MainActivity.class)
            switch (itemId) {
                case R.id.action__no_ads_rewarded_video: {
                    // Asks for confirmation first, showing the reward period formatted as hours,
                    // minutes and seconds. The answer arrives through getMessenger and
                    // fad7Messenger tagged with TASK__NO_ADS_REWARDED_VIDEO.
                    new Fad7(TASK__NO_ADS_REWARDED_VIDEO, new MessengerProvider[]{this})
                            .setMessage(
                                    getString(R.string.pmsg__no_ads_rewarded_video_confirmation,
                                            DateTime.formatXHoursYMinutesZSeconds(
                                                    this,
                                                    AppSettings.Ads.getNoAdsRewardedVideosRewardedPeriod(this))))
                            .setPositiveButton(android.R.string.ok)
                            .setNegativeButton(android.R.string.cancel)
                            .show(getSupportFragmentManager());
                    return true;
                }
            }

        return super.handleCommonMenuItemClicks(itemId);
    } /* ./handleCommonMenuItemClicks() */

    //------------------------------------------------- Ads Support -------------------------------------------------

    private final Messenger fad7Messenger = new Messenger(new Fad7Handler() {
        @Override
        public void handleMessage(Fad7 fad7, int taskId, Message msg) {
            super.handleMessage(fad7, taskId, msg);

            // Messages are routed by task ID so that other dialogs using this messenger fall
            // through untouched.
            switch (taskId) {
                case TASK__NO_ADS_REWARDED_VIDEO: {
                    switch (msg.what) {
                        // Any other button cancels without showing the video.
                        case Fad7.MSG__POSITIVE_BUTTON:
                            // The video may have been consumed or failed while the dialog was
                            // open, so its load state is checked again before showing.
                            if (isRewardedVideoAdLoaded()) {
                                showRewardedVideoAd();
                            }
                            break;
                    }
                    break;
                }
            }
        }
    });

    @Override
    public Messenger getMessenger(Fad7 fad7) {
        // Every Fad7 gets the same messenger; the handler tells dialogs apart by task ID.
        return fad7Messenger;
    }

    /**
     * Show custom dialog for leaving this activity. We use for two
     * purposes: to confirm exiting app or minimizing app to system tray.
     *
     * @param forExitingApp {@code true} if use for confirming exiting app,
     *                      {@code false} for minimizing.
     * @return {@code true} if the dialog was shown, {@code false} if the
     * native ad is not ready.
     * @see #adMobNativeAdViewForNativeAdFragment
     */
    protected final boolean showNativeAdFragmentForLeaving(boolean forExitingApp) {
        // Same readiness test as NativeAdFragment.onViewCreated: the native ad must exist, be
        // loaded and have a view. Otherwise the caller falls back, as onBackPressed does to
        // super.onBackPressed.
        if (adMobNativeAdViewForNativeAdFragment == null
                || !adMobNativeAdViewForNativeAdFragment.isLoaded()
                || adMobNativeAdViewForNativeAdFragment.getView() == null) {
            return false;
        }

        // The options are written into the fragment's own argument bundle; onViewCreated reads
        // them back to label the buttons and the click listener reads them to choose an action.
        final NativeAdFragment f = new NativeAdFragment();
        Bundle args = f.getArguments();
        // Exit mode gives two buttons, with "yes" on the negative button (exit) and "no" on the
        // positive button (do nothing). The other mode adds a neutral button that only closes the
        // activity.
        if (forExitingApp) {
            args.putInt(NativeAdFragment.EXTRA_MESSAGE, R.string.s__confirm_exiting_app);

            args.putInt(NativeAdFragment.EXTRA_NEGATIVE_TEXT, android.R.string.yes);
            args.putInt(NativeAdFragment.EXTRA_NEGATIVE_ACTION, NativeAdFragment.ACTION_EXIT);

            args.putInt(NativeAdFragment.EXTRA_POSITIVE_TEXT, android.R.string.no);
            args.putInt(NativeAdFragment.EXTRA_POSITIVE_ACTION, NativeAdFragment.ACTION_NOTHING);
        } else {
            args.putInt(NativeAdFragment.EXTRA_NEGATIVE_TEXT, R.string.text__shutdown_radio);
            args.putInt(NativeAdFragment.EXTRA_NEGATIVE_ACTION, NativeAdFragment.ACTION_EXIT);

            args.putInt(NativeAdFragment.EXTRA_NEUTRAL_TEXT, R.string.msg__minimize_app);
            args.putInt(NativeAdFragment.EXTRA_NEUTRAL_ACTION, NativeAdFragment.ACTION_CLOSE);

            args.putInt(NativeAdFragment.EXTRA_POSITIVE_TEXT, R.string.msg__stay_in_app);
            args.putInt(NativeAdFragment.EXTRA_POSITIVE_ACTION, NativeAdFragment.ACTION_NOTHING);
        }

        // Shown through this activity's fragment manager, so NativeAdFragment can cast
        // getActivity() back to BaseAdsActivity.
        f.show(getSupportFragmentManager());
        return true;
    }// showNativeAdFragmentForLeaving()

    /**
     * Check if interstitial ad is loaded.
     *
     * @return {@code true} if interstitial ad is loaded.
     * @see #interstitialAd
     */
    protected boolean isInterstitialAdLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    /**
     * Check if interstitial ad is loaded and is showing.
     *
     * @return {@code true} if interstitial ad is loaded and is showing.
     * @see #interstitialAd
     */
    protected boolean isInterstitialAdBeingShown() {
        // Also false when interstitialAd is null, even if the flag was left set by an earlier ad.
        return interstitialAd != null && interstitialAdBeingShown;
    }

    /**
     * Show interstitial ad.
     *
     * @return {@code true} if ad was shown.
     * @see #onInterstitialAdClosed()
     */
    protected boolean showInterstitialAd() {
        go.d("#showInterstitialAd()");

        // Ads are never shown while the activity is in the background.
        if (!visible) {
            return false;
        }

        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAdBeingShown = true;
        }

        // True either from the show call just above or from an onOpened not yet followed by
        // onClosed. Either way the shown count is incremented and true is returned.
        if (interstitialAdBeingShown) {
            // The analytics event fires only when the value returned by the increment equals 5, so
            // it is sent once, at the fifth show, and not at later ones.
            if (AppSettings.Ads.incrementInterstitialShownCount(this) == 5) {
                GoogleAnalytics.Action.USER_WATCHES_5TH_INTERSTITIAL_AD.sendEvent(this);
            }

            return true;
        }

        return false;
    }

    /**
     * Called after an interstitial ad was closed.
     */
    protected void onInterstitialAdClosed() {
    }

    //------------------------------------------------- Native Ad Fragment -------------------------------------------------

    @Internal
    public static final class NativeAdFragment extends Fad7 {

        /**
         * Confirmation dialog that embeds the activity's native ad view. Argument keys are
         * prefixed with this class name so they cannot clash with other Fad7 arguments, and the
         * text keys accept either a string resource ID or a CharSequence.
         */
        private static final String CLASSNAME = NativeAdFragment.class.getName();

        @Param(type = Param.Type.INPUT, dataTypes = {int.class, CharSequence.class})
        public static final String EXTRA_MESSAGE = CLASSNAME + ".MESSAGE";

        @Param(type = Param.Type.INPUT, dataTypes = {int.class, CharSequence.class})
        public static final String EXTRA_NEGATIVE_TEXT = CLASSNAME + ".NEGATIVE_TEXT";

        @Param(type = Param.Type.INPUT, dataTypes = {int.class})
        public static final String EXTRA_NEGATIVE_ACTION = CLASSNAME + ".NEGATIVE_ACTION";

        @Param(type = Param.Type.INPUT, dataTypes = {int.class, CharSequence.class})
        public static final String EXTRA_NEUTRAL_TEXT = CLASSNAME + ".NEUTRAL_TEXT";

        @Param(type = Param.Type.INPUT, dataTypes = {int.class})
        public static final String EXTRA_NEUTRAL_ACTION = CLASSNAME + ".NEUTRAL_ACTION";

        @Param(type = Param.Type.INPUT, dataTypes = {int.class, CharSequence.class})
        public static final String EXTRA_POSITIVE_TEXT = CLASSNAME + ".POSITIVE_TEXT";

        @Param(type = Param.Type.INPUT, dataTypes = {int.class})
        public static final String EXTRA_POSITIVE_ACTION = CLASSNAME + ".POSITIVE_ACTION";

        /**
         * do nothing
         */
        public static final int ACTION_NOTHING = 0;
        /**
         * exit app
         */
        public static final int ACTION_EXIT = 1;
        /**
         * minimize app
         */
        public static final int ACTION_CLOSE = 2;

        /**
         * Filled in onCreateView and only when a layout is inflated; bodyView receives the native
         * ad view.
         */
        private ViewGroup bodyView;
        private TextView textMessage, textNegative, textNeutral, textPositive;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Not cancellable, so the dialog only closes through one of its buttons and always
            // runs an action.
            setCancellable(false);
            setIcon(R.mipmap.ic_launcher);
            setStyle(STYLE_NO_TITLE, 0);
        }// onCreate()

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            /*
             * This fragment can be used inside an AlertDialog or embedded in a layout.
             * No content view is created when it's shown as a dialog not backed by an AlertDialog.
             */
            ViewGroup rootView = null;
            // Returns before any field is set, so the views would be null if onViewCreated ran for
            // this case.
            if (getShowsDialog() && !isUsedForAlertDialog(inflater)) {
                return null;
            }

            // Inflated with attachToRoot false because the fragment framework attaches the
            // returned view itself.
            rootView = (ViewGroup) inflater.inflate(R.layout.activity__main__fragment__native_ad, container, false);
            bodyView = Views.findById(rootView, R.id.body);
            textMessage = Views.findById(rootView, R.id.text__message);
            textNegative = Views.findById(rootView, R.id.text__negative);
            textNeutral = Views.findById(rootView, R.id.text__neutral);
            textPositive = Views.findById(rootView, R.id.text__positive);

            return rootView;
        }// onCreateView()

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            final BaseAdsActivity activity = (BaseAdsActivity) getActivity();

            View nativeAdView;
            // When the ad is missing, unloaded or has no view (for example after the activity was
            // recreated), an empty TextView fills the body so the layout code below still works.
            if (activity.adMobNativeAdViewForNativeAdFragment == null
                    || !activity.adMobNativeAdViewForNativeAdFragment.isLoaded()
                    || activity.adMobNativeAdViewForNativeAdFragment.getView() == null) {
                nativeAdView = new TextView(getContext());
            } else {
                nativeAdView = activity.adMobNativeAdViewForNativeAdFragment.getView();
            }

            // A view can have only one parent and addView throws if it already has one, so the
            // shared ad view is removed from its previous container first. Note that all of that
            // parent's children are removed, not just the ad.
            final ViewParent parent = nativeAdView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeAllViews();
            }
            bodyView.addView(nativeAdView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Each text argument may be an Integer resource ID, resolved with getString, or a
            // CharSequence used as is. A missing key hides the matching view, so in exit mode,
            // where no neutral text is set, the neutral button is hidden.
            if (getArguments().containsKey(EXTRA_MESSAGE)) {
                Object message = getArguments().get(EXTRA_MESSAGE);
                if (message instanceof Integer) {
                    message = getString((Integer) message);
                }

                textMessage.setText((CharSequence) message);
                textMessage.setVisibility(View.VISIBLE);
            } else {
                textMessage.setVisibility(View.GONE);
            }

            // These are the clickable containers; the textNegative/textNeutral/textPositive fields
            // are the labels inside them.
            final View cmdNegative = view.findViewById(R.id.cmd__negative),
                    cmdNeutral = view.findViewById(R.id.cmd__neutral),
                    cmdPositive = view.findViewById(R.id.cmd__positive);

            if (getArguments().containsKey(EXTRA_NEGATIVE_TEXT)) {
                Object text = getArguments().get(EXTRA_NEGATIVE_TEXT);
                if (text instanceof Integer) {
                    text = getString((Integer) text);
                }

                textNegative.setText((CharSequence) text);
                cmdNegative.setVisibility(View.VISIBLE);
            } else {
                cmdNegative.setVisibility(View.GONE);
            }

            if (getArguments().containsKey(EXTRA_NEUTRAL_TEXT)) {
                Object text = getArguments().get(EXTRA_NEUTRAL_TEXT);
                if (text instanceof Integer) {
                    text = getString((Integer) text);
                }

                textNeutral.setText((CharSequence) text);
                cmdNeutral.setVisibility(View.VISIBLE);
            } else {
                cmdNeutral.setVisibility(View.GONE);
            }

            if (getArguments().containsKey(EXTRA_POSITIVE_TEXT)) {
                Object text = getArguments().get(EXTRA_POSITIVE_TEXT);
                if (text instanceof Integer) {
                    text = getString((Integer) text);
                }

                textPositive.setText((CharSequence) text);
                cmdPositive.setVisibility(View.VISIBLE);
            } else {
                cmdPositive.setVisibility(View.GONE);
            }

            // Hidden buttons get the listener too, but they cannot be clicked while gone.
            for (View v : new View[]{cmdNegative, cmdNeutral, cmdPositive}) {
                v.setOnClickListener(commandViewsOnClickListener);
            }
        }// onViewCreated()

        @Override
        public void onDestroy() {
            // Releases the shared native ad view so a later fragment can adopt it without it still
            // having this body as parent.
            if (bodyView != null) bodyView.removeAllViews();

            super.onDestroy();
        }// onDestroy()

        private final View.OnClickListener commandViewsOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int action;
                // Maps the clicked container to its configured action. A button with no action
                // argument, or any other view, falls back to ACTION_NOTHING.
                switch (v.getId()) {
                    case R.id.cmd__negative:
                        action = getArguments().getInt(EXTRA_NEGATIVE_ACTION, NativeAdFragment.ACTION_NOTHING);
                        break;
                    case R.id.cmd__neutral:
                        action = getArguments().getInt(EXTRA_NEUTRAL_ACTION, NativeAdFragment.ACTION_NOTHING);
                        break;
                    case R.id.cmd__positive:
                        action = getArguments().getInt(EXTRA_POSITIVE_ACTION, NativeAdFragment.ACTION_NOTHING);
                        break;
                    default:
                        action = NativeAdFragment.ACTION_NOTHING;
                        break;
                }// switch()

                // Detach the native ad view from this fragment before acting.
                bodyView.removeAllViews();

                // ACTION_EXIT and ACTION_CLOSE both finish the activity, and only EXIT also sends
                // the pause intent to RadioChannelPlayerService. ACTION_NOTHING just dismisses the
                // dialog.
                switch (action) {
                    case NativeAdFragment.ACTION_EXIT: {
                        finishActivity();
                        // The pauser intent is built from the fragment's context after
                        // finishActivity, so it depends on that context still being available.
                        RadioChannelPlayerService.IntentBuilder.newPauser(getContext()).start();
                        break;
                    }
                    case NativeAdFragment.ACTION_CLOSE: {
                        finishActivity();
                        break;
                    }
                    case NativeAdFragment.ACTION_NOTHING:
                    default:
                        dismiss();
                        // The ad view has just been detached and shown once, so a fresh native ad
                        // is requested. The call is posted to the UI thread because it creates
                        // views.
                        getActivity().runOnUiThread(() -> ((BaseAdsActivity) getActivity()).checkToSetupNativeAdFragment());

                    break;
                }// switch()
            }// onClick()
        };// commandViewsOnClickListener
    }// NativeAdFragment

    //------------------------------------------------- AdMob -------------------------------------------------

    /**
     * An {@link AdView} to load ads for {@link NativeAdFragment}.
     *
     * @see NativeAdFragment
     */
    private AdView adMobNativeAdViewForNativeAdFragment;

    private void checkToSetupNativeAdFragment() {
        // Requires both the popup setting and AdMob support; otherwise the field stays as it was
        // and the back-press popup is skipped.
        if (AppSettings.Ads.isPopupNativeEnabled(getContext())
                && AdMob.isSupported(getContext())) {
            setupAdMobForNativeAdFragment();
        }
    }

    private void setupAdMobForNativeAdFragment() {
        if (!AdMob.isSupported(getContext())) {
            return;
        }

        String unitId = AdMob.getNativeAdAdvancedAdUnitId(getContext());
        if (unitId != null) {
            // Any previous native ad is destroyed before the field is replaced, so repeated calls
            // from the dialog's stay button do not leak ad views.
            destroyNativeAdsForNativeAdFragment();
            // The native ad view uses the alert dialog theme.
            ContextThemeWrapper themedContext = new ContextThemeWrapper(getContext(), R.style.AlertDialogTheme);
            // The consent status read from AppSettings is passed in, so the ad request follows the
            // user's stored consent choice.
            adMobNativeAdViewForNativeAdFragment = new NativeAdView(themedContext, AppSettings.Ads.getAdMobConsentStatus(this), R.layout.dl_ad_mob__025f9c20__ad_mob__native_ad__unified);
            adMobNativeAdViewForNativeAdFragment.setEventListener(new AdViewEventListener() {
                @Override
                public void onLoaded() {
                    Log.d("RUY_38A6377C_28", BaseAdsActivity.this.getClass() + " -> NativeAdView -> onLoaded()");
                }

                @Override
                public void onFailedToLoad(int errorCode) {
                    Log.d("RUY_38A6377C_28", BaseAdsActivity.this.getClass() + " -> NativeAdView -> onFailedToLoad() -> " + errorCode);
                }

                @Override
                public void onVideoEnded() {
                }
            });
            // Loading is asynchronous; until it succeeds, isLoaded is false and the back-press
            // popup is not offered.
            adMobNativeAdViewForNativeAdFragment.loadAd();
        }
    }

    /*
     *
     *
     *
     * Interstitial ads
     *
     *
     *
     */

    /**
     * Event listener for Leadbolt's interstitial ad.
     */
    private InterstitialEventListener leadboltInterstitialEventListener;
    /**
     * Either the AdMob or the Leadbolt interstitial ad.
     */
    private Interstitial interstitialAd;

    /**
     * {@code true}, beginning from {@link InterstitialEventListener#onOpened()}
     * and {@code false} after {@link InterstitialEventListener#onClosed()}.
     */
    private boolean interstitialAdBeingShown = false;

    /**
     * Setup interstitial ads from providers.
     */
    private void setupInterstitialAds() {
        // Only AdMob is set up here; Leadbolt is reached only through the AdMob listener's
        // onFailedToLoad.
        setupAdMobInterstitialAd();
    }// setupInterstitialAds()

    /**
     * Setup AdMob's interstitial ad.
     */
    private void setupAdMobInterstitialAd() {
        if (!AdMob.isSupported(getContext())) {
            return;
        }

        // Replaces any earlier interstitial; the consent status is passed with the request as for
        // the native ad.
        interstitialAd = new InterstitialAd(this, AppSettings.Ads.getAdMobConsentStatus(this));
        interstitialAd.setEventListener(new InterstitialEventListener() {
            @Override
            public void onLoaded() {
                Log.d("RUY_38A6377C_28", BaseAdsActivity.this.getClass() + "::InterstitialEventListener::onLoaded()");
            }

            @Override
            public void onOpened() {
                interstitialAdBeingShown = true;
            }

            @Override
            public void onFailedToLoad(int errorCode) {
                Log.d("RUY_38A6377C_28", BaseAdsActivity.this.getClass() + "::InterstitialEventListener::onFailedToLoad()" + errorCode);
                // try loading from Leadbolt
                setupLeadboltInterstitialAd();
            }

            @Override
            public void onClosed() {
                // Clear the flag first so isInterstitialAdBeingShown is false by the time the
                // onInterstitialAdClosed hook runs.
                interstitialAdBeingShown = false;
                if (!isFinishing()) {
                    // Loads the next ad for a later showInterstitialAd call, unless the activity
                    // is finishing and the ad would never be shown.
                    interstitialAd.load();
                }
                onInterstitialAdClosed();
            }
        });

        interstitialAd.load();
    }// setupAdMobInterstitialAd()

    /**
     * Setup Leadbolt's interstitial ad.
     */
    private void setupLeadboltInterstitialAd() {
        // With Leadbolt disabled, a failed AdMob load leaves interstitialAd as the unloaded AdMob
        // ad, so isInterstitialAdLoaded stays false.
        if (!Leadbolt.isEnabled(this)) {
            return;
        }

        /*
         * Only add this listener if we haven't. Only once.
         */
        if (leadboltInterstitialEventListener == null) {
            // This listener is the one onDestroy removes from App. Creating it only when null
            // means repeated fallbacks do not add duplicate registrations.
            leadboltInterstitialEventListener = new InterstitialEventListener() {
                @Override
                public void onLoaded() {
                    Log.d("RUY_38A6377C_28", BaseAdsActivity.this.getClass() + "::InterstitialEventListener::onLoaded()");
                }

                @Override
                public void onOpened() {
                    interstitialAdBeingShown = true;
                }

                @Override
                public void onFailedToLoad(int errorCode) {
                    Log.d("RUY_38A6377C_28", BaseAdsActivity.this.getClass() + "::InterstitialEventListener::onFailedToLoad()" + errorCode);
                }

                @Override
                public void onClosed() {
                    interstitialAdBeingShown = false;
                    if (!isFinishing()) {
                        interstitialAd.load();
                    }
                    onInterstitialAdClosed();
                }
            };
            // Registered with App, which keeps it until onDestroy removes it.
            App.addLeadboltInterstitialEventListener(leadboltInterstitialEventListener);
        }

        // The Leadbolt ad replaces the AdMob one in interstitialAd, so showInterstitialAd and the
        // closed-listener reload now use Leadbolt.
        interstitialAd = new InAppAd(this);
        interstitialAd.setEventListener(leadboltInterstitialEventListener);
        interstitialAd.load();
    }// setupLeadboltInterstitialAd()

    /*
     *
     *
     *
     * Rewarded Video ads
     *
     *
     *
     */

    private RewardedVideoEventListener leadboltRewardedVideoEventListener;
    private RewardedVideo rewardedVideoAd;

    /**
     * Checks and then loads rewarded video ad. Only loaded in {@link MainActivity}.
     */
    private void checkToLoadRewardedVideoAd() {
        // Each guard returns quietly, so activities other than MainActivity never get a rewarded
        // video and isRewardedVideoAdLoaded stays false for them.
        if (isFinishing()) {
            return;
        }

        if (getClass() != MainActivity.class) {
            return;
        }

        if (!Ads.isSupported(this)) {
            return;
        }

        checkToLoadAdMobRewardedVideoAd();
        // Refreshes the menu at once so the no-ads item starts out disabled while the video loads.
        supportInvalidateOptionsMenu();
    }

    /**
     * Loads rewarded video ad for AdMob if allowed.
     */
    private void checkToLoadAdMobRewardedVideoAd() {
        if (!AdMob.isSupported(this)) {
            return;
        }

        String unitId = AdMob.getRewardedVideoAdUnitId(this);
        if (unitId != null) {
            // The old ad's listener is detached first so its later callbacks cannot trigger
            // reloads or rewards on an ad no longer held in the field.
            if (rewardedVideoAd != null) {
                rewardedVideoAd.setEventListener(null);
            }
            // Fully qualified because the RewardedVideo interface is also imported under the same
            // simple name.
            rewardedVideoAd = new pellarex.android.ad_mob.RewardedVideo(this, AppSettings.Ads.getAdMobConsentStatus(this));
            rewardedVideoAd.setEventListener(new RewardedVideoEventListener() {
                @Override
                public void onLoaded() {
                    Log.d("RUY_38A6377C_28", BaseAdsActivity.this.getClass() + "::RewardedVideoEventListener::onLoaded()");
                    supportInvalidateOptionsMenu();
                }

                @Override
                public void onOpened() {
                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onClosed() {
                    Log.d("RUY_38A6377C_28", BaseAdsActivity.this.getClass() + "::RewardedVideoEventListener::onClosed()");
                    // Loads a replacement ad, but it is still the AdMob one; if that fails,
                    // onFailedToLoad moves on to Leadbolt.
                    checkToLoadAdMobRewardedVideoAd();
                }

                @Override
                public void onRewarded(Object o) {
                    // The reward arrives through its own callback, separate from onClosed, and it
                    // restarts the activity.
                    rewardUserForWatchingVideoAdAndRestart();
                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onFailedToLoad(int errorCode) {
                    Log.d("RUY_38A6377C_28", BaseAdsActivity.this.getClass() + "::RewardedVideoEventListener::onFailedToLoad() -> " + errorCode);
                    // Fallback: a failed AdMob load switches rewardedVideoAd to a Leadbolt ad,
                    // provided Leadbolt is enabled.
                    checkToLoadLeadboltRewardedVideoAd();
                }
            });
            rewardedVideoAd.loadAd();
        }
    }// checkToLoadAdMobRewardedVideoAd()

    /**
     * Loads rewarded video ad for Leadbolt if it is enabled.
     */
    private void checkToLoadLeadboltRewardedVideoAd() {
        if (!Leadbolt.isEnabled(this)) {
            return;
        }

        // Detaches the listener from whichever ad is current, AdMob or an earlier Leadbolt one,
        // before the field is replaced below.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.setEventListener(null);
        }

        if (leadboltRewardedVideoEventListener == null) {
            leadboltRewardedVideoEventListener = new RewardedVideoEventListener() {
                @Override
                public void onLoaded() {
                    Log.d("RUY_38A6377C_28", BaseAdsActivity.this.getClass() + "::RewardedVideoEventListener::onLoaded()");
                    supportInvalidateOptionsMenu();
                }

                @Override
                public void onOpened() {
                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onClosed() {
                    Log.d("RUY_38A6377C_28", BaseAdsActivity.this.getClass() + "::RewardedVideoEventListener::onClosed()");
                    checkToLoadLeadboltRewardedVideoAd();
                }

                @Override
                public void onRewarded(Object reward) {
                    rewardUserForWatchingVideoAdAndRestart();
                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onFailedToLoad(int errorCode) {
                    Log.d("RUY_38A6377C_28", BaseAdsActivity.this.getClass() + "::RewardedVideoEventListener::onFailedToLoad() -> " + errorCode);
                }
            };
            // Like the interstitial listener, it is registered once with App and removed in
            // onDestroy.
            App.addLeadboltRewardedVideoEventListener(leadboltRewardedVideoEventListener);
        }

        // A new ad is built on every call, including from this listener's own onClosed, so each
        // closed video is followed by a fresh load.
        rewardedVideoAd = new RewardedAd(this);
        rewardedVideoAd.setEventListener(leadboltRewardedVideoEventListener);
        rewardedVideoAd.loadAd();
    }// checkToLoadLeadboltRewardedVideoAd()

    protected boolean isRewardedVideoAdLoaded() {
        // Drives the no-ads menu item's enabled state and the check in the confirmation handler.
        return rewardedVideoAd != null && rewardedVideoAd.isLoaded();
    }

    protected void showRewardedVideoAd() {
        // Does nothing if the video is not ready, so callers need not check first, though the
        // confirmation handler does.
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        }
    }

    /**
     * Rewards user for watching video ads, then restarts current activity.
     */
    private void rewardUserForWatchingVideoAdAndRestart() {
        // The ending is the current time plus the reward period. For example, with now = 1,000,000
        // ms and a period of 3,600,000 ms, the ending is 4,600,000; the menu item stays hidden
        // until then, and onResume restarts the activity after it.
        AppSettings.Ads.setNoAdsRewardedVideosEnding(getContext(),
                System.currentTimeMillis() + AppSettings.Ads.getNoAdsRewardedVideosRewardedPeriod(getContext()));

        // Restarting rebuilds the activity after the reward is stored; the old instance is then
        // finished, and its onDestroy releases its ads and listeners.
        new ActivityWithFragments.IntentBuilder(getContext(), getClass())
                .makeRestartTask()
                .start();

        finish();
    }
}
