/*
 * Feeds BenzingFireBaseMessagingService the intents the push service would deliver, through
 * handleIntent, and checks the stored token, the registration service it starts and the
 * notifications it posts. setUp resets TestApp and takes the user manager as UserManagerImpl, so
 * tests can set credentials, token and the sent flag directly. Notifications are read back from
 * the Robolectric shadow of the notification manager.
 */
package com.syvator.BenzingLiveApp.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.syvator.BenzingLiveApp.ApplicationController;
import com.syvator.BenzingLiveApp.R;
import com.syvator.BenzingLiveApp.TestApp;
import com.syvator.BenzingLiveApp.activities.MainActivity;
import com.syvator.BenzingLiveApp.manager.UserManagerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BenzingFireBaseMessagingServiceTest {

    private Context context;
    private UserManagerImpl userManager;
    private BenzingFireBaseMessagingService service;
    private NotificationManager notificationManager;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        context = RuntimeEnvironment.getApplication();
        userManager = (UserManagerImpl) ApplicationController.getInstance(context).getUserManager();
        service = Robolectric.setupService(BenzingFireBaseMessagingService.class);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A data message as the push host hands it to the service. */
    private void receive(String... keysAndValues) {
        // Arguments come as key and value pairs; an odd count makes the read of keysAndValues[i +
        // 1] throw.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < keysAndValues.length; i += 2)
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        service.handleIntent(intent);
    }

    private void newToken(String token) {
        // A token change arrives as its own intent action, with the new token in the extra named
        // token.
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));
    }

    @Test
    public void newTokenIsStoredAndRegistrationStarted() {
        newToken("token-1");
        userManager.setTokenSent(true);
        // The same token again leaves the sent flag as it was, so no new registration is forced.
        newToken("token-1");
        assertTrue(userManager.getTokenSent());

        newToken("token-2");
        assertEquals("token-2", userManager.getToken());
        // A different token is stored and clears the sent flag, which marks it for the
        // registration service started next.
        assertFalse(userManager.getTokenSent());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BenzingFirebaseRegistrationService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void messageForLoggedInUserIsNotified() {
        // A logged-in user is the condition for notifying; messageWithoutUserIsIgnored covers the
        // other case.
        userManager.setCredentials("max", "ticker-max");

        receive("gcm_msg", "Race started");
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("Race started", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(context.getString(R.string.gcm_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(context.getString(R.string.notification_channel_id), notification.getChannelId());
        // From Android 8.0 the channel's sound plays unless the notification is silenced.
        assertNotNull(notificationManager.getNotificationChannel(notification.getChannelId()).getSound());
        assertEquals(Notification.GROUP_ALERT_ALL, notification.getGroupAlertBehavior());
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // The silent extra set to 1 still posts the message, but only the group summary may alert.
        receive("gcm_msg", "Quiet", "silent", "1");
        Notification silent = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("Quiet", silent.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Notification.GROUP_ALERT_SUMMARY, silent.getGroupAlertBehavior());
    }

    @Test
    public void messageWithoutUserIsIgnored() {
        // No credentials are set in this test, and no notification may be posted.
        receive("gcm_msg", "Race started");

        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

}
