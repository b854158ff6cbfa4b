/*
 * Launches MainActivity through Host and checks several things: the starting tab and fragment, and
 * that a second launch keeps the scheduled update alarm. It also checks that updater state set on
 * the shared service instance shows as the progress bar, and that destroying the activity unbinds
 * it even after both services were reported disconnected.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.view.View;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import app.activities.MainActivity;
import app.fragments.RadioChannelManagerFragment;
import app.fragments.RadioChannelPlayerFragment;
import app.fragments.RadioChannelsFragment;
import app.services.RadioChannelPlayerService;
import app.services.RadioChannelsUpdaterService;

import bratania.android.wls.WakeLockService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsChannelsTabAndBindsServices() throws Exception {
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        // The first launch schedules the update alarm; its trigger time is kept to compare against
        // after relaunching.
        Host.launch(null);
        final long update = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        final ActivityController<MainActivity> controller = Host.launch(null);
        final MainActivity activity = controller.get();
        // Relaunching must leave the earliest alarm's trigger time unchanged.
        assertEquals(update, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        final BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        // With no show-tab extra, the launch opens the channels tab with the channel manager
        // fragment.
        assertEquals(R.id.action__channels, navigation.getSelectedItemId());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.activity__main__fragment__content)
                instanceof RadioChannelManagerFragment);

        // The updater's state reaches the screen through the bound service's real binder.
        final Method setState = WakeLockService.class.getDeclaredMethod("setState", int.class);
        // setState cannot be called from here, so it is opened by reflection; Host.service returns
        // the same updater instance whose binder MainActivity received at launch.
        setState.setAccessible(true);
        setState.invoke(Host.service(RadioChannelsUpdaterService.class), WakeLockService.STATE_WORKING);
        // Runs the posted work that carries the new state to the activity.
        Host.idle();
        assertEquals(View.VISIBLE,
                activity.findViewById(R.id.activity__main__progress_bar__background_services_states).getVisibility());

        // Bindings of services that the system has disconnected are released too.
        activity.onServiceDisconnected(new ComponentName(activity, RadioChannelPlayerService.class));
        activity.onServiceDisconnected(new ComponentName(activity, RadioChannelsUpdaterService.class));
        controller.pause().stop().destroy();
        // The activity is its own ServiceConnection, so it must appear among the unbound
        // connections after destroy.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(activity));
    }

    @Test
    public void showTabOpensFavoritesAndPlayer() {
        // The IntentBuilder's show-tab index picks which tab the launch opens.
        final Intent favorites = new MainActivity.IntentBuilder(RuntimeEnvironment.getApplication())
                .setShowTab(MainActivity.FAVORITES_FRAGMENT_INDEX).getIntent();
        MainActivity activity = Host.launch(favorites).get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.activity__main__fragment__content)
                instanceof RadioChannelsFragment);

        final Intent player = new MainActivity.IntentBuilder(RuntimeEnvironment.getApplication())
                .setShowTab(MainActivity.PLAYER_FRAGMENT_INDEX).getIntent();
        // Each Host.launch clears the service instances and broadcast registrations, so this
        // second launch starts as a new process would.
        activity = Host.launch(player).get();
        assertEquals(R.id.action__player,
                ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.activity__main__fragment__content)
                instanceof RadioChannelPlayerFragment);
    }
}
