/*
 * Runs BenzingFirebaseRegistrationService once for a logged-in user whose token is not yet marked
 * as sent. It checks that the service subscribed the token with the ticker service and then marked
 * it as sent.
 */
package com.syvator.BenzingLiveApp.services;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.syvator.BenzingLiveApp.ApplicationController;
import com.syvator.BenzingLiveApp.TestApp;
import com.syvator.BenzingLiveApp.manager.UserManagerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BenzingFirebaseRegistrationServiceTest {

    private UserManagerImpl userManager;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        userManager = (UserManagerImpl) ApplicationController.getInstance(RuntimeEnvironment.getApplication()).getUserManager();
    }

    @Test
    public void loggedInUserWithUnsentTokenSubscribes() throws Exception {
        userManager.setCredentials("max", "ticker-max");
        userManager.setToken("token-1");

        // The intent is empty, so the request needs nothing from it; the user and the token were
        // put in the user manager above.
        Robolectric.setupService(BenzingFirebaseRegistrationService.class).onHandleIntent(new Intent());
        TestApp.await(userManager::getTokenSent);

        // The last logged request gives host, action, user name and status, here a subscribe for
        // max answered with 200.
        assertEquals("app.tickerservice.example subscribe max 200", TestApp.lastStubLine());
        // The topic subscription was reached without an exception.
        assertTrue(ShadowLog.getLogsForTag("BenzingFRS").isEmpty());
    }
}
