/*
 * Adapts a composable header-image renderer to Function3 so it can be stored and called as a
 * composable lambda. invoke unboxes the three arguments and calls renderHeaderImage. That method
 * either skips the group or draws the image, wrapped in trace events.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicHeaderImageViewKt;
import com.brivitra.patientengagement.infectioncontrol.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

final class HeaderImageLambda implements Function3 {
    public final static HeaderImageLambda INSTANCE = new HeaderImageLambda();
    public final void renderHeaderImage(boolean flag, Composer composer, int changed) {
        // The group is skipped only when bit 0 is clear, bit 4 is set and the composer is
        // skipping. For example, changed = 16 gives 16 & 17 = 16, while changed = 17 gives 17 and
        // always renders.
        if ((changed & 17) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(2081767020, changed, -1, "com.brivitra.patientengagement.infectioncontrol.fragments.ComposableSingletons$CovidOnboardingStatusPreviewFragmentKt.lambda-1.<anonymous> (CovidOnboardingStatusPreviewFragment.kt:93)");
            }

            BasicHeaderImageViewKt.BasicHeaderImageView(R.drawable.covid_prelogin_new_login, composer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }

    @Override
    public Object invoke(Object p1, Object p2, Object p3) {
        // The change mask may arrive as any Number and is unboxed to an int.
        renderHeaderImage((Boolean) p1, (Composer) p2, ((Number) p3).intValue());
        return Unit.INSTANCE;
    }
}
