/*
 * The constructor does all the work: scanFile runs asynchronously, and with a null callback the
 * caller gets no notice when it ends.
 */
package com.bravebex.boothcore.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Hands a saved photo to the media scanner, so the gallery lists it.
 */
public class PhotoSaver {

    public PhotoSaver(Context context, String path, String mimeType) {
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{mimeType}, null);
    }
}
