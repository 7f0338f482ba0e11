/*
 * Drives the logged-in user list screen end to end. It covers the active and archive tabs,
 * pull-to-refresh, the toolbar menu, the seller-preference service and the settings screen, all
 * against the backend in AppTestBase. archiveOnServer changes the server's data between steps, so
 * a swipe or a refresh must reload to show it. rows, swipe, next, logIn and runService come from
 * the base class. Tests that point ApiURLs statics at an unreachable host rely on restoreUrls to
 * put back the values captured at class load.
 */
package com.telmevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telmevik.android.dbhelper.DbHelper;
import com.telmevik.android.utilities.ApiURLs;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The user list's tabs and menu, the preference sync it starts, and the settings screen. */
@Config(qualifiers = "w400dp-h2000dp")
public class UserListTest extends AppTestBase {

    /**
     * Both URLs are captured when the class loads, before any test rewrites the statics.
     */
    private static final String ACTIVE = ApiURLs.SELLING_VEHICLE_ACTIVE;
    private static final String PREFERENCE = ApiURLs.PREFERENCE_SELLER;

    @After
    public void restoreUrls() {
        ApiURLs.SELLING_VEHICLE_ACTIVE = ACTIVE;
        ApiURLs.PREFERENCE_SELLER = PREFERENCE;
    }

