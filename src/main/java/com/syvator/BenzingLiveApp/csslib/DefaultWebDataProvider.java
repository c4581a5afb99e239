/*
 * Performs one HTTP or HTTPS request described by a Request and turns the outcome into a Response
 * built by that same Request. performRequest opens the connection with the request's timeouts and
 * headers and writes the body for POST. It then reads the status: success hands the body stream to
 * the request, other statuses go through handleError, and exceptions become error responses. Every
 * path ends by disconnecting. When a progress listener is given, it wraps the body stream to
 * report reading progress.
 */
package com.syvator.BenzingLiveApp.csslib;


import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class DefaultWebDataProvider implements WebDataProvider {


    @Override
    public <T> Response<T> performRequest(Request<T> request) {
        // Same as the two-argument form, without progress reporting.
        return performRequest(request, null);
    }

    @Override
    public <T> Response<T> performRequest(Request<T> request, ProgressAwareInputStream.OnProgressListener onProgressListener) {
        Response<T> response;
        HttpURLConnection urlConnection = null;
        String url = null;
        try {
            url = request.getUrl();
            Log.d(this, "Performing request with url: " + url);
            urlConnection = createURLConnection(request);
            performPost(urlConnection, request);
            response = getResponse(urlConnection, request, onProgressListener);
            Log.d(this, "Received response: " + response + " for url: " + url);
        } catch(IOException ex) {
            // The message is the server's body or error body when a connection exists, and the
            // exception text otherwise. A null connection still yields a response, because
            // buildResponseHeader catches the failure and returns an empty header.
            String message = urlConnection != null ? getErrorMessage(urlConnection) : ex.getLocalizedMessage();
            response = request.getResponse(ResultCode.RESULT_CODE_CONNECTION_TIMEOUT, message, buildResponseHeader(urlConnection));
            Log.w(this, "Could not perform request with url: " + url + "\nError message: " + message, ex);
        } catch(Throwable ex) {
            Log.w(this, "Could not perform request with url: " + url, ex);
            response = request.getResponse(ResultCode.RESULT_CODE_GENERAL_ERROR, ex.getLocalizedMessage(), buildResponseHeader(urlConnection));
        } finally {
            if(urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return response;
    }

    private <T> Response<T> getResponse(HttpURLConnection urlConnection, Request<T> request, ProgressAwareInputStream.OnProgressListener onProgressListener) throws IOException {
        Response response;
        final int status = urlConnection.getResponseCode();
        // Only 200 and 202 count as success; 201, 204 and every other status go to handleError.
        if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_ACCEPTED) {
            InputStream is = urlConnection.getInputStream();
            if (onProgressListener != null) {
                ProgressAwareInputStream progressInputStream = new ProgressAwareInputStream(is, urlConnection.getContentLength(), null);
                progressInputStream.setOnProgressListener(onProgressListener);
                is = progressInputStream;
            }
            response = handleSuccess(request, is, urlConnection);
        } else {
            response = handleError(request, urlConnection, status);
        }
        return response;
    }

    private <T> Response<T> handleSuccess(Request<T> request, InputStream is, URLConnection urlConnection) {
        Response<T> response;
        response = request.getResponse(is, buildResponseHeader(urlConnection));
        // The stream is closed right after getResponse returns, so the request must read
        // everything it needs before returning.
        StreamHelper.close(is);
        return response;
    }

    private <T> Response<T> handleError(Request<T> request, HttpURLConnection urlConnection, int status) {
        Response<T> response;
        String message = getErrorMessage(urlConnection);
        // 401 maps to the auth-failed code. Every other non-success status, for example 404 or
        // 500, maps to the connection-error code, each with the server's message.
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            response = request.getResponse(ResultCode.RESULT_CODE_AUTH_FAILED, message, buildResponseHeader(urlConnection));
        } else {
            response = request.getResponse(ResultCode.RESULT_CODE_CONNECTION_ERROR, message, buildResponseHeader(urlConnection));
        }
        return response;
    }

    private HttpURLConnection createURLConnection(Request<?> request) throws IOException {
        HttpURLConnection urlConnection;
        String urlString = request.getUrl();
        URL url = new URL(urlString);
        urlConnection = openURLConnection(url);
        setTimeouts(urlConnection, request);
        // Headers must be set before performPost or getResponseCode opens the connection, because
        // setRequestProperty throws IllegalStateException once connected.
        setHeaderFields(urlConnection, request);
        return urlConnection;
    }

    private void setHeaderFields(HttpURLConnection urlConnection, Request<?> request) {
        if (request != null && request.getHeaderFields() != null) {
            for (String headerKey : request.getHeaderFields().keySet()) {
                // Each header key gets one value, and setRequestProperty replaces any earlier
                // value for that key.
                urlConnection.setRequestProperty(headerKey, request.getHeaderFields().get(headerKey));
            }
        }
        Log.d(this, "Request headerfields: " + urlConnection.getRequestProperties());
    }

    private HttpURLConnection openURLConnection(URL url) throws IOException {
        HttpURLConnection urlConnection;
        if (url.getProtocol().equalsIgnoreCase("https")) {
            urlConnection = (HttpsURLConnection) url.openConnection();
        } else {
            urlConnection = (HttpURLConnection) url.openConnection();
        }
        return urlConnection;
    }

    private void setTimeouts(HttpURLConnection urlConnection, Request<?> request) {
        // Both values are in milliseconds, and 0 means wait without limit.
        urlConnection.setConnectTimeout(request.getConnectionTimeout());
        urlConnection.setReadTimeout(request.getReadTimeout());
    }

    private <T> void performPost(HttpURLConnection urlConnection, Request<T> request) throws IOException {
        BufferedOutputStream outputStream = null;
        try {
            // For any other method nothing is set here, so the connection keeps its default GET.
            if (request.getHttpMethod() == Request.HttpMethod.POST) {
                // setDoOutput must come before getOutputStream, which also opens the connection.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
                String body = request.getRequestData();
                if (body != null) {
                    Log.d(this, "Request body:" + body);
                    // The body is encoded with the platform default charset.
                    outputStream.write(body.getBytes());
                }
                outputStream.flush();
            }
        }  finally {
            StreamHelper.close(outputStream);
        }
    }

    private String getErrorMessage(HttpURLConnection connection) {
        String message = null;
        InputStream stream = null;
        try {
            try {
                // For a status of 400 or higher, getInputStream throws, so the error stream is
                // read instead; for a success status, the normal body is used.
                stream = connection.getInputStream();
            } catch (IOException ignored) {
            }
            if(stream == null) {
                stream = connection.getErrorStream();
            }
            if (stream != null) {
                message = StreamHelper.convertStreamToString(stream);
                Log.w(this, message);
            }
        } finally {
            StreamHelper.close(stream);
        }
        return message;
    }

    private ResponseHeader buildResponseHeader(URLConnection urlConnection) {
        ResponseHeader header = new ResponseHeader();
        try {
            // Each getter may trigger connecting. Any failure, including a null connection, is
            // logged and leaves the header with whatever fields were already set.
            header.setContentType(urlConnection.getContentType());
            header.setContentEncoding(urlConnection.getContentEncoding());
            header.setContentLength(urlConnection.getContentLength());
        } catch(Exception ex) {
            Log.w(this, "Could not build response headers for url connection!", ex);
        }
        return header;
    }
}
