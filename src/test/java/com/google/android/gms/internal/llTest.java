/*
 * Tests ll's adapter check: the first result, for a class-name list and a package, is cached
 * statically and returned by every later call.
 */
package com.google.android.gms.internal;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.ads.mediation.MediationAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class llTest {
    public static class A implements MediationAdapter {
    }

    public static class B {
    }

    public static class C implements MediationAdapter {
    }

    /**
     * The order is A, B, C; the expected "5" fits bit values 1 for A and 4 for C, the two
     * MediationAdapter classes.
     */
    static final String NAMES = A.class.getName() + "," + B.class.getName() + "," + C.class.getName();

    @Before
    public void forgetCachedValue() throws Exception {
        Field cached = ll.class.getDeclaredField("cachedAdapterBits");
        cached.setAccessible(true);
        // Clearing the cache keeps each test from seeing the other's result.
        cached.set(null, null);
    }

    @Test
    public void adaptersOfPackageGiveHexBitsKeptForProcess() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("5", ll.a(context, NAMES, context.getPackageName()));
        assertEquals("5", ll.a());
        // A non-adapter name and a missing package still give the cached "5".
        assertEquals("5", ll.a(context, B.class.getName(), "no.such.package"));
    }

    @Test
    public void packageThatCannotBeOpenedGivesErr() {
        assertEquals("err", ll.a(RuntimeEnvironment.getApplication(), NAMES, "no.such.package"));
        assertEquals("err", ll.a());
    }
}
