package com.telmevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmevik.android.utilities.VolleySingleton;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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

    /** Runs the main looper until each image view shows a picture Picasso loaded. */
    static void waitForImages(ImageView... views) {
        waitFor(() -> {
            // Picasso batches its results for 200 ms of the (paused) clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            for (ImageView view : views) if (view.getDrawable() == null) return false;
            return true;
        });
    }

    /**
     * The next activity the app started, which must be of the given class, created and resumed.
     * Like a device, it gets a copy of the intent, not the caller's extras themselves.
     */
    <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }

    /**
     * Runs the next service the app started, which must be of the given class: as on a device, it
     * handles the intent on its worker thread, and this returns once it has stopped itself.
     */
    <T extends IntentService> T runService(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T service = Robolectric.buildIntentService(type, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    /** Logs in as the seed user through the launcher and returns the user list it opens. */
    UserListActivity logIn() {
        return logIn(EMAIL, PASSWORD);
    }

    /** Logs in as the given user through the launcher and returns the user list it opens. */
    UserListActivity logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_email)).setText(email);
        ((TextView) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> login.isFinishing());
        return next(UserListActivity.class);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the view with the id in the activity's content. */
    static String text(Activity activity, int id) {
        return text(activity.findViewById(android.R.id.content), id);
    }

    /** Waits until the app starts an activity, which must be of the given class, and returns it created and resumed. */
    <T extends Activity> T await(Class<T> type) {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return next(type);
    }

    /** Runs the next started service of the type, passing over the ones started before it. */
    <T extends IntentService> T runLatest(Class<T> type) {
        for (Intent i; (i = shadowOf(app).peekNextStartedService()) != null
                && !type.getName().equals(i.getComponent().getClassName()); ) {
            shadowOf(app).getNextStartedService();
        }
        return runService(type);
    }

    /** Logs in, lets the preference sync run, and opens Create Video from the menu. */
    AddVehicleActivity addVehicleScreen() {
        UserListActivity list = logIn();
        runService(UserSellerPreferenceService.class);
        waitFor(() -> !TelmeVik.sharedPreferences.getString("User_Preference", "").isEmpty());
        shadowOf(list).clickMenuItem(R.id.mCreate_Video);
        return next(AddVehicleActivity.class);
    }

    /** Types the VIN on the add-vehicle screen and taps Validate. */
    static void validate(AddVehicleActivity add, String vin) {
        ((TextView) add.findViewById(R.id.et_vin_number)).setText(vin);
        add.findViewById(R.id.btn_validate).performClick();
    }

    /** Taps the row of the Active tab and returns the detail screen it opens. */
    SellingActiveVehicleDetailActivity openDetail(UserListActivity list, int row) {
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.active_car_list)).getChildCount() > row);
        ((RecyclerView) list.findViewById(R.id.active_car_list)).getChildAt(row).performClick();
        return next(SellingActiveVehicleDetailActivity.class);
    }

    /** Pulls the list down, as a swipe does. */
    static void swipe(UserListActivity list, Class<? extends Fragment> tab) {
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
        }
    }

    /** The list, once it shows the given number of rows. */
    static RecyclerView rows(UserListActivity list, int id, int count) {
        waitFor(() -> {
            RecyclerView rows = (RecyclerView) list.findViewById(id);
            return rows.getAdapter().getItemCount() == count && rows.getChildCount() == count;
        });
        return (RecyclerView) list.findViewById(id);
    }

    /** A content provider that holds nothing; a stand-in overrides only what the app asks of it. */
    abstract static class EmptyContentProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The device's media store, which the platform asks to scan the file a capture is to write; it answers a content URI. */
    public static class MediaStoreProvider extends EmptyContentProvider {
        static File scanned; // the latest scan's file, whichever instance made it
        private final List<File> files = new ArrayList<>();

        /** The file scanned under the content URI this instance answered. */
        File file(Uri uri) {
            return files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = new File(arg);
            files.add(scanned);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/video/media/" + files.size()));
            return out;
        }
    }
}
