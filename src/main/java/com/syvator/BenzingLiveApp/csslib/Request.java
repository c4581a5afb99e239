/*
 * Describes one HTTP fetch: the URL, GET or POST method, header map and connection and read
 * timeouts in milliseconds, all changeable through setters after construction. Subclasses supply
 * the request body and turn either a received stream or an error into a typed Response.
 */
package com.syvator.BenzingLiveApp.csslib;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Class that represents a request for fetching data.
 * 
 * 
 *            Generic class of result data.
 */
public abstract class Request<T> {

	public enum HttpMethod {
		GET, POST
	}

	/**
	 * Both defaults are 10000 ms, or 10 seconds, and are used only by the two-argument
	 * constructor.
	 */
	private final static int DEFAULT_CONNECTION_TIMEOUT = 10000;
	private final static int DEFAULT_READ_TIMEOUT = 10000;

	private String url;
	private HashMap<String, String> headerFields;
	private int connectionTimeout;
	private int readTimeout;
	private HttpMethod httpMethod;

	/**
	 * 
	 * 
	 * @param url
	 *            URL of the request
	 * @param connectionTimeout
	 *            Timeout in milliseconds of the connection.
	 * @param readTimeout
	 *            Timeout in milliseconds of reads.
	 */
	public Request(String url, HttpMethod httpMethod, int connectionTimeout,
			int readTimeout) {
		this.url = url;
		// Each request starts with an empty mutable map. getHeaderFields returns this same map, so
		// callers add headers by putting into it, while setHeaderFields replaces the whole map.
		this.headerFields = new HashMap<String, String>();
		this.connectionTimeout = connectionTimeout;
		this.readTimeout = readTimeout;
		this.httpMethod = httpMethod;
	}

	/**
	 * 
	 * 
	 * @param url
	 *            Url of the request.
	 */
	public Request(String url, HttpMethod httpMethod) {
		this(url, httpMethod, DEFAULT_CONNECTION_TIMEOUT, DEFAULT_READ_TIMEOUT);
	}

	public String getUrl() {
		return url;
	}

	public HashMap<String, String> getHeaderFields() {
		return headerFields;
	}

	public void setHeaderFields(HashMap<String, String> headerFields) {
		this.headerFields = headerFields;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public HttpMethod getHttpMethod() {
		return httpMethod;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public void setHttpMethod(HttpMethod httpMethod) {
		this.httpMethod = httpMethod;
	}
	
	/**
	 * The base request sends no body data; subclasses can override this to return one.
	 */
	public String getRequestData() {
		return null;
	}
	
	/**
	 * Builds the response from a received data stream together with its header.
	 */
	public abstract Response<T> getResponse(InputStream stream, ResponseHeader responseHeader);
	/**
	 * Builds the response for a failed fetch from an error code and message instead of a stream.
	 */
	public abstract Response<T> getResponse(int errorCode, String errorMessage, ResponseHeader responseHeader);

}
