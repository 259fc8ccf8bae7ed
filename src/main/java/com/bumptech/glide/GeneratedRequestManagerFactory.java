/*
 * Glide calls build each time it makes a request manager for a lifecycle. Handing back
 * GlideRequests rather than a plain RequestManager is what the cast in GlideApp.with relies on.
 */
package com.bumptech.glide;

import android.content.Context;

import com.britera.sucworld.GlideRequests;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/** Builds the app's GlideRequests wherever Glide makes a request manager. */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    @Override
    public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        return new GlideRequests(glide, lifecycle, treeNode, context);
    }
}
