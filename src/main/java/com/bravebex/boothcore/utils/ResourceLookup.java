/*
 * Looks the drawable up by reflection on the generated R.drawable class, reading a static field,
 * so no instance is passed; any failure becomes 0.
 */
package com.bravebex.boothcore.utils;

import com.bravebex.boothstache.R;

public class ResourceLookup {

    /**
     * The id of the drawable named name, such as "mustache1_light", or 0 when there is none.
     */
    public static int getResourceId(String name) {
        try {
            return R.drawable.class.getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }
}
