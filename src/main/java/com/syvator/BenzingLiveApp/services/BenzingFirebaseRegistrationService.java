package com.syvator.BenzingLiveApp.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.syvator.BenzingLiveApp.ApplicationController;
import com.syvator.BenzingLiveApp.csslib.AsyncTaskKey;
import com.syvator.BenzingLiveApp.csslib.AsyncTaskManager;
import com.syvator.BenzingLiveApp.csslib.ManagedAsyncTask;
import com.syvator.BenzingLiveApp.manager.UserManager;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

public class BenzingFirebaseRegistrationService extends IntentService {

    private static final String TAG = "BenzingFRS";

    private UserManager userManager;
    private AsyncTaskManager asyncTaskManager;


    // Set Firebase topic subscriptions
    private static final String[] TOPICS = {"global"};

    public BenzingFirebaseRegistrationService() {
        super(TAG);


        userManager = ApplicationController.getInstance(this).getUserManager();
        asyncTaskManager = ApplicationController.getInstance(this).getAsyncTaskManager();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            synchronized (TAG) { // protect the access to userManager

                // Subscribe push notification server for this new token
                sendRegistrationToServer();

                // Subscribe to topic channels
                subscribeTopics();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to complete token refresh", e);
        }
    }

    /**
     * Sends the token subscription to the app server.
     *
     */
    private void sendRegistrationToServer() {
        ManagedAsyncTask<Void, Integer> task = userManager.subscribeToken();

        if (task != null) {
            asyncTaskManager.startAsyncTask(new AsyncTaskKey("ASYNC_TASK_CATEGORY_SUBSCRIBE"), false, task);
        }
    }

    /**
     * Subscribe to any Firebase topics of interest, as defined by the TOPICS constant.
     *
     */
    private void subscribeTopics() throws IOException {
        for (String topic : TOPICS) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }
}
