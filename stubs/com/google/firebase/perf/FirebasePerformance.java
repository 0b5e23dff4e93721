// Stand-in for Firebase Performance Monitoring: only the members the app calls. Traces measure
// nothing and are sent nowhere.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public final class FirebasePerformance {

    public static Trace startTrace(String name) {
        return new Trace(name);
    }
}
