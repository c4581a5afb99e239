package at.solvonex.mobile.csslib.async.web;

import at.solvonex.mobile.csslib.async.AsyncTaskProgress;
import at.solvonex.mobile.csslib.async.AsyncTaskResult;
import at.solvonex.mobile.csslib.async.ManagedAsyncTask;
import at.solvonex.mobile.csslib.helper.ProgressAwareInputStream;
import at.solvonex.mobile.csslib.log.Log;
import at.solvonex.mobile.csslib.provider.dataobjects.Request;
import at.solvonex.mobile.csslib.provider.dataobjects.Response;
import at.solvonex.mobile.csslib.provider.web.WebDataProvider;

/**
 * An {@link ManagedAsyncTask} which is capable of sending {@link Request}s and processing the
 * {@link Response}.
 *
 * @param <ResponseType> Response type parameter.
 * @param <ResultType>   Result type parameter.
 */
public abstract class WebDataAsyncTask<ResponseType, ResultType>
        extends ManagedAsyncTask<Void, ResultType> implements ProgressAwareInputStream.OnProgressListener
{
    // <editor-fold desc="Properties">

    private Request<ResponseType> request;

    private WebDataProvider dataProvider;

    /**
     * Always overwritten by the constructors. The two-argument constructor sets it to false.
     */
    private boolean enableProgress = false;

    // </editor-fold>

    // <editor-fold desc="Constructor">

    /**
     * Constructor.
     *
     * @param request Request which is used in {@code doInBackground}.
     * @param dataProvider Data provider used to perform the request.
     * @param enableProgress Progress will be reported back if enabled.
     */
    public WebDataAsyncTask(Request<ResponseType> request, WebDataProvider dataProvider, boolean enableProgress)
    {
        this.request = request;
        this.dataProvider = dataProvider;
        this.enableProgress = enableProgress;
    }

    /**
     * Constructor.
     *
     * @param request Request which is used in {@code doInBackground}.
     * @param dataProvider Data provider used to perform the request.
     */
    public WebDataAsyncTask(Request<ResponseType> request, WebDataProvider dataProvider)
    {
        this(request, dataProvider, false);
    }

    // </editor-fold>

    // <editor-fold desc="Implementation">

    /**
     * Sends the request message.
     *
     * @param params Void.
     *
     * @return Result of the Asynchronous web request task.
     */
    @Override
    protected AsyncTaskResult<ResultType> doInBackground(Void... params)
    {
        // Runs on the background thread of the task.
        Log.d(this, "doInBackground");

        AsyncTaskResult<ResultType> result = null;

        try
        {
            // The task registers itself as progress listener only when progress is enabled.
            // Otherwise the provider receives null and has no listener to report to.
            Response<ResponseType> response = dataProvider.performRequest(
                request, enableProgress ? this : null);

            // The response goes straight to the subclass. A null response is passed on as is.
            result = processResponse(response);
        }
        catch (Exception ex)
        {
            // Exceptions from the request or from processing are logged and swallowed. The task
            // then returns null, so callers must treat a null result as a failure that carries no
            // error details.
            Log.w(this, "Could not process response.", ex);
        }

        return result;
    }

    /**
     * Receives a percentage value of the web operation's progress and
     * publishes it as progress of this task.
     *
     * @param percentage
     *        The percentage which represents the state of progress of the web operation.
     *
     * @param tag
     *        A tag object.
     */
    @Override
    public void onProgress(int percentage, Object tag)
    {
        // The percentage is published as a value out of a maximum of 100; for example, 42 becomes
        // progress 42/100. The tag is not used.
        publishProgress(new AsyncTaskProgress[]{new AsyncTaskProgress<>(percentage, 100)});
    }

    // </editor-fold>

    // <editor-fold desc="Abstract Methods">

    /**
     * Processes the response of {@code performRequest}.
     *
     * @param response Response of performRequest method.
     *
     * @return Result of processing the {@code response}.
     */
    protected abstract AsyncTaskResult<ResultType> processResponse(Response<ResponseType> response);

    // </editor-fold>
}
