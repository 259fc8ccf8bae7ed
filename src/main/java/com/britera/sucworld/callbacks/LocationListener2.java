/*
 * Declares a callback that receives a new latitude and longitude pair.
 */
package com.britera.sucworld.callbacks;

public interface LocationListener2 {
    void onLocationChanged(double latitude, double longitude);
}
