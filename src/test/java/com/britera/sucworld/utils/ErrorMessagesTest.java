/*
 * Checks that ErrorMessages turns each Volley failure type into its own string resource, and what
 * it returns when no context is given.
 */
package com.britera.sucworld.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorMessagesTest {

    @Test
    public void eachVolleyFailureGetsItsMessage() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(com.britera.sucworld.R.string.timeout),
                ErrorMessages.getErrorMessage(new TimeoutError(), context));
        assertEquals(context.getString(com.britera.sucworld.R.string.internet_fail),
                ErrorMessages.getErrorMessage(new NoConnectionError(), context));
        // A ServerError gets the no-information text rather than a message of its own.
        assertEquals(context.getString(com.britera.sucworld.R.string.no_information_available),
                ErrorMessages.getErrorMessage(new ServerError(), context));
        // Without a context no resource can be read, so even a timeout gets the fixed English "No
        // Information Available".
        assertEquals("No Information Available", ErrorMessages.getErrorMessage(new TimeoutError(), null));
    }
}
