package com.brivitra.patientengagement.homepage.header;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * The header's background: the organization's header color with a light glow around the welcome
 * text, which fades as the header collapses.
 */
public class HeaderBackgroundView extends View {

    private final Paint backgroundPaint = new Paint();
    private final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int gradientCenter;
    private int collapseHeight;
    private float gradientAlpha = 1f;
    @Nullable
    private ValueAnimator heightAnimator;

    public HeaderBackgroundView(Context context) {
        this(context, null);
    }

    public HeaderBackgroundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        backgroundPaint.setColor(theme != null ? theme.getBrandedColor(context, IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR) : Color.DKGRAY);
    }

    public void setGradientLocationCenter(int center) {
        gradientCenter = center;
        invalidate();
    }

    public void setGradientAlpha(float alpha) {
        gradientAlpha = Math.max(0f, Math.min(1f, alpha));
        invalidate();
    }

    public void setCollapseHeight(int height) {
        collapseHeight = height;
        invalidate();
    }

    /**
     * Grows or shrinks the drawn height to the given one, animated when allowed.
     */
    public void animateCollapseHeight(int height, boolean animate) {
        if (heightAnimator != null) {
            heightAnimator.cancel();
        }
        if (!animate) {
            setCollapseHeight(height);
            return;
        }
        heightAnimator = ValueAnimator.ofInt(collapseHeight, height);
        heightAnimator.setDuration(300);
        heightAnimator.addUpdateListener(animation -> setCollapseHeight((int) animation.getAnimatedValue()));
        heightAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = collapseHeight > 0 ? Math.min(collapseHeight, getHeight()) : getHeight();
        canvas.drawRect(0, 0, getWidth(), height, backgroundPaint);
        if (gradientAlpha > 0 && getWidth() > 0) {
            float radius = getWidth() / 2f;
            int glow = Color.argb((int) (60 * gradientAlpha), 255, 255, 255);
            glowPaint.setShader(new RadialGradient(getWidth() / 2f, gradientCenter, radius, glow, Color.TRANSPARENT, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), height, glowPaint);
        }
    }
}