    @Test
    public void activeTabListsTheSeedVehiclesReloadsOnSwipeAndATapOpensTheDetail() throws Exception {
        // The active list holds the two seed vehicles, Accord first.
        UserListActivity list = logIn();
        RecyclerView rows = rows(list, R.id.active_car_list, 2);
        View accord = rows.getChildAt(0);
        assertEquals("2018 Honda Accord", text(accord, R.id.tv_ymm));
        assertEquals("1HGCV1F37JA000001", text(accord, R.id.tv_vin));
        assertEquals("42150", text(accord, R.id.tv_miles));
        assertEquals("NSM-000001-A", text(accord, R.id.tv_cr_number));
        // The Accord has a pre image and no post image. The colour of the unchecked post box is
        // kept so the reused row can be compared with it later.
        assertTrue(checked(accord, R.id.checkbox_pre));
        assertFalse(checked(accord, R.id.checkbox_post));
        int plain = ((CheckedTextView) accord.findViewById(R.id.checkbox_post)).getCurrentTextColor();
        assertEquals("2019 Toyota Camry", text(rows.getChildAt(1), R.id.tv_ymm));

        // Archiving vehicle 1 leaves only the Camry, so the swipe's reload must shrink the list to
        // one row and end the refresh spinner.
        archiveOnServer("1");
        swipe(list, UserListActiveFragment.class);
        View camry = rows(list, R.id.active_car_list, 1).getChildAt(0);
        assertFalse(((SwipeRefreshLayout) list.findViewById(R.id.swipe_layout)).isRefreshing());
        // The Accord's row now shows the Camry, which has no pre or post image.
        assertFalse(checked(camry, R.id.checkbox_pre));
        assertFalse(checked(camry, R.id.checkbox_post));
        // The reused row must clear both checks and give the pre box the plain colour again,
        // instead of keeping the Accord's state.
        assertEquals(plain, ((CheckedTextView) camry.findViewById(R.id.checkbox_pre)).getCurrentTextColor());

        camry.performClick();
        SellingActiveVehicleDetailActivity detail = next(SellingActiveVehicleDetailActivity.class);
        assertEquals("4T1B11HK3KU000003", text(detail, R.id.tv_vin));

        // With both cars archived the active list is empty. No toast appears, so an empty result
        // is silent.
        archiveOnServer("2");
        swipe(list, UserListActiveFragment.class);
        rows(list, R.id.active_car_list, 0);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void archivedTabListsTheArchivedVehicle() throws Exception {
        UserListActivity list = logIn();
        // The Civic has both images, so both boxes are checked, and clicking it opens vehicle 3.
        View civic = rows(list, R.id.archive_car_list, 1).getChildAt(0);
        assertEquals("2019 Honda Civic", text(civic, R.id.tv_ymm));
        assertEquals("NSM-000002-A", text(civic, R.id.tv_cr_number));
        assertTrue(checked(civic, R.id.checkbox_pre));
        assertTrue(checked(civic, R.id.checkbox_post));
        civic.performClick();
        assertEquals("3", ((com.telmevik.android.models.SellingActiveCar) next(SellingActiveVehicleDetailActivity.class)
                .getIntent().getSerializableExtra("car")).getId());

        // Archiving the Camry adds it to the archive list, where it shows first.
        archiveOnServer("2");
        swipe(list, UserListArchiveFragment.class);
        View camry = rows(list, R.id.archive_car_list, 2).getChildAt(0);
        assertEquals("2019 Toyota Camry", text(camry, R.id.tv_ymm));
        assertFalse(checked(camry, R.id.checkbox_pre));
        assertFalse(checked(camry, R.id.checkbox_post));

        // Another seller of the same business, who has archived nothing.
        TelmeVik.sharedPreferences.edit().putString("user_id", "2").commit();
        // User 2 belongs to the same business but has no archive, so the list empties without a
        // toast.
        swipe(list, UserListArchiveFragment.class);
        rows(list, R.id.archive_car_list, 0);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainMenuRefreshesOpensScreensSwitchesUserAndShowsUploadOnlyWhileVideosWait() throws Exception {
        UserListActivity list = logIn();
        rows(list, R.id.active_car_list, 2);
        Menu menu = ((Toolbar) list.findViewById(R.id.toolbar)).getMenu();
        // Upload stays hidden while no video waits in the local database.
        assertFalse(menu.findItem(R.id.mUpload).isVisible());
        // After a video row is stored locally, the menu is invalidated; waitFor polls until the
        // rebuilt menu shows Upload.
        new DbHelper(app).addVideoToDatabase("v9", "1", "2", "a.mp4", "2048", "12", "/sdcard/a.mp4",
                "0", "0", "pre", "1", "1", "Walkaround", "Walk", "1");
        list.invalidateOptionsMenu();
        waitFor(() -> menu.findItem(R.id.mUpload).isVisible());

        archiveOnServer("2");
        // Started services are cleared, so the one read after Refresh is the one that Refresh
        // started.
        shadowOf(app).clearStartedServices();
        ((ViewGroup) list.findViewById(R.id.materialTabHost)).getChildAt(1).performClick();
        // Refresh on tab 1 reloads the active list, now one car, keeps both tabs and the current
        // page, and starts UserSellerPreferenceService.
        select(list, R.id.mRefresh);
        rows(list, R.id.active_car_list, 1);
        assertEquals(2, ((ViewGroup) list.findViewById(R.id.materialTabHost)).getChildCount());
        assertEquals(1, ((ViewPager) list.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(UserSellerPreferenceService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        select(list, R.id.mSettings);
        next(UserSettingsActivity.class);
        select(list, R.id.mCreate_Video);
        assertEquals(AddVehicleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Switch User logs out. It sets loggedIn to false and user_id to "0", and starts
        // LoginActivity for a result with request code 100.
        select(list, R.id.mSwitch_User);
        assertFalse(TelmeVik.sharedPreferences.getBoolean("loggedIn", true));
        assertEquals("0", TelmeVik.sharedPreferences.getString("user_id", ""));
        ShadowActivity.IntentForResult login = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(100, login.requestCode);
    }

    @Test
    public void preferenceServiceCachesTheRecordAndRestoresItOffline() throws Exception {
        UserListActivity list = logIn();
        // The service stores the server's record under "User_Preference" and in the local
        // database, with the same JSON text in both.
        runService(UserSellerPreferenceService.class);
        waitFor(() -> !TelmeVik.sharedPreferences.getString("User_Preference", "").isEmpty());
        String stored = TelmeVik.sharedPreferences.getString("User_Preference", "");
        assertEquals("NSM", new JSONObject(stored).getString("cr_prefix"));
        assertEquals(stored, new DbHelper(app).getPreferenceFromDb());

        // With the stored preference cleared and the URL pointed at an unreachable host, the rerun
        // must set offline and restore the record from the database.
        TelmeVik.sharedPreferences.edit().putString("User_Preference", "").putBoolean("offline", false).commit();
        ApiURLs.PREFERENCE_SELLER = "http://host.invalid/api/user/profile/seller/id/";
        shadowOf(app).clearStartedServices();
        select(list, R.id.mRefresh);
        runService(UserSellerPreferenceService.class);
        waitFor(() -> TelmeVik.sharedPreferences.getBoolean("offline", false));
        assertEquals(stored, TelmeVik.sharedPreferences.getString("User_Preference", ""));
    }

    @Test
    public void refusedPreferenceSessionOpensTheLogin() {
        logIn();
        // The server does not know user 99, so the preference service shows its message, logs out
        // and opens the login.
        TelmeVik.sharedPreferences.edit().putString("user_id", "99").commit();
        runService(UserSellerPreferenceService.class);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(TelmeVik.sharedPreferences.getBoolean("loggedIn", true));
        assertTrue(ShadowToast.showedToast("User not found."));
    }

    @Test
    public void settingsShowTheStoredPreferencesAndSaveChanges() {
        UserListActivity list = logIn();
        select(list, R.id.mSettings);
        UserSettingsActivity settings = next(UserSettingsActivity.class);
        // The settings fill in later, hence waitFor. This seller's values are prefix NSM and
        // postfix A, with rdo_VQNormal and rdo_VTWifiNo checked.
        waitFor(() -> text(settings, R.id.et_cr_prefix).equals("NSM"));
        assertEquals("A", text(settings, R.id.et_cr_postfix));
        assertTrue(((RadioButton) settings.findViewById(R.id.rdo_VQNormal)).isChecked());
        assertTrue(((RadioButton) settings.findViewById(R.id.rdo_VTWifiNo)).isChecked());

        settings.findViewById(R.id.rdo_VQHigh).performClick();
        settings.findViewById(R.id.rdo_VTWifiYes).performClick();
        ((TextView) settings.findViewById(R.id.et_cr_prefix)).setText("LOT");
        ((TextView) settings.findViewById(R.id.et_cr_postfix)).setText("Z");
        // Saving starts the user list again, and its Settings item reopens the screen, which must
        // show the saved values.
        settings.findViewById(R.id.btn_validate).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        select(next(UserListActivity.class), R.id.mSettings);

        UserSettingsActivity again = next(UserSettingsActivity.class);
        waitFor(() -> text(again, R.id.et_cr_prefix).equals("LOT"));
        assertEquals("Z", text(again, R.id.et_cr_postfix));
        assertTrue(((RadioButton) again.findViewById(R.id.rdo_VQHigh)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rdo_VTWifiYes)).isChecked());
    }

    @Test
    public void settingsLeaveACrPostfixThatWasNeverSetEmpty() {
        // This seller's preference has prefix LAS and no postfix, so the postfix field stays
        // empty.
        select(logIn("sam@lakeview.example", "lakeview3"), R.id.mSettings);
        UserSettingsActivity settings = next(UserSettingsActivity.class);
        waitFor(() -> text(settings, R.id.et_cr_prefix).equals("LAS"));
        assertEquals("", text(settings, R.id.et_cr_postfix));
    }

    @Test
    public void repliesThatArriveAfterTheUserLeftTheListStillShowTheirMessage() {
        rows(logIn(), R.id.active_car_list, 2);
        // With user 99, each of the screen's four tab requests is refused with "Unknown user."
        TelmeVik.sharedPreferences.edit().putString("user_id", "99").commit();
        synchronized (backend) { // the stand-in answers the tabs' four requests only once the screen is gone
            // The backend's monitor is held while the screen is set up, run and destroyed, so the
            // replies come only after it is gone; their toasts must still appear.
            ActivityController<UserListActivity> screen = Robolectric.buildActivity(UserListActivity.class).setup();
            // Idling the main looper lets the fragments send their requests before the screen is
            // torn down.
            shadowOf(Looper.getMainLooper()).idle();
            screen.pause().stop().destroy();
        }
        waitFor(() -> ShadowToast.shownToastCount() == 4);
        assertEquals("Unknown user.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notFoundIsSilentOtherRefusalsToastAndAnUnknownHostGoesOffline() throws Exception {
        // All three cars are archived before login, so the active query finds nothing. That answer
        // must raise no toast and must not switch to offline mode.
        archiveOnServer("1");
        archiveOnServer("2");
        UserListActivity list = logIn();
        rows(list, R.id.archive_car_list, 3);
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.active_car_list)).getAdapter().getItemCount());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(TelmeVik.sharedPreferences.getBoolean("offline", true));
        ((ViewGroup) list.findViewById(R.id.materialTabHost)).getChildAt(1).performClick();
        // Switching tabs while online shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        // An unknown user is a refusal that does raise a toast.
        TelmeVik.sharedPreferences.edit().putString("user_id", "99").commit();
        swipe(list, UserListArchiveFragment.class);
        waitFor(() -> "Unknown user.".equals(ShadowToast.getTextOfLatestToast()));

        // An unreachable host for the active list switches the app to offline mode with a toast.
        // After that, tapping a tab shows the offline toast again and leaves the pager on tab 0.
        ApiURLs.SELLING_VEHICLE_ACTIVE = "http://host.invalid/api/seller/active/";
        swipe(list, UserListActiveFragment.class);
        waitFor(() -> TelmeVik.sharedPreferences.getBoolean("offline", false));
        assertTrue(ShadowToast.showedToast("OFFLINE MODE..."));
        ShadowToast.reset();
        ((ViewGroup) list.findViewById(R.id.materialTabHost)).getChildAt(0).performClick();
        assertEquals("OFFLINE MODE...", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewPager) list.findViewById(R.id.view_pager)).getCurrentItem());
    }

    private static boolean checked(View row, int id) {
        return ((CheckedTextView) row.findViewById(id)).isChecked();
    }

    private static void select(UserListActivity list, int id) {
        // onOptionsItemSelected is called directly with a RoboMenuItem that carries only the id.
        list.onOptionsItemSelected(new RoboMenuItem(id));
    }

    /** Another device of the same seller archives the vehicle. */
    private static void archiveOnServer(String id) throws Exception {
        // A GET on auction/archived/{id}/ with X-User-Id "1" archives the vehicle, and any status
        // but 200 fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + "auction/archived/" + id + "/").openConnection();
        c.setRequestProperty("X-User-Id", "1");
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
