/*
 * Serves as the entry screen: it chooses between the login and ticker screens and stays underneath
 * them to route between them. On create it starts the Firebase registration service if Play
 * Services are usable, and queues an unsubscribe task when no user is authenticated. It then asks
 * for notification permission and opens login or ticker depending on
 * userManager.isAuthenticated(). Whenever either child screen returns RESULT_OK, the choice is
 * made again from the current authentication state. Any other result closes this activity as well.
 */
package com.syvator.BenzingLiveApp.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.syvator.BenzingLiveApp.ApplicationController;
import com.syvator.BenzingLiveApp.R;
import com.syvator.BenzingLiveApp.csslib.AsyncTaskKey;
import com.syvator.BenzingLiveApp.csslib.AsyncTaskManager;
import com.syvator.BenzingLiveApp.csslib.ManagedAsyncTask;
import com.syvator.BenzingLiveApp.manager.UserManager;
import com.syvator.BenzingLiveApp.services.BenzingFirebaseRegistrationService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class MainActivity extends AppCompatActivity
{
    /**
     * Request codes for the two child screens; onActivityResult handles both the same way.
     */
    public static final int LOGIN_ACTIVITY_REQUEST = 1000;
    public static final int TICKER_ACTIVITY_REQUEST = 2000;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private UserManager userManager;
    private AsyncTaskManager asyncTaskManager;

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity is started. A refusal only shows a toast, and the app carries on.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (!isGranted) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.notification_permission_text), Toast.LENGTH_LONG).show();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        userManager = ApplicationController.getInstance(this).getUserManager();
        asyncTaskManager = ApplicationController.getInstance(this).getAsyncTaskManager();

        // The service starts only on SUCCESS. Otherwise checkPlayServices has either shown a
        // dialog or finished the activity, and the rest of onCreate still runs.
        if (checkPlayServices())
        {
            Intent init = new Intent(this, BenzingFirebaseRegistrationService.class);
            startService(init);
        }

        // if user is not authenticated unsubscribe from topics
        if(!userManager.isAuthenticated()) {
            ManagedAsyncTask unsubscribeToken = userManager.unsubscribeToken();
            // unsubscribeToken may return null, and then nothing is queued.
            if (unsubscribeToken != null)
                asyncTaskManager.startAsyncTask(new AsyncTaskKey(ApplicationController.ASYNC_TASK_CATEGORY_UNSUBSCRIBE), false, unsubscribeToken);
        }

        requestNotificationPermissions();

        loadActivity();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK from either screen calls loadActivity, which picks a screen anew. Any other
        // result, such as RESULT_CANCELED after pressing back, finishes this activity too.
        if (requestCode == LOGIN_ACTIVITY_REQUEST || requestCode == TICKER_ACTIVITY_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                loadActivity();
            } else {
                finish();
            }
        }
    }

    private void requestNotificationPermissions() {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU) on, so older
        // versions are never asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    private void loadActivity()
    {
        // Started for a result so that the outcome returns to onActivityResult, which keeps this
        // activity as the router beneath both screens.
        if (!userManager.isAuthenticated())
            startActivityForResult(new Intent(this, LoginActivity.class), LOGIN_ACTIVITY_REQUEST);
        else
            startActivityForResult(new Intent(this, TickerActivity.class), TICKER_ACTIVITY_REQUEST);
    }

    private boolean checkPlayServices()
    {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Returns false in both failure cases: after showing the resolution dialog for a
        // user-resolvable error, or after finishing for any other error. In either case onCreate
        // does not start the registration service.
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (apiAvailability.isUserResolvableError(resultCode))
            {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else
            {
                finish();
            }

            return false;
        }

        return true;
    }
}
