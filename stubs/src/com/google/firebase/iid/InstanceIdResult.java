package com.google.firebase.iid;

/** Stand-in for firebase-iid's InstanceIdResult (not on Maven Central): the id and its token. */
public interface InstanceIdResult {

    String getId();

    String getToken();
}
