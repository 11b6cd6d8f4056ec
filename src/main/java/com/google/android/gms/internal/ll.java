/*
 * Builds and caches, under one lock, a hex string with one bit for each comma-separated adapter
 * class name for which lt.a returns true, using the class loader of another package. The value is
 * computed at most once: the first a call with a non-empty name list fills it, and later calls, or
 * the no-argument a, return the cached string, which stays null until then. A failure to load that
 * package or its MediationAdapter class caches "err", which is also never recomputed.
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.text.TextUtils;

import java.math.BigInteger;
import java.util.Locale;

@ig
public final class ll
{
    private static final Object lock = new Object();
    private static String cachedAdapterBits;

    public static String a() {
        synchronized (lock) {
            return cachedAdapterBits;
        }
    }
    
    public static String a(final Context context, final String adapterClassNames, final String packageName) {
        synchronized (lock) {
            if (cachedAdapterBits == null && !TextUtils.isEmpty(adapterClassNames)) {
                computeAdapterBits(context, adapterClassNames, packageName);
            }
            return cachedAdapterBits;
        }
    }
    
    // Sets one bit per listed adapter class that is found in the given package
    private static void computeAdapterBits(final Context context, final String adapterClassNames, final String packageName) {
        final ClassLoader classLoader;
        final Class adapterClass;
        try {
            // Both flags are needed to load classes from the other package.
            classLoader = context.createPackageContext(packageName,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY).getClassLoader();
            adapterClass = Class.forName("com.google.ads.mediation.MediationAdapter", false, classLoader);
        }
        catch (Throwable t) {
            cachedAdapterBits = "err";
            return;
        }
        // Starts at zero; bit i is set for the i-th name, so names "A,B,C" with the first and
        // third matching give 5 and the string "5".
        BigInteger adapterBits = new BigInteger(new byte[1]);
        final String[] split = adapterClassNames.split(",");
        for (int i = 0; i < split.length; ++i) {
            if (lt.a(classLoader, adapterClass, split[i])) {
                adapterBits = adapterBits.setBit(i);
            }
        }
        // Upper-case hex without leading zeros; zero matches give "0".
        cachedAdapterBits = String.format(Locale.US, "%X", adapterBits);
    }
}
