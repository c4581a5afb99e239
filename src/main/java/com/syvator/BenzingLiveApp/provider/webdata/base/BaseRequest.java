/*
 * Base for the app's form POST requests whose answer is just a result code. The constructor builds
 * the URL from the endpoint chosen for the username plus a path suffix, and sets the form content
 * type. Subclasses extend getPostParameters, and getRequestData turns that map into the body.
 * Responses are wrapped in BaseResponse, whose data is the result code.
 */
package com.syvator.BenzingLiveApp.provider.webdata.base;

import com.syvator.BenzingLiveApp.Preferences;
import com.syvator.BenzingLiveApp.csslib.Log;
import com.syvator.BenzingLiveApp.csslib.Request;
import com.syvator.BenzingLiveApp.csslib.Response;
import com.syvator.BenzingLiveApp.csslib.ResponseHeader;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class BaseRequest extends Request<Integer> {
    /**
     * The same map is reused on every call, so repeated calls overwrite the same keys;
     * LinkedHashMap keeps first-insertion order, which puts the body in the order username,
     * password, operating system, language, then the subclass fields.
     */
    private LinkedHashMap<String, String> postParameters = new LinkedHashMap<String, String>();

    private String username;
    private String password;

    public BaseRequest(String urlSuffix, String username, String password) {
        // The endpoint is chosen from the raw username, while the field keeps the parsed form.
        super(Preferences.getServiceEndpointForUsername(username) + urlSuffix, HttpMethod.POST, Preferences.CONNECTION_TIMEOUT, Preferences.READ_TIMEOUT);

        this.username = Preferences.parseUsername(username);
        this.password = password;

        HashMap<String, String> headerFields = new HashMap<String, String>();
        headerFields.put("Content-Type", "application/x-www-form-urlencoded");
        setHeaderFields(headerFields);
    }

    @Override
    public Response<Integer> getResponse(int resultCode, String message, ResponseHeader header) {
        return new BaseResponse(resultCode, message, header);
    }

    @Override
    public Response<Integer> getResponse(InputStream responseData, ResponseHeader header) {
        BaseResponse response = new BaseResponse(header);
        response.parse(responseData);
        return response;
    }

    @Override
    public String getRequestData() {
        StringBuilder parameters = new StringBuilder();
        try {
            for (Map.Entry<String, String> post : getPostParameters().entrySet()) {
                // Example: {uname=a b, action=login} becomes "uname=a+b&action=login"; URLEncoder
                // turns spaces into plus signs and escapes & and =.
                if (parameters.length() > 0) {
                    parameters.append('&');
                }
                parameters.append(URLEncoder.encode(post.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(post.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(this, "Could not generate post parameters!", e);
            return null;
        }
        return parameters.toString();
    }

    public LinkedHashMap<String, String> getPostParameters() {
        // Credentials are sent only as a pair: if either is empty, neither key is added.
        if (!username.isEmpty() && !password.isEmpty()) {
            postParameters.put(PostParams.USERNAME, username);
            postParameters.put(PostParams.PASSWORD, password);
        }
        postParameters.put(PostParams.OPERATINGSYSTEM, "Android");
        postParameters.put(PostParams.LANGUAGE, Preferences.getLanguageIso());

        return postParameters;
    }

}
