package com.calbeto.adk;

/**
 * Sentinels use the int extremes so they stay apart from ordinary results.
 */
public class PlayerConstants {
    // represents a value that should be used in instances where the result of an operation failed to be computed
    public final static int UNKNOWN = Integer.MIN_VALUE;

    // represents infinity used in instances where there is no limit or bounds
    public final static int INFINITY = Integer.MAX_VALUE;
}
