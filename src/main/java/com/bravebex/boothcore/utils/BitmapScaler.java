/*
 * One-call helper used when fitting photos; callers work out the target size themselves, as
 * InputChoiceActivity does to keep the ratio.
 */
package com.bravebex.boothcore.utils;

import android.graphics.Bitmap;

public class BitmapScaler {

    /**
     * A filtered copy of bitmap at exactly width x height; the aspect ratio is not kept.
     */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
