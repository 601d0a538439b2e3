package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * A provider's photo in a circle; until it loads (or when there is none), the first letter of the
 * provider's name on a colour from the provider palette.
 */
public class ProviderImageView extends AppCompatImageView {
    private static final int[] PALETTE = {0xFF0277BD, 0xFF2E7D32, 0xFF6A1B9A, 0xFFAD1457, 0xFFEF6C00, 0xFF00838F};

    @Nullable
    private IProviderImageDataSource _provider;

    public ProviderImageView(Context context) {
        super(context);
    }

    public ProviderImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param name the provider's name, read out and used for the letter
     * @param patientContext the patient whose provider photos may be fetched
     * @param colorIndex which colour of the provider palette to use behind the letter
     * @param borderWidth the width of the circle's border, in dp
     */
    public void setProviderImage(@Nullable IProviderImageDataSource provider, @Nullable String name, @Nullable PatientContext patientContext,
                                 int colorIndex, float borderWidth) {
        _provider = provider;
        setContentDescription(name);
        char letter = name == null || name.isEmpty() ? ' ' : Character.toUpperCase(name.charAt(0));
        int color = PALETTE[Math.floorMod(colorIndex, PALETTE.length)];
        int borderColor = ContextCompat.getColor(getContext(), R.color.wp_portrait_default_background);
        setImageDrawable(new CircularBitmapDrawable(getContext(), null, letter, color, borderColor, borderWidth));
        if (provider == null) {
            return;
        }
        ImageLoader.loadImage(getContext(), provider, new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable image, IImageDataSource source) {
                if (_provider == provider) {
                    setImageDrawable(new CircularBitmapDrawable(getContext(), image.getBitmap(), letter, color, borderColor, borderWidth));
                }
            }

            @Override
            public void onImageLoadFailed(IImageDataSource source) {
            }
        }, patientContext);
    }
}
