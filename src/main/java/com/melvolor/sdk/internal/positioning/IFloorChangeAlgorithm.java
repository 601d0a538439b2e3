/*
 * Reports the identifier of the floor that an implementation considers current.
 */
package com.melvolor.sdk.internal.positioning;

public interface IFloorChangeAlgorithm {
	long getCurrentFloorId();
}
