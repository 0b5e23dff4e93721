// Stand-in for Firebase Performance Monitoring's URLConnection wrapper: returns the connection
// unchanged.
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
