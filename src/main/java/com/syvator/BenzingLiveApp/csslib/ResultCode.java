/*
 * Integer result codes used by responses and task errors: zero marks success and each failure kind
 * has its own negative value.
 */
package com.syvator.BenzingLiveApp.csslib;

public class ResultCode {

	/**
	 * Indicates a successful result.
	 */
	public final static int RESULT_CODE_SUCCESS = 0;

	public final static int RESULT_CODE_GENERAL_ERROR = -1;
	public final static int RESULT_CODE_AUTH_FAILED = -2;
	public final static int RESULT_CODE_CONNECTION_TIMEOUT = -3;
	public final static int RESULT_CODE_CONNECTION_ERROR = -4;
	public final static int RESULT_CODE_PARSE_ERROR = -5;

}
