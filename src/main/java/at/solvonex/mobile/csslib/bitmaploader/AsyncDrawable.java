package at.solvonex.mobile.csslib.bitmaploader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * A wrapper class which adds a source or a {@link BitmapWorkerTask} in
 * order to be able to track if asynchronous {@link BitmapWorkerTask}
 * should be executed or if the task is cancelled.
 *
 * @param <SourceType>
 *        The source type to check.
 */
public class AsyncDrawable<SourceType> extends BitmapDrawable
{
    // <editor-fold desc="Properties">

    private SourceType source = null;

    /**
     * Held weakly so that a drawable left on a view does not keep its task, and through it the
     * view, reachable. Once collected, getBitmapWorkerTask returns null.
     */
    private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

    // </editor-fold>

    // <editor-fold desc="Constructor">

    /**
     * Constructor.
     *
     * @param res
     *        The resources instance.
     * @param bitmap
     *        The bitmap to display while {@code bitmapWorkerTask} is
     *        running.
     * @param bitmapWorkerTask
     *        The asynchronous worker task which have to source the
     *        image, scale it and put it on the ImageView.
     */
    public AsyncDrawable(Resources res, Bitmap bitmap,
        BitmapWorkerTask<SourceType> bitmapWorkerTask)
    {
        super(res, bitmap);

        bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);

        // The source is copied, so it stays available after the weak task reference is cleared;
        // AsyncBitmapLoader.compareSources relies on this. The task must not be null here.
        this.source = bitmapWorkerTask.getSource();
    }

    // </editor-fold>

    // <editor-fold desc="Implementation">

    /**
     * @return
     *         The asynchronous worker task which have to source the
     *         image, scale it and put it on the ImageView.
     */
    public BitmapWorkerTask<SourceType> getBitmapWorkerTask()
    {
        return bitmapWorkerTaskReference.get();
    }

    /**
     * @return
     *        The source of the image.
     */
    public SourceType getSource()
    {
        return source;
    }

    // </editor-fold>
}
