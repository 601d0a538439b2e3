/*
 * Callback that receives a scale and a step length for each step.
 */
package com.melvolor.sdk.internal.positioning;

interface IStepListener {

	void onStepEvent(double scale, double stepLength);
}
