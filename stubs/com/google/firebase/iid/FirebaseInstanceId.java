// Stand-in for Firebase Instance ID (com.google.firebase.iid), not on the class path here; there are no Google services on this host, so there is no token.
package com.google.firebase.iid;

/** The app's Firebase instance identity. getToken() answers null: no token can be issued here. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
