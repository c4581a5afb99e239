/*
 * Keeps one shared controller per process, built from the first context passed in, that hands out
 * a user manager and an async task manager. Each manager is created on its first request and
 * reused after that. Later calls to getInstance ignore their context argument and return the
 * existing controller.
 */
package com.syvator.BenzingLiveApp;

import android.content.Context;

import com.syvator.BenzingLiveApp.csslib.AsyncTaskManager;
import com.syvator.BenzingLiveApp.csslib.DefaultWebDataProvider;
import com.syvator.BenzingLiveApp.manager.UserManager;
import com.syvator.BenzingLiveApp.manager.UserManagerImpl;

/**
 * This class provides singleton instances of managers and registers them on demand, but in lazy initialization
 */
public class ApplicationController
{
    /**
     * Category names for building AsyncTaskKey values for login, subscribe and unsubscribe tasks.
     */
    public static final String ASYNC_TASK_CATEGORY_LOGIN = "ASYNC_TASK_CATEGORY_LOGIN";
    public static final String ASYNC_TASK_CATEGORY_SUBSCRIBE = "ASYNC_TASK_CATEGORY_SUBSCRIBE";
    public static final String ASYNC_TASK_CATEGORY_UNSUBSCRIBE = "ASYNC_TASK_CATEGORY_UNSUBSCRIBE";

    private static ApplicationController instance;

    private Context context;

    private UserManager userManager;
    private AsyncTaskManager asyncTaskManager;

    private ApplicationController(Context context)
    {
        // Keeps the application context instead of the caller, so this long-lived singleton never
        // holds an activity after that activity is destroyed.
        this.context = context.getApplicationContext();
    }

    public static ApplicationController getInstance(Context context)
    {
        if (instance == null)
            instance = new ApplicationController(context);

        return instance;
    }

    public UserManager getUserManager()
    {
        if (userManager == null)
            userManager = new UserManagerImpl(new DefaultWebDataProvider(), context);

        return userManager;
    }

    public AsyncTaskManager getAsyncTaskManager()
    {
        if (asyncTaskManager == null)
            asyncTaskManager = new AsyncTaskManager();

        return asyncTaskManager;
    }
}
