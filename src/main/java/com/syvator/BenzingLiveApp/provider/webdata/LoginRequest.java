/*
 * Builds the login POST. BaseRequest supplies the "login/" path on the endpoint chosen for the
 * user, plus the credentials, operating system and language, and this class adds the action field
 * set to "login".
 */
package com.syvator.BenzingLiveApp.provider.webdata;

import com.syvator.BenzingLiveApp.provider.webdata.base.BaseRequest;
import com.syvator.BenzingLiveApp.provider.webdata.base.PostParams;

import java.util.LinkedHashMap;

public class LoginRequest extends BaseRequest {

    private static final String URL_PATH = "login/";

    private static final String ACTION = "login";

    public LoginRequest(String username, String password) {
        super(URL_PATH, username, password);
    }

    @Override
    public LinkedHashMap<String, String> getPostParameters() {
        LinkedHashMap<String, String> parameters = super.getPostParameters();
        parameters.put(PostParams.ACTION, ACTION);
        return parameters;
    }
}
