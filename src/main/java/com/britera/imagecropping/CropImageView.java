/*
 * Shows a bitmap in an ImageView with a CropOverlayView laid over the area where the image is
 * drawn. Loading and cropping both run on one static single-thread executor, so jobs from every
 * instance run one after another, and each result is posted back to the main thread, which updates
 * the view and calls the matching listener. Cropping converts the overlay's window from view
 * coordinates into bitmap pixels at the moment of the call, using the image's drawn bounds. A
 * layout listener on the image view passes those bounds to the overlay again whenever the image
 * view is laid out.
 */
package com.britera.imagecropping;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.britera.sucworld.R;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows an image with a crop window over it. The image is loaded from a Uri off the main thread
 * (setImageUriAsync); getCroppedImageAsync cuts out the part under the window, in the shape given,
 * and hands it to the OnGetCroppedImageCompleteListener. Both results arrive on the main thread.
 */
public class CropImageView extends FrameLayout {

    public enum CropShape { RECTANGLE, OVAL }

    public enum Guidelines { OFF, ON_TOUCH, ON }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnGetCroppedImageCompleteListener {
        void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error);
    }

    /** Images are decoded down to at most this many pixels a side. */
    private static final int MAX_SIDE = 2048;
    /**
     * Static, so it is shared by every CropImageView and queues their tasks in submission order.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private final ImageView imageView;
    private final CropOverlayView overlayView;
    private final View progressBar;
    /**
     * Views may only be touched on the main thread, so both workers post their results through
     * this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Bitmap bitmap;
    private CropShape cropShape = CropShape.RECTANGLE;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private final Pair<Integer, Integer> aspectRatio = new Pair<>(1, 1);
    private final boolean fixAspectRatio = false;
    private final boolean showCropOverlay = true;
    private final boolean showProgressBar = true;
    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;
    private OnGetCroppedImageCompleteListener onGetCroppedImageCompleteListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.crop_image_view, this, true);
        imageView = findViewById(R.id.ImageView_image);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        overlayView = findViewById(R.id.CropOverlayView);
        overlayView.setCropShape(cropShape);
        overlayView.setGuidelines(guidelines);
        progressBar = findViewById(R.id.CropProgressBar);
        progressBar.setVisibility(GONE);
        // Each layout of the image view recomputes the image bounds; setBounds on the overlay also
        // resets the crop window to its default inset.
        imageView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> updateOverlayBounds());
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        overlayView.setCropShape(cropShape);
    }

    public CropShape getCropShape() {
        return cropShape;
    }

    public Guidelines getGuidelines() {
        return guidelines;
    }

    public ImageView.ScaleType getScaleType() {
        return imageView.getScaleType();
    }

    /** The aspect ratio used when the window's aspect is fixed (it is not: see isFixAspectRatio). */
    public Pair<Integer, Integer> getAspectRatio() {
        return aspectRatio;
    }

    public boolean isFixAspectRatio() {
        return fixAspectRatio;
    }

    public boolean isShowCropOverlay() {
        return showCropOverlay;
    }

    public boolean isShowProgressBar() {
        return showProgressBar;
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        this.onSetImageUriCompleteListener = listener;
    }

    public void setOnGetCroppedImageCompleteListener(OnGetCroppedImageCompleteListener listener) {
        this.onGetCroppedImageCompleteListener = listener;
    }

    public void setImageUriAsync(Uri uri) {
        setImageUriAsync(uri, 0);
    }

    /** Loads the image and turns it clockwise by degrees (as for photos a camera stored on their side). */
    public void setImageUriAsync(final Uri uri, final int degrees) {
        // The background task holds the application context only.
        final Context context = getContext().getApplicationContext();
        showProgress(true);
        WORKER.execute(() -> {
            Bitmap loaded = null;
            Exception error = null;
            try {
                // Any exception from decode or rotate, including an unreadable image, is caught
                // and sent to the listener as the error.
                loaded = rotate(decode(context, uri), degrees);
            } catch (Exception e) {
                error = e;
            }
            final Bitmap result = loaded;
            final Exception failure = error;
            // On failure the old bitmap and displayed image stay in place and only the progress
            // bar and listener are affected.
            mainHandler.post(() -> {
                showProgress(false);
                if (result != null) {
                    bitmap = result;
                    imageView.setImageBitmap(result);
                    // Called directly as well as from the layout listener; if the image view has
                    // zero width yet, only the overlay's visibility changes here.
                    updateOverlayBounds();
                }
                if (onSetImageUriCompleteListener != null) {
                    // Gets the uri with a null error on success, or the exception with the view's
                    // image unchanged.
                    onSetImageUriCompleteListener.onSetImageUriComplete(this, uri, failure);
                }
            });
        });
    }

    /** Cuts out the part of the image under the crop window, as a rectangle or an oval. */
    public void getCroppedImageAsync(final CropShape shape) {
        // The bitmap and crop rectangle are captured on the calling thread, so moving the window
        // after this call does not change this job.
        final Bitmap source = bitmap;
        final RectF crop = cropRectInImage();
        showProgress(true);
        WORKER.execute(() -> {
            Bitmap cropped = null;
            Exception error = null;
            try {
                // A null crop means no image or no layout yet; the listener then gets a null
                // bitmap and this exception.
                if (source == null || crop == null) {
                    throw new IllegalStateException("No image to crop");
                }
                cropped = crop(source, crop, shape);
            } catch (Exception e) {
                error = e;
            }
            final Bitmap result = cropped;
            final Exception failure = error;
            mainHandler.post(() -> {
                showProgress(false);
                if (onGetCroppedImageCompleteListener != null) {
                    onGetCroppedImageCompleteListener.onGetCroppedImageComplete(this, result, failure);
                }
            });
        });
    }

    private void showProgress(boolean show) {
        // The bar shows only while a job runs and showProgressBar is set.
        progressBar.setVisibility(show && showProgressBar ? VISIBLE : GONE);
    }

    /** Where the image is drawn inside this view. */
    private RectF imageBoundsInView() {
        // A width of 0 means the image view has not been laid out, so the drawn bounds are
        // unknown.
        if (bitmap == null || imageView.getWidth() == 0) {
            return null;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The image matrix maps bitmap pixels to the drawn area: with FIT_CENTER a 2000x1000
        // bitmap in a 1000x1000 content area maps to 0..1000 by 250..750.
        imageView.getImageMatrix().mapRect(rect);
        // Shifted by the image view's position and padding, giving this frame's coordinates, the
        // ones handed to the overlay.
        rect.offset(imageView.getLeft() + imageView.getPaddingLeft(), imageView.getTop() + imageView.getPaddingTop());
        return rect;
    }

    private void updateOverlayBounds() {
        RectF bounds = imageBoundsInView();
        if (bounds != null) {
            overlayView.setBounds(bounds);
        }
        overlayView.setVisibility(showCropOverlay && bitmap != null ? VISIBLE : INVISIBLE);
    }

    /** The crop window in image pixels, or null before an image is shown and laid out. */
    private RectF cropRectInImage() {
        RectF bounds = imageBoundsInView();
        if (bounds == null || bounds.isEmpty()) {
            return null;
        }
        RectF window = overlayView.getCropWindow();
        // One factor serves both axes because FIT_CENTER keeps the aspect; a 2000 px bitmap drawn
        // 1000 px wide gives 2, so a window edge 300 px right of the image maps to pixel 600.
        float scale = bitmap.getWidth() / bounds.width();
        RectF crop = new RectF((window.left - bounds.left) * scale, (window.top - bounds.top) * scale,
                (window.right - bounds.left) * scale, (window.bottom - bounds.top) * scale);
        // Clips the rectangle to the bitmap so edges dragged to the image border cannot reach past
        // it.
        crop.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return crop;
    }

    static Bitmap crop(Bitmap source, RectF crop, CropShape shape) {
        // Edges are rounded one by one and each size is held at least 1 pixel, so createBitmap
        // never gets a zero width or height.
        Bitmap rect = Bitmap.createBitmap(source, Math.round(crop.left), Math.round(crop.top),
                Math.max(1, Math.round(crop.right) - Math.round(crop.left)), Math.max(1, Math.round(crop.bottom) - Math.round(crop.top)));
        if (shape != CropShape.OVAL) {
            return rect;
        }
        // ARGB_8888 keeps an alpha channel, so the corners outside the oval can be transparent.
        Bitmap oval = Bitmap.createBitmap(rect.getWidth(), rect.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(oval);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, rect.getWidth(), rect.getHeight()), paint);
        // After the oval is drawn opaque, SRC_IN keeps image pixels only where the oval is;
        // everything else stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(rect, 0, 0, paint);
        return oval;
    }

    private static Bitmap decode(Context context, Uri uri) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the size without allocating pixels; the stream is opened again
        // below because this one is used up.
        bounds.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size until both sides fit: 4000x3000 fails at 1, passes at 2
        // (2000x1500), so the decode is half size.
        while (bounds.outWidth / options.inSampleSize > MAX_SIDE || bounds.outHeight / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
            if (decoded == null) {
                throw new IllegalArgumentException("Cannot read an image from " + uri);
            }
            return decoded;
        }
    }

    private static Bitmap rotate(Bitmap source, int degrees) {
        // Any multiple of 360, negative ones included, leaves the bitmap as it is.
        if (degrees % 360 == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering smooths the rotated pixels; at 90 or 270 degrees width and height swap.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
