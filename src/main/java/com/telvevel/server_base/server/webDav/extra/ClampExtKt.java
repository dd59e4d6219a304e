/*
 * Clamps a value into the range min to max, with one overload each for int, long, double and
 * float.
 */
package com.telvevel.server_base.server.webDav.extra;

public final class ClampExtKt {
    /**
     * The value is tested against min before max, so with min above max the result depends on the
     * value: clamp(5, 10, 3) returns 10 and clamp(12, 10, 3) returns 3.
     */
    public static final int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }

    public static final long clamp(long value, long min, long max) {
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }

    /**
     * A NaN value fails both comparisons and is returned unchanged.
     */
    public static final double clamp(double value, double min, double max) {
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }

    public static final float clamp(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }
}
