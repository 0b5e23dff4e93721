/*
 * Base subscription that records downstream demand in the atomic requested counter and runs a
 * serialised drain loop. Subclasses hook in at three points: onRequested forwards new demand,
 * onCancelled releases upstream, and checkRequested inspects the current demand during a drain.
 * request validates n, reporting invalid amounts through the onError consumer, then adds n, calls
 * onRequested and drains. cancel sets the flag and calls onCancelled unless the flag was already
 * set, then drains.
 */
package com.smaato.sdk.flow;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.Consumer;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

abstract class BackpressureSubscription implements Subscription {

    volatile boolean cancelled;
    final AtomicLong requested = new AtomicLong();

    private final AtomicInteger wip = new AtomicInteger();
    private final Consumer<Throwable> onError;

    BackpressureSubscription(final Consumer<Throwable> onError) {
        this.onError = Objects.requireNonNull(onError, "onError is null");
    }

    @Override
    public final void request(final long n) {
        if (Subscriptions.validate(n, onError)) {
            Subscriptions.add(requested, n);
            onRequested(n);
            drain();
        }
    }

    @Override
    public final void cancel() {
        if (!cancelled) {
            cancelled = true;
            onCancelled();
            drain();
        }
    }

    void drain() {
        // Only one caller drains at a time; calls arriving meanwhile are counted and replayed
        if (wip.getAndIncrement() != 0) {
            return;
        }
        // missed starts at 1 for this call, and subtracting it from wip leaves the count of drain
        // calls that arrived during the pass. For example, two arrivals raise wip to 3;
        // addAndGet(-1) returns 2, so the loop runs again, subtracts 2 and reaches 0.
        int missed = 1;
        do {
            if (!checkRequested(requested.get())) {
                return;
            }
            missed = wip.addAndGet(-missed);
        } while (missed != 0);
    }

    /**
     * Delegates to Subscriptions.produced to lower the outstanding demand by n once n items have
     * been delivered.
     */
    final long produced(final long n) {
        return Subscriptions.produced(requested, n);
    }

    void onRequested(final long n) {
        // no-op
    }

    boolean checkRequested(final long requestedAmount) {
        return true;
    }

    void onCancelled() {
        // no-op
    }
}
