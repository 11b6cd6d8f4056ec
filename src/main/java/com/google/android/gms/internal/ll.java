package com.google.android.gms.internal;

import android.content.Context;
import android.text.TextUtils;

import java.math.BigInteger;
import java.util.Locale;

@ig
public final class ll
{
    private static final Object a;
    private static String b;

    public static String a() {
        synchronized (ll.a) {
            return ll.b;
        }
    }
    
    /**
     * The first non-null result is cached for the process, so later calls return it whatever
     * arguments they pass. An empty name list with nothing cached returns null. The shared lock
     * makes sure only one thread computes the value.
     */
    public static String a(final Context context, final String adapterClassNames, final String packageName) {
        synchronized (ll.a) {
            if (ll.b == null && !TextUtils.isEmpty((CharSequence)adapterClassNames)) {
                b(context, adapterClassNames, packageName);
            }
            return ll.b;
        }
    }
    
    // Sets one bit per listed adapter class that is found in the given package
    private static void b(final Context context, final String adapterClassNames, final String packageName) {
        final ClassLoader classLoader;
        final Class adapterClass;
        try {
            // Both flags are needed to load classes from the other package.
            classLoader = context.createPackageContext(packageName,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY).getClassLoader();
            adapterClass = Class.forName("com.google.ads.mediation.MediationAdapter", false, classLoader);
        }
        catch (Throwable t) {
            // Any failure caches "err", and that value is never recomputed.
            ll.b = "err";
            return;
        }
        // Bit i stands for the i-th comma-separated name. For example, with "A,B,C" where A and C
        // pass, bits 0 and 2 are set, giving 5, which formats as "5".
        BigInteger adapterVersion = new BigInteger(new byte[1]);
        final String[] split = adapterClassNames.split(",");
        for (int i = 0; i < split.length; ++i) {
            if (lt.a(classLoader, adapterClass, split[i])) {
                adapterVersion = adapterVersion.setBit(i);
            }
        }
        ll.b = String.format(Locale.US, "%X", adapterVersion);
    }
    
    static {
        a = new Object();
    }
}
