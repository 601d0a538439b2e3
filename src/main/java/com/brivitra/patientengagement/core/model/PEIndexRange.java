package com.brivitra.patientengagement.core.model;

/**
 * A range of list indices: from the lower bound up to, but not including, the upper bound.
 */
public class PEIndexRange {
    private final int _lowerBound;
    private final int _upperBoundExclusive;

    public PEIndexRange(int lowerBound, int upperBoundExclusive) {
        _lowerBound = lowerBound;
        _upperBoundExclusive = upperBoundExclusive;
    }

    public int getLowerBound() {
        return _lowerBound;
    }

    public int getUpperBoundExclusive() {
        return _upperBoundExclusive;
    }

    public int getLength() {
        return _upperBoundExclusive - _lowerBound;
    }
}
