/*
 * Static helpers working on plain path strings joined by concatenation; only prepareDirectory
 * builds a File from folder and name. Unreadable images raise ExternalStorageReaderException and
 * failed image writes raise ExternalStorageWriterException. Copy and delete report failure as
 * false instead.
 */
package com.bravebex.boothcore.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bravebex.boothcore.exceptions.ExternalStorageReaderException;
import com.bravebex.boothcore.exceptions.ExternalStorageWriterException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the app's images and folders on external storage. Directory arguments end
 * with "/", as in AppPaths.
 */
public class BitmapIo {

    public static Bitmap load(String path) throws ExternalStorageReaderException {
        // decodeFile returns null both for a missing file and for data it cannot decode, so both
        // cases end in the same exception.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new ExternalStorageReaderException("cannot read image " + path);
        }
        return bitmap;
    }

    /**
     * Reads only the image header.
     */
    public static Size readSize(String path) throws ExternalStorageReaderException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds no pixels are allocated and only outWidth and outHeight are
        // filled. They stay non-positive when the file cannot be read, which the check below turns
        // into the exception.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new ExternalStorageReaderException("cannot read image " + path);
        }
        return new Size(options.outWidth, options.outHeight);
    }

    /**
     * Writes bitmap as dir + name, making the folder first when it is missing.
     */
    public static void save(Bitmap bitmap, String dir, String name, Bitmap.CompressFormat format, int quality)
            throws ExternalStorageWriterException {
        // mkdirs returns false when the folder already exists. A folder that still cannot be made
        // shows up as the FileOutputStream failure below.
        new File(dir).mkdirs();
        try {
            FileOutputStream output = new FileOutputStream(dir + name);
            try {
                // Only IOExceptions from opening, writing or closing the stream become
                // ExternalStorageWriterException; the finally closes the stream even when compress
                // throws.
                bitmap.compress(format, quality, output);
            } finally {
                output.close();
            }
        } catch (IOException e) {
            throw new ExternalStorageWriterException("cannot write image " + dir + name, e);
        }
    }

    public static boolean deleteFile(String path) {
        // False when nothing was deleted, including for a path that does not exist.
        return new File(path).delete();
    }

    /**
     * Copies srcDir + srcName to dstDir + dstName. Returns false when the copy failed.
     */
    public static boolean copyFile(String srcName, String dstName, String srcDir, String dstDir) {
        // Arguments come names first, then folders. The output is closed before the input, and
        // each finally runs even when a read or write fails.
        try {
            InputStream input = new FileInputStream(srcDir + srcName);
            try {
                OutputStream output = new FileOutputStream(dstDir + dstName);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    // read returns -1 at end of stream; it returns 0 only for a zero-length
                    // buffer, which this 8192-byte buffer never is.
                    while ((read = input.read(buffer)) > 0) {
                        output.write(buffer, 0, read);
                    }
                } finally {
                    output.close();
                }
            } finally {
                input.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean directoryExists(String dir) {
        return new File(dir).isDirectory();
    }

    /**
     * Marks a new folder as holding app-internal files, so the gallery does not list its images.
     */
    public static void prepareDirectory(String dir) throws IOException {
        // File(dir, name) works with or without a trailing slash. createNewFile returns false when
        // the marker already exists and throws when the folder is missing.
        new File(dir, ".nomedia").createNewFile();
    }
}
