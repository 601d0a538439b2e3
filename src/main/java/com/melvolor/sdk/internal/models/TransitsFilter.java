package com.melvolor.sdk.internal.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The transit types (CTransit.TYPE_*) a route may use between floors, e.g. only lifts for a
 * wheelchair. An empty filter allows every type.
 */
public class TransitsFilter {

    private final List<Integer> allowedTransitTypes = new ArrayList<>();

    public void addAllowedTransitType(int type) {
        allowedTransitTypes.add(type);
    }

    public List<Integer> getAllowedTransitTypes() {
        return allowedTransitTypes;
    }

    public boolean isEmpty() {
        return allowedTransitTypes.isEmpty();
    }
}
