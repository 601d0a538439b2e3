/*
 * Converts a CWaypointsHolder to and from a byte array by delegating to its serializeBytes and
 * parse methods.
 */
package com.melvolor.sdk.internal.serializers;

import com.melvolor.sdk.models.CWaypointsHolder;

public class WaypointsSerializer {

	public WaypointsSerializer() {

	}

	public Class< ? > getDeserializedType() {
		return CWaypointsHolder.class;
	}

	public Class< ? > getSerializedType() {
		return byte[].class;
	}

	/**
	 * Null input is not special-cased; serialize throws NullPointerException on it.
	 */
	public Object serialize(final Object data) {
		final CWaypointsHolder waypointsHolder = (CWaypointsHolder)data;
		return waypointsHolder.serializeBytes();
	}

	public Object deserialize( final Object data ) {
		final byte[] bytes = ( byte[] )data;
		return CWaypointsHolder.parse( bytes );
	}

}
