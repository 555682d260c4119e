// Stand-in for Flurry analytics' performance flags (com.flurry.android), which no registry serves.
package com.flurry.android;

public final class FlurryPerformance {
    public static final int ALL = 0xFF;
}
