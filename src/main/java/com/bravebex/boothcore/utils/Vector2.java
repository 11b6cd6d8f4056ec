/*
 * The helpers build on one another: distance is the length of a difference, and normalize scales
 * by the inverse of the length.
 */
package com.bravebex.boothcore.utils;

/**
 * A mutable 2-D vector. The static helpers never change their arguments; each returns a new
 * vector or a scalar.
 */
public class Vector2 {
    public float x;
    public float y;

    public static Vector2 of(float x, float y) {
        Vector2 v = new Vector2();
        v.x = x;
        v.y = y;
        return v;
    }

    public static Vector2 add(Vector2 a, Vector2 b) {
        return of(a.x + b.x, a.y + b.y);
    }

    public static Vector2 subtract(Vector2 a, Vector2 b) {
        return of(a.x - b.x, a.y - b.y);
    }

    public static Vector2 scale(Vector2 v, float factor) {
        return of(v.x * factor, v.y * factor);
    }

    /**
     * The vector turned a quarter turn counterclockwise: (x, y) gives (-y, x).
     */
    public static Vector2 perpendicular(Vector2 v) {
        // (1, 0) gives (0, 1); in screen coordinates, where y grows downward, that turn looks
        // clockwise.
        return of(-v.y, v.x);
    }

    public static Vector2 midpoint(Vector2 a, Vector2 b) {
        return of((a.x + b.x) / 2.0F, (a.y + b.y) / 2.0F);
    }

    public static Vector2 normalize(Vector2 v) {
        // A zero vector gives 1 / 0 = infinity, then NaN components, since 0 * infinity is NaN.
        return scale(v, 1.0F / length(v));
    }

    public static float distance(Vector2 a, Vector2 b) {
        return length(subtract(a, b));
    }

    public static float length(Vector2 v) {
        return (float) Math.sqrt(v.x * v.x + v.y * v.y);
    }

    /**
     * The direction in radians, counterclockwise from the x axis.
     */
    public static float angle(Vector2 v) {
        // The range is -pi to pi: (0, 0) gives 0 and (-1, 0) gives pi.
        return (float) Math.atan2(v.y, v.x);
    }
}
