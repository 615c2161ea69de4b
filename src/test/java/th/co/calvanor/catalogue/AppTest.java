package th.co.calvanor.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import backend.BackendServer;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the app as a phone would: from its launcher activity, against the backend stand-in on this
 * machine, to which MainApplication is pointed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer backend;
    protected MainApplication app;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer(new File("stubs/backend/data"), new File("src/main/assets"));
        app = (MainApplication) RuntimeEnvironment.getApplication();
        app.siteUrl = backend.siteUrl();
        app.baseUrl = backend.baseUrl();
        app.pictureUrl = backend.pictureUrl();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Starts the activity that the launcher starts. */
    protected LoginActivity launch() {
        return (LoginActivity) start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    protected Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that this one has started, which must be of the given type. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return (T) start(next);
    }

    /** Skips the log-in: MainActivity on the home screen, with the products loaded. */
    protected MainActivity openMain() {
        LoginActivity login = launch();
        click(login.findViewById(R.id.btnClose));
        final MainActivity main = follow(login, MainActivity.class);
        waitUntil(() -> app.jarrProduct.length() > 0);
        return main;
    }

    protected void click(View view) {
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        idle();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Registers a member through the app's register screen, which opens MainActivity. */
    protected MainActivity register(String name, String email, String password) {
        LoginActivity login = launch();
        click(login.findViewById(R.id.btnRegister));
        final RegisterActivity register = follow(login, RegisterActivity.class);
        type(register, R.id.textName, name);
        type(register, R.id.textPhone, "0812345678");
        type(register, R.id.textEmail, email);
        type(register, R.id.textPassword, password);
        type(register, R.id.textRePassword, password);
        click(register.findViewById(R.id.btnRegister));
        waitUntil(register::isFinishing);
        return follow(register, MainActivity.class);
    }

    /** The member's password is kept neither in the PROFILE preferences nor in the log. */
    protected void assertPasswordNotKept(String password) {
        assertFalse(app.getSharedPreferences("PROFILE", 0).contains("password"));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(password));
        }
    }

    /** Lets a day pass since the points were last given. */
    protected void nextDay() {
        app.getSharedPreferences("POINT", 0).edit().putString("lastdate", "20000101").commit();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets background work answer and what it posts back run, until the condition holds. The clock
     * moves on too, for what background loopers hold back for a while (Picasso's batches).
     */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected <T extends View> T view(MainActivity main, int id) {
        return screen(main).getView().findViewById(id);
    }
}
