/*
 * Mutable position for a fixed bitmap: only x and y change, and the size always comes from the
 * bitmap.
 */
package com.bravebex.boothcore.sprites;

import android.graphics.Bitmap;

/**
 * A bitmap placed on screen, centred on x with its top at y.
 */
public class Sprite {
    private final Bitmap bitmap;
    private int x;
    private int y;

    public Sprite(Bitmap bitmap, int x, int y) {
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    /**
     * True when (px, py) lies in the area the sprite covers.
     */
    public boolean contains(int px, int py) {
        // Edges are inclusive: a sprite 10 x 20 at (50, 100) accepts x from 45 to 55 and y from
        // 100 to 120, one pixel more than its size each way.
        return px >= x - getWidth() / 2 && px <= x + getWidth() / 2 && py >= y && py <= y + getHeight();
    }
}
