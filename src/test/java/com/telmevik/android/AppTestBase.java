package com.telmevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telmevik.android.utilities.VolleySingleton;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import telmevik.backend.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in. One server per sandbox: ApiURLs
 * reads its address once, when the class first loads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final String EMAIL = "dana@northside.example";
    static final String PASSWORD = "pickup123";
    static final BackendServer backend = BackendServer.start(0);

    static {
        System.setProperty("telmevik.base_url", backend.baseUrl());
        System.setProperty("telmevik.upload_url", backend.uploadUrl());
    }

    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend.reset();
        // The queue outlives the test's Application; each test gets a fresh one.
        Field instance = VolleySingleton.class.getDeclaredField("instance");
        instance.setAccessible(true);
        VolleySingleton old = (VolleySingleton) instance.get(null);
        if (old != null) old.getRequestQueue().stop();
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds, as network replies arrive. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /** The next activity the app started, which must be of the given class, created and resumed. */
    <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the next service the app started, which must be of the given class. */
    <T extends IntentService> T runService(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildIntentService(type, intent).create().handleIntent().get();
    }

    /** Logs in as the seed user through the launcher and returns the user list it opens. */
    UserListActivity logIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_email)).setText(EMAIL);
        ((TextView) login.findViewById(R.id.et_password)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> login.isFinishing());
        return next(UserListActivity.class);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
