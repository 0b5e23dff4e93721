/*
 * Runs a Callable when the subscriber first requests, emits the result and then completes; a null
 * result gives completion with no item. The Callable runs on the thread that calls request, and an
 * exception from it is logged and sent as onError.
 */
package com.smaato.sdk.flow;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

final class CallableFlow<T> extends Flow<T> {

    private final Callable<T> callable;

    CallableFlow(Callable<T> callable) {
        this.callable = callable;
    }

    @Override
    final void subscribeActual(Subscriber<? super T> subscriber) {
        subscriber.onSubscribe(new CallableSubscription<>(subscriber, callable));
    }

    /**
     * The inherited AtomicLong value holds the accumulated request count.
     */
    static final class CallableSubscription<T> extends AtomicLong implements Subscription {

        private final Subscriber<? super T> downstream;
        private final Callable<T> callable;

        CallableSubscription(Subscriber<? super T> downstream, Callable<T> callable) {
            this.downstream = downstream;
            this.callable = callable;
        }

        @Override
        public final void request(long n) {
            if (FlowUtils.validateRequest(n, downstream::onError)) {
                // Only the request for which addRequested returns 0 runs the callable; later
                // requests just add to the count.
                if (FlowUtils.addRequested(this, n) == 0) {
                    T t;
                    try {
                        t = callable.call();
                    } catch (Throwable throwable) {
                        ErrorLogger.log(throwable);
                        downstream.onError(throwable);
                        return;
                    }

                    if (t != null) {
                        downstream.onNext(t);
                    }
                    downstream.onComplete();
                }
            }
        }

        @Override
        public final void cancel() {
            // No op
        }
    }
}
