/*
 * Float rectangle in photo coordinates, held as two public Vector2 fields that callers may change
 * directly; toAbsolute turns it into pixel bounds.
 */
package com.bravebex.boothcore.utils;

/**
 * A rectangle given by its top-left origin and its size.
 */
public class Rect2 {
    public Vector2 origin;
    public Vector2 size;

    public Rect2(float x, float y, float width, float height) {
        origin = Vector2.of(x, y);
        size = Vector2.of(width, height);
    }

    /**
     * Maps this region of the full-size photo onto pixels of a copy scaled by scale, cut to that
     * copy's width x height. The result holds whole pixels, so every row and column it spans can
     * be indexed; a region wholly outside gives size 0.
     */
    public Rect2 toAbsolute(float scale, int width, int height) {
        // Scale 0.5 on a 200 x 300 copy: Rect2(-20, -20, 40, 40) gives left = top = 0 (from -10)
        // and right = bottom = 10, so (0, 0, 10, 10). Rect2(410, 0, 20, 20) clamps left and right
        // both to 200, so its width is 0.
        int left = clamp(Math.round(origin.x * scale), width);
        int top = clamp(Math.round(origin.y * scale), height);
        int right = clamp(Math.round((origin.x + size.x) * scale), width);
        int bottom = clamp(Math.round((origin.y + size.y) * scale), height);
        // A negative size would put right before left; max turns that into 0 instead of a negative
        // size.
        return new Rect2(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }
}
