/*
 * Collects a response's type, encoding and length through setters; only toString reads them back,
 * as one bracketed line.
 */
package com.syvator.BenzingLiveApp.csslib;

/**
 * The header values of a {@link Response}.
 */
public class ResponseHeader {

	private String contentType;
	private String contentEncoding;
	private int contentLength;

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setContentEncoding(String contentEncoding) {
		this.contentEncoding = contentEncoding;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	@Override public String toString() {
		// Unset strings print as null and an unset length as 0.
		return String.format("(type: %s | encoding: %s | length: %d)", contentType, contentEncoding, contentLength);
	}
}
