/*
 * Holds the fixed locations and names the app uses: four working folders under the app's data
 * folder on external storage, a shared folder at the storage root, asset and start image file
 * names, social page links and the name of the settings preferences file.
 */
package com.bravebex.mustache;

import android.os.Environment;

public class AppPaths {

    /**
     * Each folder path ends with a slash, so callers build a file path by appending a bare file
     * name; the storage root is read once, when the class initialises.
     */
    public static final String tempDir = Environment.getExternalStorageDirectory() + "/Android/data/com.examplecorp.boothstache/temp/";
    public static final String filesDir = Environment.getExternalStorageDirectory() + "/Android/data/com.examplecorp.boothstache/files/";
    public static final String thumbsDir = Environment.getExternalStorageDirectory() + "/Android/data/com.examplecorp.boothstache/thumbs/";
    public static final String filesInputDir = Environment.getExternalStorageDirectory() + "/Android/data/com.examplecorp.boothstache/filesInput/";

    public static final String boothDir = Environment.getExternalStorageDirectory() + "/BoothStache/";

    /**
     * One shared zero-length array that callers can reuse instead of allocating their own.
     */
    public static final String[] emptyStringArray = new String[0];

    private static int hashSeedA = 923861153;
    private static int hashSeedB = 65765936;

    public static boolean isDebug = false;

    public static String getStartImageName() {
        return "start.png";
    }

    public static String getCameraImageName() {
        return "camera.png";
    }

    public static String getCopyrightsUrl() {
        return "file:///android_asset/copyrights.html";
    }

    public static String getFacebookUrl() {
        return "http://www.facebook.com/exampleapp";
    }

    public static String getTwitterUrl() {
        return "http://twitter.com/examplecorp";
    }

    public static String getSettingsPrefsName() {
        return "boothstache_settings";
    }

}
