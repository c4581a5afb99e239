package com.syvator.BenzingLiveApp.activities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.syvator.BenzingLiveApp.ApplicationController;
import com.syvator.BenzingLiveApp.R;
import com.syvator.BenzingLiveApp.TestApp;
import com.syvator.BenzingLiveApp.manager.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private UserManager userManager;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        userManager = ApplicationController.getInstance(RuntimeEnvironment.getApplication()).getUserManager();
    }

    @Test
    public void startWithoutUserOpensLoginScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Play services report SERVICE_INVALID here: their dialog shows, and the start goes on.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(MainActivity.LOGIN_ACTIVITY_REQUEST, started.requestCode);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        assertNotNull(login.findViewById(R.id.etUsername));
        assertNotNull(login.findViewById(R.id.etPassword));
        assertNotNull(login.findViewById(R.id.btnSignIn));
    }

    @Test
    public void childResultOkRoutesAgainAndAnyOtherResultCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();

        // Credentials are set before the OK result, so the second routing pass finds an
        // authenticated user and picks the ticker instead of login again.
        userManager.setCredentials("max", "ticker-max");
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult ticker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TickerActivity.class.getName(), ticker.intent.getComponent().getClassName());
        assertEquals(MainActivity.TICKER_ACTIVITY_REQUEST, ticker.requestCode);
        assertFalse(main.isFinishing());

        shadowOf(main).receiveResult(ticker.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void storedTokenWithoutUserIsUnsubscribed() throws Exception {
        userManager.setToken("token-1");
        // The log size before the start lets the wait below react only to lines written by this
        // test's request.
        int requests = TestApp.stubLog().size();

        Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.await(() -> TestApp.stubLog().size() > requests);

        // The line reads host, action, user name and status, with - in the user field because no
        // user is stored.
        assertEquals("app.tickerservice.example unsubscribe - 200", TestApp.lastStubLine());
    }

    @Test
    public void deniedNotificationPermissionShowsToast() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        // Robolectric records the permission request without answering it, so the denial is
        // delivered by calling the handler directly.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(main.getString(R.string.notification_permission_text), ShadowToast.getTextOfLatestToast());
    }
}
