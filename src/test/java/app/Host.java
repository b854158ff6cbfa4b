package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import app.activities.MainActivity;
import app.services.RadioChannelPlayerService;
import app.services.RadioChannelsUpdaterService;
import app.services.RadioWebServiceStandIn;

/**
 * Does the host's part under Robolectric: real service binders for bindService, started-service
 * intents delivered to the service instances, posted work run, the web service stand-in started.
 */
public final class Host {

    /**
     * One instance per service class. Each launch clears the map, so every launch binds and starts
     * fresh instances.
     */
    private static final Map<Class<?>, Service> SERVICES = new HashMap<>();
    /**
     * Never reset, so each onStartCommand gets a start id that no earlier delivery in the run has
     * used.
     */
    private static int startId;

    private Host() {
    }

    /** The one instance of a service, created at first use. */
    public static <T extends Service> T service(final Class<T> cls) {
        // At first use the service is built and onCreate runs. Later calls return that same object
        // until the next launch.
        return cls.cast(SERVICES.computeIfAbsent(cls, c -> Robolectric.buildService(cls).create().get()));
    }

    /** Launches MainActivity the way the system does, with its services bound. */
    public static ActivityController<MainActivity> launch(final Intent intent) {
        final Application app = RuntimeEnvironment.getApplication();
        // Listens on the port of the app's base URL, so the app's web requests are answered inside
        // the test.
        RadioWebServiceStandIn.start(Uri.parse(app.getString(R.string.radio_web_service__base_url)).getPort());
        // Cleared before the binders are registered below. Otherwise the activity would bind to an
        // earlier launch's instances.
        SERVICES.clear();
        // As in a new process: the in-app broadcasts of earlier tests' activities stay out.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Binders are registered before the activity is built, so the bindService calls made
        // during setup get these services.
        for (final Class<? extends Service> cls : new Class[] { RadioChannelsUpdaterService.class,
                RadioChannelPlayerService.class }) {
            final Intent binding = new Intent(app, cls);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(binding, binding.getComponent(),
                    service(cls).onBind(binding));
        }
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                intent == null ? new Intent(app, MainActivity.class) : intent).setup();
        // Robolectric also records each bindService intent as a started service.
        shadowOf(app).clearStartedServices();
        // Delivers the service starts and posted work that setup queued.
        idle();
        return controller;
    }

    /** Runs posted work and delivers started-service intents until there are none left. */
    public static void idle() {
        final Application app = RuntimeEnvironment.getApplication();
        // Capped at 100 rounds. If intents are still pending after that, it returns without
        // failing.
        for (int i = 0; i < 100; i++) {
            // Posted work runs first because it may start services. Each round then delivers one
            // intent.
            shadowOf(Looper.getMainLooper()).idle();
            final Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null)
                return;
            try {
                // The intent must name its component. An intent without one fails here with a
                // NullPointerException.
                service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class))
                        .onStartCommand(intent, 0, ++startId);
            } catch (final ClassNotFoundException e) {
                // A component class missing from the classpath fails the test.
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits up to 10 seconds for work on other threads, running posted work meanwhile. */
    public static void await(final BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms is 10 seconds. When time runs out it returns without failing, so
        // callers assert afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Runs the work that the other thread posted just as the condition became true.
        idle();
    }

    /** Registers streams with the host's media player: each one plays for an hour. */
    public static void streams(final String... uris) {
        // 3,600,000 ms is one hour. The 0 is the preparation delay in ms.
        for (final String uri : uris)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
    }
}
