/*
 * Handles Firebase Cloud Messaging callbacks. A new token is stored through the UserManager, and
 * the registration service is started to send it to the server and subscribe to topics. An
 * incoming message is shown as a notification only while credentials are stored; its "gcm_msg"
 * entry becomes the text and a "silent" key mutes it. Errors while building or posting a
 * notification are logged rather than thrown.
 */
package com.syvator.BenzingLiveApp.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.syvator.BenzingLiveApp.ApplicationController;
import com.syvator.BenzingLiveApp.R;
import com.syvator.BenzingLiveApp.activities.MainActivity;
import com.syvator.BenzingLiveApp.manager.UserManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class BenzingFireBaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "BenzingFireBaseMessagingService";

    private UserManager userManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // Cached once per service instance for the isAuthenticated check in onMessageReceived.
        userManager = ApplicationController.getInstance(this).getUserManager();
    }


    /**
     *
     * Called if the Firebase token is updated.
     *
     * @param token New token, which should be sent to the app server.
     */
    @Override
    public void onNewToken(String token) {
        Log.d("Firebase token","Firebase token got refreshed.");
        final UserManager userManager = ApplicationController.getInstance(this).getUserManager();
        // setToken clears the sent flag only when the token differs, so the started service's
        // subscribeToken then sends it; an unchanged token that was already confirmed leads to no
        // request.
        userManager.setToken(token);
        // Start subscription flow if necessary
        Intent intent = new Intent(this, BenzingFirebaseRegistrationService.class);
        startService(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if(userManager.isAuthenticated()) {
            Map<String, String> payload = message.getData();
            // Any value for "silent", even an empty one, mutes the alert; without a "gcm_msg"
            // entry the text is null and only the title shows.
            sendNotification(payload.get("gcm_msg"), !payload.containsKey("silent"));
        } else {
            com.syvator.BenzingLiveApp.csslib.Log.w(TAG, "User not authenticated. Ignoring notification");
        }
    }


    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message, boolean playSound) {
        try {
            String channelId = getResources().getString(R.string.notification_channel_id);
            String channelName = getResources().getString(R.string.notification_channel_name);
            String channelDescription = getResources().getString(R.string.notification_channel_description);


            Intent intent = new Intent(this, MainActivity.class);
            // With CLEAR_TOP, if a MainActivity is already in the task, the activities above it
            // are closed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_IMMUTABLE, needed on Android 12 and later, keeps the system from changing the
            // intent; FLAG_ONE_SHOT lets a tap launch it only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            // setPriority affects only devices below Android 8.0; from 8.0 on, the channel's
            // importance, here IMPORTANCE_DEFAULT, decides how the alert is shown.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setColor(getPrimaryColor())
                            .setSmallIcon(R.drawable.appicon_transparent)
                            .setContentTitle(getString(R.string.gcm_title))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setContentIntent(pendingIntent)
                            .setTicker(message);

            if (playSound) {
                notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
            } else {
                // Lights only, so devices below 8.0 neither ring nor vibrate.
                notificationBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
                // From Android 8.0 sound is the channel's: this keeps a silent message silent there.
                notificationBuilder.setSilent(true);
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Create notification channel when device is running on Android 8.0+
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                // This runs for every notification; creating a channel whose ID already exists
                // leaves its importance and user settings as they are, though the name and
                // description are updated.
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(channelDescription);
                notificationChannel.enableLights(true);
                // Pattern in milliseconds: wait 0, vibrate 1000, pause 500, vibrate 1000.
                notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // The fixed ID 0 makes each message replace any notification still showing from the
            // previous one.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        } catch (Exception e) {
            // Any failure, such as a missing resource, is logged and the message is dropped, so
            // the callback does not throw from here.
            com.syvator.BenzingLiveApp.csslib.Log.e(TAG,"Failed to send notification.", e );
        }
    }

    private int getPrimaryColor() {
        final int color;
        // The theme-aware getColor overload exists only from Android 6.0 on; older versions use
        // the deprecated single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            color = getResources().getColor(R.color.primary_color,
                    getTheme());
        } else {
            //noinspection deprecation
            color = getResources().getColor(R.color.primary_color);
        }
        return color;
    }
}
