/*
 * Extends AppGlideModule without overriding anything, so Glide keeps its defaults.
 */
package com.britera.sucworld;

public final class MyAppGlideModule extends com.bumptech.glide.module.AppGlideModule {
}
