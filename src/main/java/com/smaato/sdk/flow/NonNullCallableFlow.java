/*
 * Runs a Callable on the first request, emits its value and then completes. Unlike CallableFlow,
 * it treats a null result as an error, sent as a NullPointerException. An exception from the
 * callable is logged and sent as onError.
 */
package com.smaato.sdk.flow;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

final class NonNullCallableFlow<T> extends Flow<T> {

    private final Callable<T> callable;

    NonNullCallableFlow(Callable<T> callable) {
        this.callable = callable;
    }

    @Override
    final void subscribeActual(Subscriber<? super T> subscriber) {
        subscriber.onSubscribe(new NonNullCallableSubscription<>(subscriber, callable));
    }

    /**
     * The inherited AtomicLong value accumulates the requested amounts.
     */
    static final class NonNullCallableSubscription<T> extends AtomicLong implements Subscription {

        private final Subscriber<? super T> downstream;
        private final Callable<T> callable;

        NonNullCallableSubscription(Subscriber<? super T> downstream, Callable<T> callable) {
            this.downstream = downstream;
            this.callable = callable;
        }

        @Override
        public final void request(long n) {
            if (FlowUtils.validateRequest(n, downstream::onError)) {
                // Only the request for which addRequested returns 0 runs the callable; later
                // requests only add to the count.
                if (FlowUtils.addRequested(this, n) == 0) {
                    T t;
                    try {
                        t = callable.call();
                    } catch (Throwable throwable) {
                        ErrorLogger.log(throwable);
                        downstream.onError(throwable);
                        return;
                    }

                    if (t == null) {
                        downstream.onError(new NullPointerException("The value from producer is null"));
                        return;
                    }

                    downstream.onNext(t);
                    downstream.onComplete();
                }
            }
        }

        @Override
        public final void cancel() {
            // no-op
        }
    }
}
