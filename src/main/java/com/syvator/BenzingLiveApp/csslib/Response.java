package com.syvator.BenzingLiveApp.csslib;

import java.io.InputStream;

/**
 * Class that represents a response of a request for fetching data.
 *
 *            The inner type of the data.
 */
public abstract class Response<T> {

	private int resultCode;
	private String resultMessage;

	private ResponseHeader responseHeader;

	/**
	 * Starts with the success code and no message.
	 */
	public Response(ResponseHeader responseHeader) {
		this(ResultCode.RESULT_CODE_SUCCESS, null, responseHeader);
	}

	public Response(int resultCode, String resultMessage, ResponseHeader responseHeader) {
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

	/**
	 * Parse the data or error.
	 *
	 * @param inputStream
	 *            Input stream of the data or null.
	 */
	public abstract void parse(InputStream inputStream);

	/**
	 * Get the data of the response.
	 *
	 * @return Data or null.
	 */
	public abstract T getResponseData();

    /**
     * The header must not be null here, since toString is called on it; a null header throws
     * NullPointerException.
     */
    @Override public String toString() {
        return String.format("Response: (code: %d | message: %s | header: %s)", getResultCode(), getResultMessage(),
                getResponseHeader().toString());
    }
}
