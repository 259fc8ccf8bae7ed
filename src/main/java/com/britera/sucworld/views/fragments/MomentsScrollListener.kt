/*
 * Scroll listener for the moments list; its body overrides no callbacks.
 */
package com.britera.sucworld.views.fragments

import android.support.v7.widget.RecyclerView

internal class MomentsScrollListener: RecyclerView.OnScrollListener()
