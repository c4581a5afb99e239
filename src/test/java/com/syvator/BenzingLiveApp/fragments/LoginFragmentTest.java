/*
 * Drives the login screen of LoginActivity through its own fields and buttons and checks what the
 * user manager holds afterwards, what the user sees, and which requests reached the ticker
 * service, read back through TestApp.stubLog and TestApp.lastStubLine. Each test starts from
 * TestApp.reset and a freshly set-up activity. signIn fills both fields and clicks sign in, and
 * because the outcome arrives after the click, each test gives TestApp.await the condition its
 * asserts depend on.
 */
package com.syvator.BenzingLiveApp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.syvator.BenzingLiveApp.ApplicationController;
import com.syvator.BenzingLiveApp.R;
import com.syvator.BenzingLiveApp.TestApp;
import com.syvator.BenzingLiveApp.activities.AboutActivity;
import com.syvator.BenzingLiveApp.activities.LoginActivity;
import com.syvator.BenzingLiveApp.manager.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen against the ticker service stand-in (stubs/users.txt). */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    private LoginActivity activity;
    private UserManager userManager;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This is the user manager the activity itself uses, so its state after sign-in is visible
        // here.
        userManager = ApplicationController.getInstance(activity).getUserManager();
    }

    private void signIn(String username, String password) {
        ((EditText) activity.findViewById(R.id.etUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnSignIn).performClick();
    }

    @Test
    public void userOfTheServiceIsLoggedIn() throws Exception {
        signIn("max", "ticker-max");
        // A successful sign-in finishes the activity, so finishing is the sign that the answer
        // arrived.
        TestApp.await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(userManager.isAuthenticated());
        assertEquals("max", userManager.getUsername());
        assertEquals("ticker-max", userManager.getPassword());
    }

    @Test
    public void wrongPasswordShowsError401AndStoresNothing() throws Exception {
        signIn("max", "wrong");
        // A failed sign-in leaves the activity open and shows a toast instead.
        TestApp.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.login_error_401), ShadowToast.getTextOfLatestToast());
        assertFalse(userManager.isAuthenticated());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyPasswordSendsNothing() throws Exception {
        // This is the count before the click; an unchanged count afterwards proves that no request
        // went out.
        int requests = TestApp.stubLog().size();
        signIn("max", "");
        // The condition is already true, because the checks below rest on nothing being sent
        // rather than on an answer.
        TestApp.await(() -> true);

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(requests, TestApp.stubLog().size());
        assertFalse(userManager.isAuthenticated());
    }

    @Test
    public void devUserReachesDevHostWithoutSuffix() throws Exception {
        signIn("anna@dev", "ticker-anna");
        TestApp.await(activity::isFinishing);

        // The logged line shows the dev host and the name without its @dev suffix, while the
        // manager keeps the full name for web requests.
        assertEquals("devapp.tickerservice.example login anna 200", TestApp.lastStubLine());
        assertEquals("anna@dev", userManager.getUsernameForWebRequests());
    }

    @Test
    public void nameWithDevInsideIsSentWhole() throws Exception {
        signIn("max@devices", "ticker-max");
        TestApp.await(() -> ShadowToast.getLatestToast() != null);

        // Only the exact @dev ending counts: max@devices goes whole to the normal host and is
        // refused with 401.
        assertEquals("app.tickerservice.example login max@devices 401", TestApp.lastStubLine());
        assertFalse(userManager.isAuthenticated());
    }

    @Test
    public void buttonsOpenRegisterResetPasswordAndAbout() {
        activity.findViewById(R.id.btnRegister).performClick();
        Intent register = shadowOf(activity).getNextStartedActivity();
        // Register and password reset each hand a web address to a view intent rather than opening
        // a screen of the app.
        assertEquals(Intent.ACTION_VIEW, register.getAction());
        assertEquals("https://oauth.login-service.example/register", register.getDataString());

        activity.findViewById(R.id.btnPasswordReset).performClick();
        Intent reset = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, reset.getAction());
        assertEquals("https://oauth.login-service.example/password/reset", reset.getDataString());

        activity.findViewById(R.id.btnInfo).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
