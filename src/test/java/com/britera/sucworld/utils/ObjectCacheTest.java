/*
 * Checks that ObjectCache gives back a list saved under a key, and that saving null under the same
 * key makes a later load return null.
 */
package com.britera.sucworld.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObjectCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedObjectComesBackUntilClearedWithNull() {
        ObjectCache.saveObject("cache_login_information", context, new ArrayList<>(Arrays.asList("a", "b")), 1);
        // Compared as lists, so any List holding "a" then "b" passes, whatever its concrete type.
        assertEquals(Arrays.asList("a", "b"), ObjectCache.loadObject("cache_login_information", context));

        ObjectCache.saveObject("cache_login_information", context, null, 1);
        assertNull(ObjectCache.loadObject("cache_login_information", context));
    }
}
