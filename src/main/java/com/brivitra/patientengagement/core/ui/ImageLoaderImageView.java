package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * An image view that shows an image loaded through the {@link ImageLoader} from an image data source.
 */
public class ImageLoaderImageView extends AppCompatImageView {

    /** Changes a loaded image (tint, size) before it is shown. */
    public interface IImageProcessor {
        @NonNull
        Drawable processImage(@NonNull Drawable drawable);
    }

    /** Told when the image of the current source could not be loaded. */
    public interface ILoadingListener {
        void onImageLoadFailed(@Nullable IImageDataSource source);
    }

    @Nullable
    private IImageDataSource currentSource;
    @Nullable
    private ILoadingListener loadingListener;
    private boolean hiddenOnFailure;

    public ImageLoaderImageView(Context context) {
        super(context);
    }

    public ImageLoaderImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageLoaderImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLoadingListener(@Nullable ILoadingListener listener) {
        loadingListener = listener;
    }

    /** Shows a drawable directly, replacing any source being loaded. */
    public void setImage(@Nullable Drawable drawable) {
        currentSource = null;
        setImageDrawable(drawable);
    }

    /**
     * Loads and shows the image of a source.
     * @param source the image to load; null shows the failure image
     * @param placeholder shown while loading (may be null)
     * @param failureImage shown when the image can't be loaded (may be null)
     * @param patientContext the patient whose provider photos may be fetched (may be null)
     * @param processor applied to the loaded image before it is shown (may be null)
     * @param goneOnFailure hide the view when loading fails and there is no failure image
     */
    public void setImage(@Nullable IImageDataSource source, @Nullable Drawable placeholder, @Nullable Drawable failureImage,
                         @Nullable PatientContext patientContext, @Nullable IImageProcessor processor, boolean goneOnFailure) {
        currentSource = source;
        if (hiddenOnFailure) {
            hiddenOnFailure = false;
            setVisibility(View.VISIBLE);
        }
        setImageDrawable(placeholder);
        if (source == null) {
            onFailure(null, failureImage, goneOnFailure);
            return;
        }
        ImageLoader.loadImage(getContext(), source, new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable image, IImageDataSource loadedSource) {
                // A later setImage call replaced this source while it was loading.
                if (currentSource != source) {
                    return;
                }
                Drawable drawable = image.mutate();
                setImageDrawable(processor == null ? drawable : processor.processImage(drawable));
            }

            @Override
            public void onImageLoadFailed(IImageDataSource failedSource) {
                if (currentSource == source) {
                    onFailure(source, failureImage, goneOnFailure);
                }
            }
        }, patientContext);
    }

    private void onFailure(@Nullable IImageDataSource source, @Nullable Drawable failureImage, boolean goneOnFailure) {
        setImageDrawable(failureImage);
        if (failureImage == null && goneOnFailure) {
            hiddenOnFailure = true;
            setVisibility(View.GONE);
        }
        if (loadingListener != null) {
            loadingListener.onImageLoadFailed(source);
        }
    }
}
