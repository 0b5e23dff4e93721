/*
 * Relays the source and, if it completes without emitting anything, subscribes the same subscriber
 * to a fallback publisher obtained from a Callable. SwitchIfEmptySubscriber serves first as
 * subscriber to the source and then to the fallback, and as the single subscription given
 * downstream. Each delivered item lowers the inherited requested count through produced(1), so
 * requested always holds only the demand still outstanding.
 */
package com.smaato.sdk.flow;

import com.smaato.sdk.core.util.Objects;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

final class SwitchIfEmptyFlow<T> extends Flow<T> {

    private final Publisher<T> source;
    private final Callable<? extends Flow<? extends T>> fallbackCallable;

    SwitchIfEmptyFlow(final Publisher<T> source, final Callable<? extends Flow<? extends T>> fallbackCallable) {
        this.source = source;
        this.fallbackCallable = fallbackCallable;
    }

    @Override
    final void subscribeActual(final Subscriber<? super T> downstream) {
        source.subscribe(new SwitchIfEmptySubscriber<>(downstream, fallbackCallable));
    }

    static final class SwitchIfEmptySubscriber<T> extends BackpressureSubscription implements Subscriber<T>, Subscription {

        private final AtomicReference<Subscription> upstream = new AtomicReference<>();
        private final Subscriber<? super T> downstream;
        private final Callable<? extends Publisher<? extends T>> fallbackCallable;
        /**
         * Stays true until an item arrives or the fallback is started. Because it is cleared
         * before the fallback subscribes, an empty fallback completes the stream instead of
         * switching again.
         */
        private volatile boolean first = true;

        SwitchIfEmptySubscriber(final Subscriber<? super T> downstream, final Callable<? extends Publisher<? extends T>> fallbackCallable) {
            super(downstream::onError);
            this.downstream = downstream;
            this.fallbackCallable = fallbackCallable;
        }

        @Override
        public final void onSubscribe(final Subscription s) {
            final Subscription previous = upstream.get();
            if (previous != null) {
                previous.cancel();
            }
            if (upstream.compareAndSet(previous, s)) {
                // The first upstream is handed downstream as this subscription; a later one is the
                // fallback.
                if (previous == null) {
                    downstream.onSubscribe(this);
                } else {
                    // The switch happens only after an empty source, so requested still holds all
                    // demand; for example, request(5) followed by an empty completion gives the
                    // fallback request(5).
                    final long n = requested.get();
                    if (n != 0L) {
                        s.request(n);
                    }
                }
            }
        }

        @Override
        public final void onNext(final T item) {
            downstream.onNext(item);
            produced(1);
            first = false;
        }

        @Override
        public final void onError(final Throwable error) {
            downstream.onError(error);
        }

        @Override
        public final void onComplete() {
            // Once any item has been seen, or the fallback is already active, completion passes
            // straight through.
            if (!first) {
                downstream.onComplete();
                return;
            }
            first = false;
            final Publisher<? extends T> publisher;
            try {
                // If the Callable throws or returns null, upstream is cancelled and the error goes
                // downstream.
                publisher = Objects.requireNonNull(fallbackCallable.call(), "The producer returned a null Publisher");
            } catch (Throwable ex) {
                ErrorLogger.log(ex);
                Subscriptions.cancel(upstream);
                downstream.onError(ex);
                return;
            }
            publisher.subscribe(this);
        }

        @Override
        protected final void onRequested(final long n) {
            // Downstream gets this subscription only after upstream is stored, so a request here
            // finds an upstream to forward to.
            upstream.get().request(n);
        }

        @Override
        protected final void onCancelled() {
            Subscriptions.cancel(upstream);
        }
    }
}
