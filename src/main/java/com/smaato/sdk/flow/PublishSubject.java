/*
 * Multicast subject: each subscriber added before termination receives the items pushed through
 * onNext. Subscribers arriving after onError or onComplete get only that terminal signal. Each
 * PublishSubscription is an AtomicLong holding its subscriber's outstanding demand: request adds
 * to it, onNext delivers only where it is non-zero and then decrements it, and cancel removes the
 * entry from the shared list.
 */
package com.smaato.sdk.flow;

import com.smaato.sdk.core.util.Objects;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

final class PublishSubject<T> extends Subject<T> {

    private volatile Throwable error;
    private volatile boolean done;

    /**
     * Copy-on-write, so the delivery loops iterate a snapshot while subscribers are added or
     * cancelled.
     */
    private final List<PublishSubscription<T>> subscribers = new CopyOnWriteArrayList<>();

    @Override
    final void subscribeActual(final Subscriber<? super T> subscriber) {
        // A late subscriber is never added to the list. It gets the stored error, or an empty
        // completion when no error was stored.
        if (done) {
            final Throwable throwable = this.error;
            if (throwable != null) {
                ErrorFlow.emitError(subscriber, throwable);
            } else {
                EmptyFlow.completeEmpty(subscriber);
            }
            return;
        }

        final PublishSubscription<T> parentSubscription = new PublishSubscription<>(this, subscriber);
        if (subscribers.add(parentSubscription)) {
            subscriber.onSubscribe(parentSubscription);
        }
    }

    @Override
    public final void onNext(final T t) {
        Objects.requireNonNull(t, "onNext called with null");

        // Only subscribers with outstanding demand receive the item
        for (final PublishSubscription<T> subscriber : subscribers) {
            // Items are dropped, not buffered, for a subscriber with no demand. For example, after
            // request(1) one item is delivered and the counter returns to 0, so the next item
            // skips that subscriber.
            if (subscriber.get() != 0) {
                subscriber.downstream.onNext(t);
                Subscriptions.produced(subscriber, 1);
            }
        }
    }

    @Override
    public final void onError(final Throwable throwable) {
        // A second onError, or one after onComplete, throws IllegalStateException wrapping the new
        // throwable.
        if (done) {
            throw new IllegalStateException(throwable);
        }
        // error is written before the volatile done flag, so a subscriber that sees done also sees
        // the error.
        error = Objects.requireNonNull(throwable, "onError called with null");
        done = true;
        for (final PublishSubscription<T> subscriber : subscribers) {
            subscriber.downstream.onError(throwable);
        }
        subscribers.clear();
    }

    @Override
    public final void onComplete() {
        // Repeated onComplete calls are ignored, unlike repeated onError calls.
        if (!done) {
            done = true;
            for (final PublishSubscription<T> subscriber : subscribers) {
                subscriber.downstream.onComplete();
            }
            subscribers.clear();
        }
    }

    static final class PublishSubscription<T> extends AtomicLong implements Subscription {

        private final PublishSubject<T> parent;
        final Subscriber<? super T> downstream;

        PublishSubscription(final PublishSubject<T> parent, final Subscriber<? super T> downstream) {
            this.parent = parent;
            this.downstream = downstream;
        }

        @Override
        public final void request(final long n) {
            if (Subscriptions.validate(n, downstream::onError)) {
                Subscriptions.add(this, n);
            }
        }

        @Override
        public final void cancel() {
            // Removing the entry stops both later items and terminal signals for this subscriber.
            parent.subscribers.remove(this);
        }
    }
}
