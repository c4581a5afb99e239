package at.solvonex.mobile.csslib.bitmaploader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import at.solvonex.mobile.csslib.bitmaploader.cache.BitmapCache;
import at.solvonex.mobile.csslib.bitmaploader.cache.MemoryBitmapCache;
import at.solvonex.mobile.csslib.bitmaploader.dimensions.DimensionsResolver;
import at.solvonex.mobile.csslib.bitmaploader.dimensions.ImageViewDimensionsResolver;
import at.solvonex.mobile.csslib.bitmaploader.provider.BitmapProvider;
import at.solvonex.mobile.csslib.bitmaploader.provider.FileBitmapProvider;
import at.solvonex.mobile.csslib.bitmaploader.scaling.BitmapScaler;
import at.solvonex.mobile.csslib.bitmaploader.scaling.FileBitmapScaler;
import at.solvonex.mobile.csslib.helper.AsyncTaskHelper;
import at.solvonex.mobile.csslib.log.Log;

import java.io.File;

/**
 * Asynchronously loads a bitmap from a {@link BitmapProvider} instance and loads it into a
 * {@link ImageView} instance. Scaling of images and caching can be enabled or disabled.
 * The generic parameter represents the source type the bitmap is loaded from.
 *
 * @param <SourceType> Type of the source to load from.
 */
public class AsyncBitmapLoader<SourceType>
{
    // <editor-fold desc="Properties">

    private BitmapProvider<SourceType, ImageView> provider;

    private BitmapCache cache;

    private DimensionsResolver dimensionsResolver;

    private Context context;

    // </editor-fold>

    // <editor-fold desc="Factory Methods">

    /**
     * Creates an asynchronous bitmap loading instance which loads a bitmap from
     * the file system.
     *
     * @param context
     *          Application context to access resources.
     * @param preferredBitmapConfig
     *          Preferred bitmap config.
     *
     * @return
     *         The initialized AsyncBitmapLoader instance.
     */
    public static AsyncBitmapLoader<File> createFileSystemBitmapLoader(Context context,
        Bitmap.Config preferredBitmapConfig)
    {
        // Each created loader gets its own in-memory cache. Loaders built by separate calls do not
        // share cached bitmaps.
        BitmapCache bitmapCache = new MemoryBitmapCache();

        DimensionsResolver dimensionsResolver = new ImageViewDimensionsResolver();

        BitmapScaler<File> bitmapScaler = new FileBitmapScaler(preferredBitmapConfig);

        // The same resolver instance serves the provider and the loader. The size used for scaling
        // and the size put into the cache key then come from one source.
        BitmapProvider bitmapProvider = new FileBitmapProvider(dimensionsResolver, bitmapScaler);

        return new AsyncBitmapLoader<File>(context, bitmapProvider,
            bitmapCache, dimensionsResolver);
    }

    /**
     * Creates an asynchronous bitmap loading instance which loads a bitmap from
     * the file system.
     *
     * @param context
     *          Application context to access resources.
     *
     * @return
     *        The initialized AsyncBitmapLoader instance.
     */
    public static AsyncBitmapLoader<File> createFileSystemBitmapLoader(Context context)
    {
        // Null is handed on to FileBitmapScaler as the preferred bitmap config.
        return createFileSystemBitmapLoader(context, null);
    }

    // </editor-fold>

    // <editor-fold desc="Constructor">

    /**
     * Constructor.
     *
     * @param context
     *        Context to access resources.
     * @param provider
     *        The bitmap provider instance to use.
     * @param cache
     *        The bitmap cache instance to use.
     * @param dimensionsResolver
     *        The dimensions resolver instance to use.
     */
    public AsyncBitmapLoader(Context context, BitmapProvider<SourceType, ImageView> provider,
            BitmapCache cache, DimensionsResolver dimensionsResolver)
    {
        this.context = context;

        this.provider = provider;

        this.cache = cache;

        this.dimensionsResolver = dimensionsResolver;
    }

    // </editor-fold>

    // <editor-fold desc="Publics">

    /**
     * Loads a bitmap from a {@code source} and uses a {@code bitmapProvider}
     * to asynchronously load a bitmap and load it into its ImageView.
     *
     * @param source
     *        The source to load from. The source should represent an absolute location
     *        which can be loaded.
     * @param imageView
     *        The image view instance to put the bitmap.
     * @param placeHolderBitmap
     *        The bitmap to display until the asynchronous task is completed and the
     *        bitmap has ben loaded into the given {@code imageView} instance.
     * @param useCache
     *        If set to {@code true} the bitmap cache of this loader is used.
     * @param enableScaling
     *        If set to {@code true} the bitmap {@code bitmapProvider}'s bitmap provider
     *        is asked for a scaling algorithm and scaling will be executed on the
     *        {@link BitmapProvider} instance.
     *        Otherwise the original bitmap will be loaded into the ImageView, which can
     *        result in design issues or {@link OutOfMemoryError}.
     */
    public void loadBitmap(SourceType source, ImageView imageView,
        Bitmap placeHolderBitmap, boolean useCache, boolean enableScaling)
    {
        // A null source does nothing: no task is started and the view keeps its current drawable.
        if (source != null)
        {
            try
            {
                Log.d(this, String.format("Loading bitmap from source: '%s' using cache: '%s",
                    source, useCache));

                // Returns early when a task for an equal source is still attached to this view, so
                // the same bitmap is not loaded twice. In every other case an older task with a
                // different source has already been cancelled here.
                if (!cancelPotentialRunningTask(source, imageView)) return;

                // True when the view's drawable already belongs to this source. That includes a
                // finished load, because setBitmap installs an AsyncDrawable that carries the
                // source. In that case nothing is reloaded.
                if (!compareSources(source, imageView))
                {
                    // Passing null as the cache disables both cache lookup and cache storage in
                    // the task.
                    BitmapWorkerTask<SourceType> task = new BitmapWorkerTask<SourceType>(imageView,
                        source, provider, useCache ? cache : null, dimensionsResolver, enableScaling);

                    // The drawable must be on the view before the task starts. setBitmap only
                    // applies a result while the view's drawable still points to that task.
                    AsyncDrawable<SourceType> asyncDrawable = new AsyncDrawable<SourceType>(
                        context.getResources(), placeHolderBitmap, task);

                    imageView.setImageDrawable(asyncDrawable);

                    // Started last, after the view references the task through its drawable.
                    AsyncTaskHelper.executeParallel(task, new Void[0]);
                }
            }
            catch (Exception ex)
            {
                // Errors are logged and not rethrown. The view may then keep the placeholder or
                // its previous drawable.
                Log.w(AsyncBitmapLoader.class, "Bitmap could not be loaded.", ex);
            }
        }
    }

