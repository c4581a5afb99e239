package at.solvonex.mobile.csslib.bitmaploader;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import at.solvonex.mobile.csslib.bitmaploader.cache.BitmapCache;
import at.solvonex.mobile.csslib.bitmaploader.dimensions.DimensionsResolver;
import at.solvonex.mobile.csslib.bitmaploader.provider.BitmapProvider;
import at.solvonex.mobile.csslib.helper.ImageDimensions;
import at.solvonex.mobile.csslib.log.Log;

import java.lang.ref.WeakReference;

/**
 * <p>
 * Worker task for an ImageView. This task loads a Bitmap in the background by
 * using a {@link BitmapProvider} instance.
 * </p><p>
 * If scaling is enabled, the bitmap is scaled to the ImageView dimensions. It then
 * is loaded into the ImageView.
 * </p>
 *
 * @param <SourceType>
 *        Type of the source to load from.
 */
public class BitmapWorkerTask<SourceType> extends AsyncTask<Void, Void, Bitmap>
{
    // <editor-fold desc="Properties">

    /**
     * The ImageView for scaling and putting the loaded bitmap on it.
     */
    private final WeakReference<ImageView> imageViewReference;

    /**
     * Set once by the constructor and never reassigned.
     */
    private BitmapProvider<SourceType, ImageView> provider;

    private SourceType source = null;

    private BitmapCache cache;

    private boolean scaleImage = false;

    private DimensionsResolver dimensionsResolver;

    // </editor-fold>

    // <editor-fold desc="Constructor">

    /**
     * Constructor.
     *
     * @param imageView
     *            The image view which will receive the {@link Bitmap} instance.
     * @param source
     *            The source which represents location of the bitmap to load.
     * @param provider
     *            The bitmap provider to load the bitmap from {@code source}.
     * @param cache
     *            The bitmap cache to use. If this parameter is {@code null}
     *            no caching is done.
     * @param dimensionsResolver
     *            Resolves the image view dimensions used for the cache key when scaling.
     * @param scaleImage
     *            Flag which determines whether the image should be scaled or not.
     */
    public BitmapWorkerTask(ImageView imageView, SourceType source,
            BitmapProvider<SourceType, ImageView> provider, BitmapCache cache,
            DimensionsResolver dimensionsResolver, boolean scaleImage)
    {
        // Weak, so a pending task does not keep a discarded view alive. If the view is collected
        // before the background work runs, no bitmap is loaded.
        imageViewReference = new WeakReference<ImageView>(imageView);

        this.cache = cache;

        this.provider = provider;

        this.source = source;

        this.scaleImage = scaleImage;

        this.dimensionsResolver = dimensionsResolver;
    }

    // </editor-fold>

    // <editor-fold desc="Implementation (AsyncTask)">

    @Override
    protected Bitmap doInBackground(Void... params)
    {
        Bitmap bitmap = null;

        try
        {
            if (imageViewReference != null)
            {
                // The view is read on the background thread only to resolve dimensions and to pass
                // to the provider.
                ImageView imageView = imageViewReference.get();

                if (imageView != null)
                {
                    bitmap = loadBitmap(imageView);
                }
            }
        }
        catch (Exception ex)
        {
            // Loading errors are logged and produce a null bitmap, which onPostExecute then
            // applies like any other result.
            Log.w(this, String.format("Bitmap with source '%s' could not be loaded.", source), ex);
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap)
    {
        try
        {
            // A cancelled task hands on null instead of its bitmap.
            setBitmap(isCancelled() ? null : bitmap);
        }
        catch (Exception e)
        {
            Log.w(this, String.format(
                    "The bitmap with source '%s' was loaded but could not be set as drawable.", source));
        }
    }

    // </editor-fold>

    // <editor-fold desc="Accessors">

    /**
     * @return The source of the bitmap.
     */
    public SourceType getSource()
    {
        return source;
    }

    // </editor-fold>

    // <editor-fold desc="Helpers">

    /**
     * Loads the bitmap from cache (if a cache is set) and when no bitmap
     * is contained in the cache it uses the bitmap provider to load the bitmap
     * and, if scaling is enabled, scale it to the ImageView dimensions.
     *
     * @param imageView The imageView which will receive the bitmap.
     *
     * @return The loaded bitmap or {@code null} if the loading or scaling failed.
     */
    private Bitmap loadBitmap(ImageView imageView)
    {
        Bitmap bitmap = null;

        // The source's toString value is the cache key, so sources with equal strings share cache
        // entries. The source is expected to be non-null here; AsyncBitmapLoader only starts tasks
        // for non-null sources.
        String cacheKey = source.toString();

        if(scaleImage && imageView != null)
        {
            ImageDimensions dimensions = dimensionsResolver.resolveImageDimensions(imageView);

            if(dimensions != null)
            {
                // Scaled entries are keyed per view size, keeping them apart from unscaled ones.
                // For example, "a.png" in a 200 x 100 view gives "a.png_w200_h100". Without
                // dimensions the plain key is used, the same key as for an unscaled load.
                cacheKey = String.format("%s_w%s_h%s", cacheKey,
                        dimensions.getWidth(), dimensions.getHeight());
            }
        }

        // Without a cache the bitmap is always loaded from the provider and never stored.
        if (cache != null)
        {
            bitmap = cache.get(cacheKey);
        }

        if (bitmap == null)
        {
            if(scaleImage)
            {
                // Load and scale the bitmap of the source location.
                bitmap = provider.loadAndScaleBitmap(source, imageView);
            }
            else
            {
                // Just load the bitmap without scaling.
                bitmap = provider.loadBitmap(source);
            }

            // Null results are not cached, so a failing source is tried again on every load.
            if (bitmap != null)
            {
                Log.d(this, String.format("Loaded bitmap with source '%s'"
                                + " from bitmap provider", source));

                if (cache != null)
                {
                    cache.put(cacheKey, bitmap);

                    Log.d(this, String.format("Put bitmap with source '%s'"
                        + " into cache with key '%s'", source, cacheKey));
                }
            }
        }
        else
        {
            Log.d(this, String.format("Loaded bitmap with source '%s'"
                + " from cache with key '%s'", source, cacheKey));
        }

        return bitmap;
    }

    /**
     * Checks if the current BitmapWorkerTask is associated with the {@link AsyncDrawable}
     * image's ImageView instance.
     *
     * @param bitmap
     *        The scaled bitmap which should be finally set on the ImageView.
     */
    private void setBitmap(Bitmap bitmap)
    {
        if (imageViewReference != null)
        {
            ImageView imageView = imageViewReference.get();

            if (imageView != null)
            {
                // Only the task still referenced by the view's current drawable may put its bitmap
                // there. This keeps a superseded task from showing an outdated image.
                BitmapWorkerTask bitmapWorkerTask = AsyncBitmapLoader.getBitmapWorkerTask(
                        imageView);

                AsyncDrawable asyncDrawable = AsyncBitmapLoader.getAsyncDrawable(imageView);

                if (this == bitmapWorkerTask && asyncDrawable != null)
                {
                    // Finally put the loaded bitmap on the ImageView.
                    AsyncDrawable newDrawable = new AsyncDrawable(imageView.getResources(),
                            bitmap, bitmapWorkerTask);

                    imageView.setImageDrawable(newDrawable);
                }
                else
                {
                    imageView.setImageDrawable(null);
                }
            }
        }
    }

    // </editor-fold>
}
