/*
 * Builds the POST that withdraws a device push token. It sends BaseRequest's credentials,
 * operating system and language, plus the action "unsubscribe" and the token, to the same "login/"
 * path that login and subscribe use.
 */
package com.syvator.BenzingLiveApp.provider.webdata;

import com.syvator.BenzingLiveApp.provider.webdata.base.BaseRequest;
import com.syvator.BenzingLiveApp.provider.webdata.base.PostParams;

import java.util.LinkedHashMap;

public class UnSubscribeRequest extends BaseRequest  {
    private static final String URL_PATH = "login/";

    private static final String ACTION = "unsubscribe";

    private String deviceToken;

    public UnSubscribeRequest(String username, String password, String deviceToken) {
        super(URL_PATH, username,password);
        this.deviceToken = deviceToken;
    }

    @Override
    public LinkedHashMap<String, String> getPostParameters() {
        LinkedHashMap<String, String> parameters = super.getPostParameters();

        parameters.put(PostParams.ACTION, ACTION);
        parameters.put(PostParams.TOKEN, deviceToken);

        return parameters;
    }
}
