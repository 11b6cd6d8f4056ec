// STAND-IN for a helper of the ads SDK's internals: tells whether a named class is an adapter.
package com.google.android.gms.internal;

public final class lt {

    /**
     * True when className loads through classLoader and implements adapterType.
     */
    public static boolean a(ClassLoader classLoader, Class adapterType, String className) {
        try {
            return adapterType.isAssignableFrom(Class.forName(className, false, classLoader));
        } catch (Throwable t) {
            return false;
        }
    }
}
