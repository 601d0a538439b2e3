/*
 * Holds one shared composable lambda that draws the COVID header image. It is built once when the
 * class loads and returned by getLambda1.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function3;

final public class CovidOnboardingStatusPreviewSingletons {
    public static final CovidOnboardingStatusPreviewSingletons INSTANCE = new CovidOnboardingStatusPreviewSingletons();
    /**
     * Wraps HeaderImageLambda.INSTANCE under a fixed key, and that same number is used as its
     * trace key.
     */
    public static Function3 lambda1 = ComposableLambdaKt.composableLambdaInstance(2081767020, false, HeaderImageLambda.INSTANCE);

    public final Function3 getLambda1() {
        return lambda1;
    }
}
