/*
 * Behavior of type TYPE_CURRENT_LOCATION that carries no data; getData always throws
 * UnsupportedOperationException.
 */
package com.melvolor.sdk.internal.positioning;

class CBehaviorCurrentLocation extends CBehavior<Void> {
    CBehaviorCurrentLocation() {
        super(CBehaviorFactory.TYPE_CURRENT_LOCATION);
    }

    @Override
    public Void getData() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }
}
