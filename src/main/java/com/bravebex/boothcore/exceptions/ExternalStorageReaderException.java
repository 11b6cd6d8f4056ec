/*
 * Checked exception thrown by BitmapIo.load and readSize, with the failing path in its message.
 */
package com.bravebex.boothcore.exceptions;

/**
 * A file on external storage could not be read or decoded.
 */
public class ExternalStorageReaderException extends Exception {
    public ExternalStorageReaderException(String message) {
        super(message);
    }
}
