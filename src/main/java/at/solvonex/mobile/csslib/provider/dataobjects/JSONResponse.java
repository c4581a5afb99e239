/*
 * Holds the outcome of a JSON request. It carries either a result code and message for a call
 * without a body, or data that the shared Jackson mapper deserializes from the body stream.
 * Callers build it with a type reference and then call parse once. A parse failure is stored as
 * result code -5 with the exception message, and no exception is thrown.
 */
package at.solvonex.mobile.csslib.provider.dataobjects;

import at.solvonex.mobile.csslib.helper.DefaultObjectMapper;
import at.solvonex.mobile.csslib.log.Log;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.InputStream;

public class JSONResponse<T> extends Response<T> {

	// ATTRIBUTES
	// ------------------------------------------------------------------------
	private T responseData;

	// required for deserialize of JSON
	private TypeReference<?> typeReference;

	// CONSTRUCTORS
	// ------------------------------------------------------------------------
	public JSONResponse(int resultCode, String resultMessage,
			ResponseHeader responseHeader) {
		super(resultCode, resultMessage, responseHeader);
	}

	public JSONResponse(TypeReference<?> typeReference,
			ResponseHeader responseHeader) {
		super(responseHeader);

		this.typeReference = typeReference;
	}

	// OVERRIDE METHODS
	// ------------------------------------------------------------------------
	@Override
	@SuppressWarnings("unchecked")
	public void parse(InputStream inputStream) {

		// Without a supplied reference, parse falls back to one built from the type parameter T.
		if (this.typeReference == null) {
			this.typeReference = new TypeReference<T>() {
			};
		}

		try {
			// The cast is unchecked. If the reference does not match T, the ClassCastException
			// appears later where the caller uses the data, not here.
			responseData = (T) DefaultObjectMapper.getInstance().readValue(
					inputStream, this.typeReference);
		} catch (Exception ex) {
			// -5: response could not be parsed
			this.setResultCode(-5);
			// responseData stays null in this case, so callers must check getResultCode before
			// using it.
			this.setResultMessage(ex.getLocalizedMessage());

			Log.w(this, "Could not deserialize json into object.", ex);
		}
	}

	// GETTERS
	// ------------------------------------------------------------------------
	@Override
	public T getResponseData() {
		return responseData;
	}

}
