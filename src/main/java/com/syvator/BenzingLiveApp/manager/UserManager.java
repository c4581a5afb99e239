/*
 * Contract for login, stored credentials and the push token: the task methods run the server
 * calls, while the setters and getters read and write the state kept on the device.
 */
package com.syvator.BenzingLiveApp.manager;

import com.syvator.BenzingLiveApp.csslib.ManagedAsyncTask;

public interface UserManager {

    ManagedAsyncTask<Void, Integer> login(String username, String password);

    ManagedAsyncTask<Void, Integer> subscribeToken();

    ManagedAsyncTask<Void, Integer> unsubscribeToken();

    boolean isAuthenticated();

    void setCredentials(String username, String password);

    void setToken(String token);

    void deleteCredentials();

    String getUsername();

    String getUsernameForWebRequests();

    String getPassword();

    String getToken();
}
