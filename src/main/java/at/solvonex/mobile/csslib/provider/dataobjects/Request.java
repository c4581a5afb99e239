/*
 * Base description of an HTTP request: URL, method, a mutable header map and connect and read
 * timeouts. Subclasses provide the body through getRequestData. Through the two getResponse
 * overloads they also build a typed Response, either from a body stream or from a result code and
 * message.
 */
package at.solvonex.mobile.csslib.provider.dataobjects;

import java.io.InputStream;
import java.util.HashMap;

public abstract class Request<T> {

	public enum HttpMethod {
		GET, POST
	}

	// CONSTANTS
	// ------------------------------------------------------------------------
	private static final int DEFAULT_CONNECT_TIMEOUT = 10000;
	private static final int DEFAULT_READ_TIMEOUT = 10000;

	// ATTRIBUTES
	// ------------------------------------------------------------------------
	private String url;
	private HashMap<String, String> headerFields;
	private int connectionTimeout;
	private int readTimeout;
	private HttpMethod httpMethod;

	// CONSTRUCTORS
	// ------------------------------------------------------------------------
	public Request(String url, HttpMethod httpMethod, int connectionTimeout,
				   int readTimeout) {
		this.url = url;

		// Each instance gets its own map. getHeaderFields returns this same reference, so
		// subclasses and callers add headers by changing it in place.
		headerFields = new HashMap<>();
		this.connectionTimeout = connectionTimeout;
		this.readTimeout = readTimeout;
        this.httpMethod = httpMethod;
	}

	public Request(String url, HttpMethod httpMethod) {
		this(url, httpMethod, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
	}

	// GETTERS & SETTERS
	// ------------------------------------------------------------------------
	public String getUrl() {
		return url;
	}

	/**
	 * Returns all the header fields set for this request, modifying this will
	 * have effect on next request.
	 *
	 * @return returns a reference for all header fields, modifying this will
	 * have effect on next request.
	 */
	public HashMap<String, String> getHeaderFields() {
		return headerFields;
	}

	/**
	 * Replaces the whole map, so headers set earlier are lost, including those a subclass
	 * constructor added.
	 */
	public void setHeaderFields(HashMap<String, String> headerFields) {
		this.headerFields = headerFields;
	}

	/**
	 * The default is no body. Subclasses that send data override this.
	 */
	public String getRequestData() {
		return null;
	};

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

	// OVERRIDE METHODS
	// ------------------------------------------------------------------------
	public abstract Response<T> getResponse(int resultCode,
			String resultMessage, ResponseHeader responseHeader);

	/**
	 * Builds a response from a body stream. The implementations shown parse the stream before
	 * returning.
	 */
	public abstract Response<T> getResponse(InputStream inputStream,
			ResponseHeader responseHeader);
}
