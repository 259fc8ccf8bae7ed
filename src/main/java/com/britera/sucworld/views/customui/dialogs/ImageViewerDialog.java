/*
 * Shows one image whose path or URL is passed under "image_captured" through FACTORY.newInstance.
 * onCreateDialog starts a Glide load into a zoomable TouchImageView. When the resource is ready,
 * the drawable is converted to a bitmap, set on the view, and this dialog is registered as its tap
 * listener. If no path was given, an OK dialog is shown, and its onOkClicked callback closes the
 * viewer.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.bumptech.glide.load.engine.GlideException;
import com.britera.sucworld.GlideApp;
import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.callbacks.MatrixListener;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.views.customui.TouchImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.HashMap;

/**
 * This Fragment used for showing
 * an Image
 * */

public final class ImageViewerDialog extends DialogFragment implements LoadListener,
        MatrixListener {

    /**
     * Assigned in onCreateDialog; null before that, which is why showImage checks it.
     */
    private TouchImageView imageView;
    private String imageUrl;

    private HashMap viewCache;

    /*Dismiss Dialog*/
    private void dismissDialog() {
        // getDialog() is null before creation and after destruction, so both cases are guarded.
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().dismiss();
        }
    }

    /**
     * Static entry point that the Glide listener uses to hand the loaded drawable to this
     * instance.
     */
    public static final void applyDrawable(ImageViewerDialog f , Drawable drawable) {
        f.showImage(drawable);
    }

    private Bitmap toBitmap(Drawable drawable) {
        // A BitmapDrawable that already holds a bitmap is returned as is, with no new allocation.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report values such as -1 and get a 1x1 bitmap. For
        // example, a 200x100 vector gets a 200x100 ARGB_8888 bitmap.
        Bitmap bitmap = drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 ?
                Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888) :
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds span the whole canvas, so the drawable fills the new bitmap instead of
        // drawing at its previous bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * This dialog is passed as the listener of the OK dialog in showAlertAndDismiss; this callback closes
     * the viewer.
     */
    @Override
    public void onOkClicked() {
        dismissDialog();
    }

    @Override
    public void onResult(Object object) {

    }

    private void showAlertAndDismiss(String message) {
        // When the activity is gone or finishing, no alert is shown and so the viewer is not
        // dismissed through onOkClicked.
        if (getActivity() != null && !getActivity().isFinishing()) {
            DialogUtils.showOkDialog(getActivity(), message, this);
        }
    }

    /*Image Loader*/
    private void showImage(Drawable drawable) {
        Bitmap bitmap = toBitmap(drawable);
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
        if (imageView != null) {
            // The tap listener is attached only once an image has been applied.
            imageView.setOnTapListener(this);
        }

    }

    @Override
    public void onMatrixChanged(Matrix matrix) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared after the superclass has torn down the view.
        clearViewCache();
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * The factory has a private constructor, so this shared instance is the only way to call
     * newInstance.
     */
    public static final ImagePreviewFactory FACTORY = new ImagePreviewFactory();

    public static final class ImagePreviewFactory {
        private ImagePreviewFactory() {
        }

        public ImageViewerDialog newInstance(String imagePath) {
            ImageViewerDialog fragment = new ImageViewerDialog();
            Bundle args = new Bundle();
            args.putString("image_captured", imagePath);
            fragment.setArguments(args);
            return fragment;

        }

    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        View view = View.inflate(getActivity(), R.layout.image_preview_view, null);

        Dialog imagePreviewDialog = new Dialog(getActivity(), R.style.DialogFragmentStyle);
        imagePreviewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Unlike the form dialogs, a tap outside closes this viewer.
        imagePreviewDialog.setCanceledOnTouchOutside(true);
        imagePreviewDialog.setContentView(view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            imageUrl = bundle.getString("image_captured");
        }

        DebugLog.logInfo("DialogFragment", "ImagePreviewDialog");
        imageView = view.findViewById(R.id.attachment_image_field);
        // A null or empty path skips loading and goes straight to the alert.
        if (!TextUtils.isEmpty(imageUrl)) {
            com.bumptech.glide.request.BaseRequestOptions<RequestOptions> options = new RequestOptions();
            // The same placeholder shows while loading and again if the load fails.
            options.placeholder(R.drawable.placeholder);
            options.error(R.drawable.placeholder);
            RequestBuilder glideRequestBuilder = GlideApp.with(requireActivity()).load(imageUrl).apply(options).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false lets Glide handle the failure itself and put the error
                    // placeholder into the view.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    if (resource != null) {
                        applyDrawable(ImageViewerDialog.this, resource);
                    }

                    // Returning false lets Glide also set the resource into imageView after
                    // applyDrawable has set the bitmap.
                    return false;
                }
            });

            glideRequestBuilder.into(imageView);
        } else {
            showAlertAndDismiss(getString(R.string.no_attachment_found));
        }
        return imagePreviewDialog;
    }
}
