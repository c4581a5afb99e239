package at.solvonex.mobile.csslib.async.web;

import at.solvonex.mobile.csslib.async.AsyncTaskError;
import at.solvonex.mobile.csslib.async.AsyncTaskResult;
import at.solvonex.mobile.csslib.provider.dataobjects.Request;
import at.solvonex.mobile.csslib.provider.dataobjects.Response;
import at.solvonex.mobile.csslib.provider.web.WebDataProvider;

/**
 * A simple {@link WebDataAsyncTask} implementation which only takes care about
 * successful responses and processes the data of the response.
 *
 * @param <ResponseType> Response type parameter.
 * @param <ResultType>   Result type parameter.
 */
public abstract class SimpleWebDataAsyncTask<ResponseType, ResultType>
        extends WebDataAsyncTask<ResponseType, ResultType>
{
    /**
     * Constructor.
     *
     * @param request Request to send.
     * @param dataProvider Data provider which processes the request.
     */
    public SimpleWebDataAsyncTask(Request<ResponseType> request, WebDataProvider dataProvider)
    {
        // Passes the request on unchanged; progress reporting stays disabled.
        super(request, dataProvider);
    }

    /**
     * Constructor.
     *
     * @param request Request to send.
     * @param dataProvider Data provider which processes the {@code request}.
     * @param enableProgress Progress will be reported back if enabled.
     */
    public SimpleWebDataAsyncTask(Request<ResponseType> request, WebDataProvider dataProvider, boolean enableProgress)
    {
        super(request, dataProvider, enableProgress);
    }

    /**
     * Processes the response of {@code performRequest}.
     *
     * @param response Response of performRequest method.
     *
     * @return The result processed in {@code processResponseData}
     *         or the {@code response} error information.
     */
    @Override
    protected AsyncTaskResult<ResultType> processResponse(Response<ResponseType> response)
    {
        // Exactly one branch assigns the result. A non-null response therefore never yields this
        // initial null, unless processResponseData itself returns null.
        AsyncTaskResult<ResultType> result = null;

        // A result code of 0 marks a successful response.
        if (response.getResultCode() == 0)
        {
            // Only successful responses reach processResponseData, so implementations can assume
            // result code 0.
            result = processResponseData(response.getResponseData());
        }
        else
        {
            // Any non-zero code becomes an error result carrying the provider's code and message.
            // The response data is ignored in this case.
            result = new AsyncTaskResult<ResultType>(
                new AsyncTaskError(response.getResultCode(), response.getResultMessage()));
        }

        return result;
    }

    /**
     * This method is called from {@code processResponse} when the {@code response}
     * is successful.
     *
     * @param response
     *        Reference of the object which contains the data to process.
     *
     * @return Result of processing the {@code response}.
     */
    protected abstract AsyncTaskResult<ResultType> processResponseData(ResponseType response);

}
