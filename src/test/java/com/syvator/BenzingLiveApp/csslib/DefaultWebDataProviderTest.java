/*
 * Checks how DefaultWebDataProvider turns HTTP statuses and failed connections into ResultCode
 * values, against a local HttpServer started fresh for each test. The server's only handler reads
 * the status to send from the request path and echoes the request body back, so each test picks
 * the outcome through the URL alone.
 */
package com.syvator.BenzingLiveApp.csslib;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/** The mapping of HTTP statuses and connection failures to the result codes. */
@RunWith(RobolectricTestRunner.class)
public class DefaultWebDataProviderTest {

    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Answers /<status> with that status; the body echoes the request's.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // A path of /401 gives the substring "401" and so status 401.
            exchange.sendResponseHeaders(Integer.parseInt(exchange.getRequestURI().getPath().substring(1)), body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Response<String> post(String url) {
        return new DefaultWebDataProvider().performRequest(new StringRequest(url, Request.HttpMethod.POST, "a=1"));
    }

    @Test
    public void statusesMapToResultCodes() {
        Response<String> ok = post(base + "200");
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, ok.getResultCode());
        // The expected text ends in a newline even though the echoed body is just a=1.
        assertEquals("a=1\n", ok.getResponseData());
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, post(base + "202").getResultCode());
        assertEquals(ResultCode.RESULT_CODE_AUTH_FAILED, post(base + "401").getResultCode());
        // A 500 has no code of its own and reports as a connection error.
        assertEquals(ResultCode.RESULT_CODE_CONNECTION_ERROR, post(base + "500").getResultCode());
    }

    @Test
    public void noConnectionIsATimeoutCode() throws Exception {
        int closedPort;
        // Opening a socket on port 0 and closing it at once yields a port that most likely nothing
        // listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(ResultCode.RESULT_CODE_CONNECTION_TIMEOUT, post("http://127.0.0.1:" + closedPort + "/200").getResultCode());
        // A URL without a scheme fails before any connection is made, yet gives the same timeout
        // code.
        assertEquals(ResultCode.RESULT_CODE_CONNECTION_TIMEOUT, post("127.0.0.1/200").getResultCode());
    }
}
