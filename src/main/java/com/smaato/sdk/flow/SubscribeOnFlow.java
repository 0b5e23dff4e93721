/*
 * Runs the subscription to the source inside an executor task, while downstream gets its
 * subscription at once on the calling thread. Requests made before the source subscribes
 * accumulate in the inherited requested counter and are replayed in onSubscribe. Later requests go
 * straight upstream through onRequested. Items and terminal signals pass through unchanged on
 * whatever thread the source uses.
 */
package com.smaato.sdk.flow;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

final class SubscribeOnFlow<T> extends Flow<T> {

    private final Publisher<T> source;
    private final Executor executor;

    SubscribeOnFlow(final Publisher<T> source, final Executor executor) {
        this.source = source;
        this.executor = executor;
    }

    @Override
    final void subscribeActual(final Subscriber<? super T> subscriber) {
        final SubscribeOnSubscriber<T> subscribeOnSubscriber = new SubscribeOnSubscriber<>(subscriber);
        // onSubscribe comes before the task is submitted, so downstream can request or cancel
        // before the source exists.
        subscriber.onSubscribe(subscribeOnSubscriber);
        try {
            executor.execute(() -> subscribeSource(subscribeOnSubscriber));
        } catch (Throwable ex) {
            ErrorLogger.log(ex);
            subscriber.onError(ex);
        }
    }

    private void subscribeSource(final SubscribeOnSubscriber subscribeOnSubscriber) {
        source.subscribe(subscribeOnSubscriber);
    }

    static final class SubscribeOnSubscriber<T> extends BackpressureSubscription implements Subscriber<T>, Subscription {

        private final AtomicReference<Subscription> upstream = new AtomicReference<>();
        private final Subscriber<? super T> downstream;

        SubscribeOnSubscriber(final Subscriber<? super T> downstream) {
            super(downstream::onError);
            this.downstream = downstream;
        }

        @Override
        public final void onSubscribe(final Subscription s) {
            // Earlier demand is replayed only when Subscriptions.setOnce stores s.
            if (Subscriptions.setOnce(upstream, s)) {
                // requested holds all demand so far; for example, two early request(5) calls
                // replay as request(10).
                final long n = requested.get();
                if (n != 0L) {
                    s.request(n);
                }
            }
        }

        @Override
        public final void onNext(final T item) {
            downstream.onNext(item);
        }

        @Override
        public final void onError(final Throwable error) {
            downstream.onError(error);
        }

        @Override
        public final void onComplete() {
            downstream.onComplete();
        }

        @Override
        protected final void onRequested(final long n) {
            final Subscription subscription = upstream.get();
            // Null until the source subscribes; demand arriving before then is picked up from
            // requested in onSubscribe.
            if (subscription != null) {
                subscription.request(n);
            }
        }

        @Override
        protected final void onCancelled() {
            Subscriptions.cancel(upstream);
        }
    }
}
