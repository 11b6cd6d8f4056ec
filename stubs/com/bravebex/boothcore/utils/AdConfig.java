// STAND-IN for the ad service's configuration: the mode is read from the app's settings.
package com.bravebex.boothcore.utils;

import android.content.Context;

import com.bravebex.mustache.AppPaths;

public class AdConfig {

    /**
     * The "adMode" setting; 0, ads off, when none is set.
     */
    public static int getAdMode(Context context) {
        return context.getSharedPreferences(AppPaths.getSettingsPrefsName(), Context.MODE_PRIVATE).getInt("adMode", 0);
    }
}
