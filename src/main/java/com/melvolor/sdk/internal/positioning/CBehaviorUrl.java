/*
 * Behavior of type TYPE_URL whose data is the given string.
 */
package com.melvolor.sdk.internal.positioning;

public class CBehaviorUrl extends CBehavior<String>{

    CBehaviorUrl(String data) {
        super(CBehaviorFactory.TYPE_URL, data);
    }
}
