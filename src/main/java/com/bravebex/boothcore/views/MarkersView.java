/*
 * Four markers are kept in a fixed order, both eyes then mouth then chin, and the getters expose
 * them by that index. onDraw paints the photo unscaled at the view's top-left, then a filled
 * circle per marker. onTouchEvent picks a marker on touch-down, moves it on each move and releases
 * it on any other action.
 */
package com.bravebex.boothcore.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a photo at its own size with the eyes, mouth and chin markers over it. A touch takes the
 * nearest marker and moves it with the finger. Positions are in photo pixels.
 */
public class MarkersView extends View {
    /**
     * Radius of each drawn circle in pixels; it plays no part in which marker a touch picks.
     */
    private static final float RADIUS = 10.0F;

    public static class Marker {
        int posX;
        int posY;
        final int color;

        Marker(int posX, int posY, int color) {
            this.posX = posX;
            this.posY = posY;
            this.color = color;
        }

        public int getPosX() {
            return posX;
        }

        public int getPosY() {
            return posY;
        }
    }

    private final Bitmap photo;
    private final Marker[] markers;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The marker under the finger between touch-down and the next up or cancel; null while no drag
     * is in progress.
     */
    private Marker dragged;

    public MarkersView(Context context, Bitmap photo) {
        super(context);
        this.photo = photo;
        // Starting positions on a 480 x 800 photo, by integer math: left eye (168, 320), right eye
        // (312, 320), mouth (240, 480), chin (240, 576).
        int w = photo.getWidth();
        int h = photo.getHeight();
        // Where a face filling the middle of the photo has its features: eyes, mouth, chin.
        markers = new Marker[]{
                new Marker(w * 35 / 100, h * 40 / 100, Color.CYAN),
                new Marker(w * 65 / 100, h * 40 / 100, Color.BLUE),
                new Marker(w / 2, h * 60 / 100, Color.RED),
                new Marker(w / 2, h * 72 / 100, Color.YELLOW)};
    }

    public Marker getLeftEye() {
        return markers[0];
    }

    public Marker getRightEye() {
        return markers[1];
    }

    public Marker getMouth() {
        return markers[2];
    }

    public Marker getChin() {
        return markers[3];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(photo, 0, 0, null);
        for (Marker marker : markers) {
            paint.setColor(marker.color);
            canvas.drawCircle(marker.posX, marker.posY, RADIUS, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Starting from the first marker and using strict less-than, a tie goes to the
                // earlier marker in array order.
                dragged = markers[0];
                for (Marker marker : markers) {
                    if (distance(marker, x, y) < distance(dragged, x, y)) {
                        dragged = marker;
                    }
                }
                // the marker jumps to the finger at once
            case MotionEvent.ACTION_MOVE:
                // Falling through from ACTION_DOWN moves the chosen marker at once. A move with no
                // preceding down finds dragged null and does nothing.
                if (dragged != null) {
                    dragged.posX = x;
                    dragged.posY = y;
                    invalidate();
                }
                break;
            default:
                // Any other action, including up and cancel, ends the drag.
                dragged = null;
        }
        // Returning true for every event keeps the view receiving the rest of the gesture after
        // the down.
        return true;
    }

    private static double distance(Marker marker, int x, int y) {
        return Math.hypot(marker.posX - x, marker.posY - y);
    }
}
