/*
 * Keeps the login credentials and the push token in the app's default SharedPreferences, and
 * builds the web tasks that log in and that register or drop the token with the server. Each
 * task's callback writes its outcome back to preferences under a lock: login stores or wipes the
 * credentials, and subscribe or unsubscribe sets the sent flag. The token methods return null when
 * there is nothing to send, so callers must check before starting a task.
 */
package com.syvator.BenzingLiveApp.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.syvator.BenzingLiveApp.Preferences;
import com.syvator.BenzingLiveApp.csslib.AsyncTaskResult;
import com.syvator.BenzingLiveApp.csslib.ManagedAsyncTask;
import com.syvator.BenzingLiveApp.csslib.SimpleWebDataAsyncTask;
import com.syvator.BenzingLiveApp.csslib.WebDataProvider;
import com.syvator.BenzingLiveApp.provider.webdata.LoginRequest;
import com.syvator.BenzingLiveApp.provider.webdata.SubscribeRequest;
import com.syvator.BenzingLiveApp.provider.webdata.UnSubscribeRequest;

public class UserManagerImpl implements UserManager {

    private static final String TAG = "UserManager";

    private WebDataProvider webDataProvider;
    private Context context;
    private SharedPreferences sharedPreferences;

    public UserManagerImpl(WebDataProvider webDataProvider, Context context) {
        this.webDataProvider = webDataProvider;
        // The application context is kept rather than the caller's, so holding it for the
        // manager's lifetime does not pin an activity.
        this.context = context.getApplicationContext();
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    @Override
    public ManagedAsyncTask<Void, Integer> login(final String username, final String password) {
        // The request carries the username and password exactly as passed; they become the saved
        // credentials only when the response has no error.
        return new SimpleWebDataAsyncTask<Integer, Integer>(new LoginRequest(username, password), webDataProvider) {
            @Override
            protected AsyncTaskResult<Integer> processResponseData(Integer responseData) {
                AsyncTaskResult<Integer> result = new AsyncTaskResult<Integer>(responseData);
                // Serializes the preference writes of the login and token callbacks, which all
                // lock on this same constant.
                synchronized (TAG) {
                    if (result.getError() == null) {
                        UserManagerImpl.this.setCredentials(username, password);
                    } else {
                        // A failed login stores empty strings, so isAuthenticated turns false and
                        // subscribeToken returns null until the next successful login.
                        UserManagerImpl.this.deleteCredentials();
                    }
                }
                return result;
            }
        };
    }

    @Override
    public ManagedAsyncTask<Void, Integer> subscribeToken() {
        // A request is built only when credentials are stored, a token is present and it was not
        // yet confirmed; for example, after setToken replaces a token the flag is false, so the
        // next call builds one.
        if (isAuthenticated() && !getToken().isEmpty() && !getTokenSent()) {
            return new SimpleWebDataAsyncTask<Integer, Integer>(new SubscribeRequest(
                    getUsernameForWebRequests(), getPassword(), getToken()), webDataProvider) {
                @Override
                protected AsyncTaskResult<Integer> processResponseData(Integer responseData) {
                    AsyncTaskResult<Integer> result = new AsyncTaskResult<Integer>(responseData);
                    synchronized (TAG) {
                        if (result.getError() == null) {
                            UserManagerImpl.this.setTokenSent(true);
                        }
                    }
                    return result;
                }
            };
        }
        return null;
    }

    @Override
    public ManagedAsyncTask<Void, Integer> unsubscribeToken() {
        // Unlike subscribing, this needs only a stored token, not a login or an unconfirmed flag.
        if (!getToken().isEmpty()) {
            return new SimpleWebDataAsyncTask<Integer, Integer>(new UnSubscribeRequest(getUsernameForWebRequests(),
                    getPassword(), getToken()), webDataProvider) {
                @Override
                protected AsyncTaskResult<Integer> processResponseData(Integer responseData) {
                    AsyncTaskResult<Integer> result = new AsyncTaskResult<Integer>(responseData);
                    synchronized (TAG) {
                        if (result.getError() == null) {
                            // Clearing the flag lets a later subscribeToken send the same token
                            // again.
                            UserManagerImpl.this.setTokenSent(false);
                        }
                    }
                    return result;
                }
            };
        }
        return null;
    }


    @Override
    public boolean isAuthenticated() {
        if (sharedPreferences != null) {
            String username = sharedPreferences.getString("authUsername", "");
            String password = sharedPreferences.getString("authPassword", "");
            // True if either stored value is non-empty; deleteCredentials blanks both, which makes
            // this false.
            return ((username != null && !username.isEmpty())
                    ||
                    (password != null && !password.isEmpty())
            );
        }
        return false;
    }

    @Override
    public void setCredentials(String username, String password) {
        sharedPreferences.edit().putString("authUsername", username).apply();
        // Each key goes through its own apply, which updates the in-memory values at once and
        // writes to disk in the background.
        sharedPreferences.edit().putString("authPassword", password).apply();
    }

    @Override
    public void setToken(String token) {
        // A token equal to the stored one changes nothing, so a true sent flag stays true;
        // otherwise the flag is cleared first, so subscribeToken will send the new token.
        if (!getToken().equals(token)) {
            setTokenSent(false);
            sharedPreferences.edit().putString("fcmToken", token).apply();
        }
    }

    public void setTokenSent(boolean value) {
        sharedPreferences.edit().putBoolean("fcmTokenSent", value).apply();
    }

    @Override
    public void deleteCredentials() {
        sharedPreferences.edit().putString("authUsername", "").apply();
        sharedPreferences.edit().putString("authPassword", "").apply();
    }

    @Override
    public String getUsername() {
        // Unlike getUsernameForWebRequests, the stored value is passed through
        // Preferences.parseUsername.
        return Preferences.parseUsername(sharedPreferences.getString("authUsername", ""));
    }

    @Override
    public String getUsernameForWebRequests() {
        // The raw stored value is what BaseRequest needs, because it picks the endpoint from this
        // value before parsing it.
        return sharedPreferences.getString("authUsername", "");
    }

    @Override
    public String getPassword() {
        return sharedPreferences.getString("authPassword", "");
    }

    @Override
    public String getToken() {
        return sharedPreferences.getString("fcmToken", "");
    }

    public boolean getTokenSent() {
        return sharedPreferences.getBoolean("fcmTokenSent", false);
    }



}