    /**
     * <p>
     * Loads a bitmap from a {@code source} and uses a {@code bitmapProvider}
     * to asynchronously load a bitmap and load it into its ImageView.
     * </p><p>
     * The bitmap cache of this loader will be used.
     * </p>
     *
     * @param source
     *        The source to load from. The source should represent an absolute location
     *        which can be loaded.
     * @param imageView
     *        The image view instance to put the bitmap.
     * @param enableScaling
     *        If set to {@code true} the bitmap {@code bitmapProvider}'s bitmap provider
     *        is asked for a scaling algorithm and scaling will be executed on the
     *        {@link BitmapProvider} instance.
     *        Otherwise the original bitmap will be loaded into the ImageView, which can
     *        result in design issues or {@link OutOfMemoryError}.
     */
    public void loadBitmap(SourceType source, ImageView imageView, boolean enableScaling)
    {
        // Uses the cache and no placeholder.
        loadBitmap(source, imageView, null, true, enableScaling);
    }

    /**
     * Loads a bitmap from a {@code source} and uses a {@code bitmapProvider}
     * to asynchronously load a bitmap and load it into its ImageView.
     *
     * @param source
     *        The source to load from. The source should represent an absolute location
     *        which can be loaded.
     * @param imageView
     *        The image view instance to put the bitmap.
     */
    public void loadBitmap(SourceType source, ImageView imageView)
    {
        // Uses the cache, no placeholder and no scaling.
        loadBitmap(source, imageView, null, true, false);
    }

    // </editor-fold>

    // <editor-fold desc="Helpers">

    private boolean cancelPotentialRunningTask(SourceType source, ImageView imageView)
    {
        // Returns false only when the view's task has an equal, non-null source. It returns true
        // when there is no task, when either source is null, or when the task had a different
        // source; in that last case the task is cancelled with interruption.
        boolean cancelledOrTaskNotRunning = true;

        BitmapWorkerTask<SourceType> bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null)
        {
            SourceType oldSource = bitmapWorkerTask.getSource();

            if (oldSource != null && source != null)
            {
                if (!oldSource.equals(source))
                {
                    // Cancel previous task
                    bitmapWorkerTask.cancel(true);
                    // Drops the old bitmap so it is not shown while the new load runs.
                    imageView.setImageBitmap(null);
                }
                else
                {
                    // The same source is already being loaded
                    cancelledOrTaskNotRunning = false;
                }
            }
        }

        return cancelledOrTaskNotRunning;
    }

    /**
     * True only when the view holds an AsyncDrawable whose stored source equals the given one. A
     * null on either side yields false.
     */
    private boolean compareSources(SourceType source, ImageView imageView)
    {
        AsyncDrawable<SourceType> asyncDrawable = getAsyncDrawable(imageView);

        return asyncDrawable != null && source != null
            && asyncDrawable.getSource() != null && source.equals(asyncDrawable.getSource());
    }

    // </editor-fold>

    // <editor-fold desc="Statics">

    /**
     * Obtains the running bitmap load task from an {@link ImageView}
     * object.
     *
     * @param imageView
     *      One of the image views which might still reference an
     *      asynchronous task.
     *
     * @return
     *        The running asynchronous task or {@code null} if the ImageView is not
     *        associated with an asynchronous bitmap task.
     */
    public static <SourceType> BitmapWorkerTask<SourceType> getBitmapWorkerTask(ImageView imageView)
    {
        if (imageView != null)
        {
            AsyncDrawable<SourceType> asyncDrawable = getAsyncDrawable(imageView);

            if (asyncDrawable != null)
            {
                // May be null even though the drawable is present, because the task is only weakly
                // referenced.
                return asyncDrawable.getBitmapWorkerTask();
            }
        }

        return null;
    }

    /**
     * Obtains the {@link AsyncDrawable} instance hold by the {@code imageView} instance
     * which hold a link to the asynchronous task which loads the image of this ImageView.
     *
     * @param imageView
     *        The image view to obtain the {@link AsyncDrawable} instance from.
     *
     * @return
     *        An instance of the {@link AsyncDrawable} containing a link to the asynchronous
     *        task which loads the image of this ImageView.
     */
    public static <SourceType> AsyncDrawable<SourceType> getAsyncDrawable(ImageView imageView)
    {
        if (imageView != null)
        {
            Drawable drawable = imageView.getDrawable();

            if (drawable instanceof AsyncDrawable)
            {
                // Unchecked cast. The type argument is not verified at runtime, so a drawable
                // created for another source type is returned under this type.
                return (AsyncDrawable<SourceType>)drawable;
            }
        }

        return null;
    }

    // </editor-fold>
}
