/*
 * Plain mutable holder; the no-argument constructor leaves every channel at 0 for callers to fill
 * in.
 */
package com.bravebex.mustache;

/**
 * An RGB color with channels from 0 to 255.
 */
public class ColorTriple {
    public int red;
    public int green;
    public int blue;

    public ColorTriple() {
    }

    public ColorTriple(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
