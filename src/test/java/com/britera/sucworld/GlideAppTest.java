package com.britera.sucworld;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideAppTest {

    @Test
    public void glideHandsOutTheAppsRequestManager() {
        // GlideApp.with casts what Glide.with returns; without the generated glue it is a plain
        // RequestManager and the cast throws.
        assertNotNull(GlideApp.with(RuntimeEnvironment.getApplication()).load("http://127.0.0.1/a.png"));
    }
}
