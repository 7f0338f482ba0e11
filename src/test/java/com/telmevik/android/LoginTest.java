/*
 * Exercises LoginActivity against the backend server. A good login stores the session in
 * TelmeVik.sharedPreferences and opens the user list. A blank field or a refused password keeps
 * the user on the form, and a stored loggedIn flag skips the form entirely. Session state lives
 * only in the shared preferences, so the assertions read it there.
 */
package com.telmevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher logs the seed user in, refuses blank fields and shows the server's refusal. */
public class LoginTest extends AppTestBase {

    @Test
    public void seedUserLogsInAndLandsOnTheUserList() {
        logIn();
        // A successful login stores the flag, the seed user's user and business ids, and a
        // non-empty token.
        assertTrue(TelmeVik.sharedPreferences.getBoolean("loggedIn", false));
        assertEquals("1", TelmeVik.sharedPreferences.getString("user_id", ""));
        assertEquals("1", TelmeVik.sharedPreferences.getString("business_id", ""));
        assertFalse(TelmeVik.sharedPreferences.getString("user_token", "").isEmpty());
    }

    @Test
    public void blankFieldIsRefusedWithAnAlert() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_email)).setText(EMAIL);
        // With the password left blank, the check runs before any request, so the alert is already
        // showing right after the click and no activity is started.
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_email)).setText(EMAIL);
        ((TextView) login.findViewById(R.id.et_password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        // The refusal comes from the server, so the test waits for the toast; the activity must
        // neither finish nor set loggedIn.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid e-mail or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(TelmeVik.sharedPreferences.getBoolean("loggedIn", false));
    }

    @Test
    public void loggedInUserGoesStraightToTheUserList() {
        // commit writes synchronously, so the flag is in place before the activity's setup reads
        // it; the activity then finishes at once and starts the user list.
        TelmeVik.sharedPreferences.edit().putBoolean("loggedIn", true).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        next(UserListActivity.class);
    }
}
