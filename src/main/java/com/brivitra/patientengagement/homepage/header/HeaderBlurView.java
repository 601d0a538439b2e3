package com.brivitra.patientengagement.homepage.header;

import android.content.Context;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Build;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * The veil behind the menu: a tint over the home page, whose content is blurred where the system
 * can blur views.
 */
public class HeaderBlurView extends View {

    @Nullable
    private View blurredView;

    public HeaderBlurView(Context context) {
        super(context);
    }

    /**
     * Tints the veil and blurs the given content by the radius.
     */
    public void startBlur(View content, int radius, int color) {
        setBackgroundColor(color);
        blurredView = content;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && content != null) {
            content.setRenderEffect(RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.CLAMP));
        }
    }

    public void stopBlur() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && blurredView != null) {
            blurredView.setRenderEffect(null);
        }
        blurredView = null;
    }
}
