/*
 * Checked exception from BitmapIo.save; it carries the target path and wraps the IOException as
 * its cause.
 */
package com.bravebex.boothcore.exceptions;

/**
 * A file on external storage could not be written.
 */
public class ExternalStorageWriterException extends Exception {
    public ExternalStorageWriterException(String message, Throwable cause) {
        super(message, cause);
    }
}
