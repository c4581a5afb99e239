/*
 * Response whose data is the whole body stream turned into one string by StreamHelper. With the
 * error constructor that string stays null.
 */
package com.syvator.BenzingLiveApp.csslib;


import java.io.InputStream;

public class StringResponse extends Response<String> {

	private String string;

	public StringResponse(ResponseHeader responseHeader) {
		super(responseHeader);
	}

	public StringResponse(int resultCode, String resultMessage,
			ResponseHeader responseHeader) {
		super(resultCode, resultMessage, responseHeader);
	}

	@Override
	public String getResponseData() {
		return string;
	}

	@Override
	public void parse(InputStream inputStream) {
		this.string = StreamHelper.convertStreamToString(inputStream);
	}
}
