/*
 * Request that sends a given string unchanged as its body and reads the reply as plain text
 * through StringResponse. The two constructors differ only in whether the superclass default
 * timeouts or caller-supplied connect and read timeouts apply. A null body string is passed on as
 * it is.
 */
package com.syvator.BenzingLiveApp.csslib;

import java.io.InputStream;

public class StringRequest extends Request {

	// ATTRIBUTES
	// ------------------------------------------------------------------------
	private String requestData;

	// CONSTRUCTORS
	// ------------------------------------------------------------------------
	public StringRequest(String url, HttpMethod httpMethod, String requestData) {
		super(url, httpMethod);

		this.requestData = requestData;
	}

	public StringRequest(String url, HttpMethod httpMethod, int connectionTimeout,
						 int readTimeout, String requestData) {
		super(url, httpMethod, connectionTimeout, readTimeout);

		this.requestData = requestData;
	}

	// OVERRIDE METHODS
	// ------------------------------------------------------------------------
	@Override
	public String getRequestData() {
		return requestData;
	}

	// ABSTRACT METHODS
	// ------------------------------------------------------------------------
	@Override
	public Response getResponse(int resultCode, String resultMessage,
			ResponseHeader responseHeader) {
		// Used when there is no body to read; the response's string stays null.
		return new StringResponse(resultCode, resultMessage, responseHeader);
	}

	@Override
	public Response getResponse(InputStream inputStream,
			ResponseHeader responseHeader) {
		// The whole stream is read into a string here, before the response is returned.
		StringResponse response = new StringResponse(responseHeader);
		response.parse(inputStream);
		return response;
	}
}
