/*
 * Subscribes to an array of publishers one after another, passing each one's items to a single
 * downstream and completing after the last. ConcatSubscriber is both the Subscription given to the
 * downstream and the Subscriber given to every source. Its AtomicLong value keeps the request
 * count, so each newly subscribed source can be asked for what is still owed. The completion of
 * one source drives the switch to the next, and the wip counter turns completions that happen
 * inside subscribe into further loop passes rather than recursion.
 */
package com.smaato.sdk.flow;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

final class ConcatArrayFlow<T> extends Flow<T> {

    private final Publisher<? extends T>[] sources;

    ConcatArrayFlow(Publisher<? extends T>[] sources) {
        this.sources = sources;
    }

    @Override
    final void subscribeActual(Subscriber<? super T> downstream) {
        ConcatSubscriber<T> parent = new ConcatSubscriber<>(downstream, sources);
        downstream.onSubscribe(parent);
        // Calling onComplete before any source is subscribed starts the loop at index 0.
        parent.onComplete();
    }

    static final class ConcatSubscriber<T> extends AtomicLong implements Subscriber<T>, Subscription {

        private final Subscriber<? super T> downstream;
        private final Publisher<? extends T>[] sources;

        private final AtomicReference<Subscription> upstream = new AtomicReference<>();
        private final AtomicLong wip = new AtomicLong();
        /**
         * Number of items the current source has emitted, settled against the request count when
         * switching sources.
         */
        private final AtomicLong produced = new AtomicLong();

        private volatile int currentIndex;
        private volatile Throwable lastError;

        ConcatSubscriber(Subscriber<? super T> downstream, Publisher<? extends T>[] sources) {
            this.downstream = downstream;
            this.sources = sources;
        }

        @Override
        public final void onSubscribe(Subscription s) {
            // Replaces whichever subscription is stored; the compare-and-set fails only if another
            // thread changed it between get and set.
            Subscription actual = upstream.get();
            if (upstream.compareAndSet(actual, s)) {
                // The new source is asked for the amount still recorded as requested.
                long toRequest = get();
                if (toRequest != 0) {
                    s.request(toRequest);
                }
            }
        }

        @Override
        public final void onNext(T t) {
            produced.incrementAndGet();
            downstream.onNext(t);
        }

        @Override
        public final void onError(Throwable t) {
            downstream.onError(t);
            lastError = t;
        }

        @Override
        public final void onComplete() {
            // Only the caller that moves wip up from 0 runs the loop; a completion that arrives
            // while the loop is active only raises wip, so the loop makes one more pass.
            if (wip.getAndIncrement() != 0) {
                return;
            }

            int index = currentIndex;
            int length = sources.length;

            for (; ; ) {

                if (index == length) {
                    downstream.onComplete();
                    return;
                }

                Publisher<? extends T> source = sources[index];
                if (source == null) {
                    downstream.onError(new NullPointerException("The Publisher at index " + index + " is null"));
                    return;
                }

                // Items from the finished source are settled against this AtomicLong's request
                // count before the next source subscribes and receives the remainder in
                // onSubscribe.
                FlowUtils.produced(this, produced.getAndSet(0));
                source.subscribe(this);
                currentIndex = (index = index + 1);
                // Example: wip is 1 while a source is subscribed. If that source completes
                // synchronously inside subscribe, wip becomes 2, this decrement leaves 1 and the
                // loop subscribes the next source; otherwise the decrement reaches 0 and the
                // method returns to wait for that completion.
                if (wip.decrementAndGet() == 0) {
                    return;
                }
            }
        }

        @Override
        public final void request(long n) {
            if (FlowUtils.validateRequest(n, downstream::onError)) {
                // The request is recorded first, so a source subscribed later also receives it,
                // and is then forwarded to the current source if there is one.
                FlowUtils.addRequested(this, n);
                Subscription subscription = upstream.get();
                if (subscription != null) {
                    subscription.request(n);
                }
            }
        }

        @Override
        public final void cancel() {
            FlowUtils.cancelSubscription(upstream);
        }
    }
}
