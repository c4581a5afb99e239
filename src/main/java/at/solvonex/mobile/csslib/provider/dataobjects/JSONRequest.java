/*
 * Builds an HTTP request whose body is the Jackson JSON form of a data object, and turns the reply
 * into a JSONResponse decoded with the stored type reference. Both constructors set the
 * Content-Type header to application/json. The data-object constructor also fixes the method to
 * POST. The body is serialized each time getRequestData is called, so changes made to the data
 * object before sending are included.
 */
package at.solvonex.mobile.csslib.provider.dataobjects;

import at.solvonex.mobile.csslib.helper.DefaultObjectMapper;
import at.solvonex.mobile.csslib.log.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.InputStream;

public class JSONRequest<T> extends Request<T> {

	// ATTRIBUTES
	// ------------------------------------------------------------------------

	private TypeReference<?> typeReference;

	private Object dataObject;

	// CONSTRUCTORS
	// ------------------------------------------------------------------------
	public JSONRequest(String url, HttpMethod httpMethod,
					   TypeReference<?> typeReference) {
		super(url, httpMethod);

		// This goes into the same map that getHeaderFields returns, so a later setHeaderFields
		// call drops this header along with any others.
		this.getHeaderFields().put("Content-Type", "application/json");
		this.typeReference = typeReference;
	}

	public JSONRequest(String url, Object dataObject,
					   TypeReference<?> typeReference) {
		this(url, HttpMethod.POST, typeReference);

		this.dataObject = dataObject;
	}

	// OVERRIDE METHODS
	// ------------------------------------------------------------------------
	@Override
	public String getRequestData() {
		// Stays null if serialization fails, which is also what the base class returns for a
		// request with no body. With the three-argument constructor dataObject is null, and
		// Jackson writes the JSON literal null.
		String requestData = null;

		try {
			requestData = DefaultObjectMapper.getInstance().writeValueAsString(
					dataObject);
		} catch (JsonProcessingException jpe) {
			Log.w(this,
					"Could not serialize data object as json string to send via POST request!",
					jpe);
		}

		return requestData;
	}

	@SuppressWarnings("unchecked")
	@Override
	public JSONResponse<T> getResponse(InputStream inputStream,
			ResponseHeader responseHeader) {
		// The body is parsed right away. Parse errors do not throw; the returned response carries
		// result code -5 instead.
		JSONResponse<T> response = new JSONResponse<T>(typeReference,
				responseHeader);
		response.parse(inputStream);
		return response;
	}

	@Override
	public JSONResponse<T> getResponse(int resultCode, String resultMessage,
			ResponseHeader responseHeader) {
		// Used when there is no body to read. The response gets no type reference and its data
		// stays null.
		return new JSONResponse<T>(resultCode, resultMessage, responseHeader);
	}
}
