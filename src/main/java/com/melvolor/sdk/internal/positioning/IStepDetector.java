/*
 * Registers listeners that want to be told about detected steps.
 */
package com.melvolor.sdk.internal.positioning;

interface IStepDetector {

	void addStepListener(IStepListener listener);

}
