/*
 * Shared state of a request outcome: an integer result code, an optional message and the response
 * header. Subclasses parse a body stream into typed data. The header-only constructor starts with
 * code 0 and no message. The setters let parse record a failure afterwards.
 */
package at.solvonex.mobile.csslib.provider.dataobjects;

import java.io.InputStream;

public abstract class Response<T> {

	private int resultCode;
	private String resultMessage;
	private ResponseHeader responseHeader;

	public Response(ResponseHeader responseHeader) {
		this(0, null, responseHeader);
	}

	public Response(int resultCode, String resultMessage,
			ResponseHeader responseHeader) {
		    this.resultCode = resultCode;
		    this.resultMessage = resultMessage;
		    this.responseHeader = responseHeader;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	public ResponseHeader getResponseHeader() {
		return responseHeader;
	}

	@Override
	public String toString() {
		// Calls toString on the header, so a null header makes this throw NullPointerException.
		return String.format("Response: (code: %d | message: %s | header: %s)",
				this.getResultCode(), this.getResultMessage(),
				this.getResponseHeader().toString());
	}

	public abstract void parse(InputStream contentStream);

	public abstract T getResponseData();
}
