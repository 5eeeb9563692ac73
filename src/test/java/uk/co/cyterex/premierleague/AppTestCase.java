/*
 * Base class for Robolectric tests of the whole app. Before each test it preloads classes and
 * makes AsyncTask work run synchronously. After each test it stops the server if one was started
 * and releases the ORMLite helper. Subclasses use the helpers in a usual order: startServer, build
 * an activity, then runServices, idle or idleFor to let it work, and finally startNextActivity to
 * follow a requested screen.
 */
package uk.co.cyterex.premierleague;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import stubserver.StubServer;
import uk.co.cyterex.premierleague.core.App;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric the way a device would: the host's part (started services, the
 * main looper, the clock) is played here, and the stand-in server answers on this machine. The
 * device's ANDROID_ID is "device-1" (core.TestApp).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Set only by startServer. When it stays null, tearDownHost skips stopping it.
     */
    protected StubServer server;

    @Before
    public void setUpHost() throws Exception {
        // HoloEverywhere's LayoutInflater needs these packages defined before it loads.
        Class.forName("android.webkit.URLUtil");
        Class.forName("android.support.v4.view.ViewCompat");
        Class.forName("org.holoeverywhere.widget.TextView");
        // Background tasks run at once on the thread that starts them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDownHost() {
        if (server != null) {
            server.stop();
        }
        // Drops this test's hold on the shared database helper. SplashActivityTest uses the same
        // call to make the next data-model access open the database again.
        OpenHelperManager.releaseHelper();
    }

    protected App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the stand-in server with the given data file (a path from the project root).
     */
    protected StubServer startServer(String dataFile) throws Exception {
        // The file is read whole as UTF-8, with the path resolved from the working directory.
        server = StubServer.start(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        return server;
    }

    /**
     * Runs every service the app has started, as the host delivers them, until none is left.
     */
    protected void runServices() throws Exception {
        Intent intent;
        // Idling first lets pending main-looper work queue its service starts before the queue is
        // checked.
        idle();
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<?> serviceClass = Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(serviceClass.asSubclass(Service.class), intent).create().get();
            // onHandleIntent is called directly on this thread after create, so every service the
            // app starts must extend IntentService for this call to work.
            Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            onHandleIntent.setAccessible(true);
            onHandleIntent.invoke(service, intent);
            // Work the service posted, such as broadcasts or further service starts, runs here.
            // New services join the queue, and the loop stops only when the queue is empty.
            idle();
        }
        idle();
    }

    /**
     * Drops the services started so far without running them.
     */
    protected void skipServices() {
        // Used before a refresh, so the next started service a test reads is the one the refresh
        // itself started.
        shadowOf(app()).clearStartedServices();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Starts the activity the app asked for last, the way the host would.
     */
    protected Activity startNextActivity() {
        // Taking the request out of the queue means a second call sees a different request or
        // none. There must be a pending request, since its component is read at once.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        try {
            Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(activityClass, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded fails the test as an assertion error.
            throw new AssertionError(e);
        }
    }
}
