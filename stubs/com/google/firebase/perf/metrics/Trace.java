// Stand-in for Firebase Performance Monitoring's Trace: only the members the app calls.
package com.google.firebase.perf.metrics;

public final class Trace {

    private final String name;

    public Trace(String name) {
        this.name = name;
    }

    public void stop() {
    }
}
