/*
 * Provides success and error hooks that do nothing by default, so a subclass overrides only the
 * ones it needs.
 */
package com.britera.sucworld.models;

import java.io.Serializable;

public class Callbacks implements Serializable
{
    public void onSuccess(final String data) {
    }

    public void onError(final String message) {
    }
}
