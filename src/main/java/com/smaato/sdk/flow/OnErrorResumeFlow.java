/*
 * Relays items from a source. When the source signals an error, the mapper supplies a replacement
 * publisher and the same subscriber resubscribes to it, so downstream sees one stream.
 * OnErrorResumeSubscriber acts as subscriber to each upstream in turn and as the single
 * subscription handed downstream. Downstream requests pass through the inherited request(), which
 * forwards them to the current upstream via onRequested.
 */
package com.smaato.sdk.flow;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.Function;

import java.util.concurrent.atomic.AtomicReference;

final class OnErrorResumeFlow<T> extends Flow<T> {

    private final Publisher<T> source;
    private final Function<? super Throwable, ? extends Publisher<? extends T>> mapper;

    OnErrorResumeFlow(final Publisher<T> source, final Function<? super Throwable, ? extends Publisher<? extends T>> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    final void subscribeActual(final Subscriber<? super T> subscriber) {
        source.subscribe(new OnErrorResumeSubscriber<>(subscriber, mapper));
    }

    static final class OnErrorResumeSubscriber<T> extends BackpressureSubscription implements Subscriber<T>, Subscription {

        /**
         * Holds the current upstream, which is swapped on each resubscription.
         */
        private final AtomicReference<Subscription> upstream = new AtomicReference<>();
        private final Subscriber<? super T> downstream;
        private final Function<? super Throwable, ? extends Publisher<? extends T>> mapper;
        /**
         * Counts items passed downstream across all upstreams so far, so the demand left over can
         * be worked out when a replacement subscribes.
         */
        private long emitted;

        OnErrorResumeSubscriber(final Subscriber<? super T> downstream, final Function<? super Throwable, ? extends Publisher<? extends T>> mapper) {
            super(downstream::onError);
            this.downstream = downstream;
            this.mapper = mapper;
        }

        @Override
        public final void onSubscribe(final Subscription s) {
            // Any earlier upstream is cancelled before the swap. If compareAndSet fails because
            // upstream changed meanwhile, s is neither stored nor requested from.
            final Subscription previous = upstream.get();
            if (previous != null) {
                previous.cancel();
            }
            if (upstream.compareAndSet(previous, s)) {
                // Only the first subscription is handed downstream, so downstream receives
                // onSubscribe once even after several resumes.
                if (previous == null) {
                    downstream.onSubscribe(this);
                } else {
                    // requested holds the total requested so far, so the items already emitted are
                    // subtracted to get what is left.
                    long n = requested.get();
                    // Long.MAX_VALUE means unbounded demand and is passed on unchanged. For
                    // example, 10 requested with 4 emitted asks the new source for 6, and nothing
                    // is requested once emitted equals requested.
                    if (n != Long.MAX_VALUE) {
                        n -= emitted;
                    }
                    if (n > 0L) {
                        s.request(n);
                    }
                }
            }
        }

        @Override
        public final void onNext(final T item) {
            emitted++;
            downstream.onNext(item);
        }

        @Override
        public final void onError(final Throwable error) {
            final Publisher<? extends T> publisher;
            try {
                // If the mapper throws or returns null, the current upstream is cancelled and the
                // failure goes downstream instead of a resume.
                publisher = Objects.requireNonNull(mapper.apply(error), "The mapper returned a null Publisher");
            } catch (Throwable ex) {
                ErrorLogger.log(ex);
                Subscriptions.cancel(upstream);
                downstream.onError(ex);
                return;
            }
            // Subscribing this to the replacement re-enters onSubscribe, which cancels the failed
            // upstream and carries the remaining demand over.
            publisher.subscribe(this);
        }

        @Override
        public final void onComplete() {
            downstream.onComplete();
        }

        @Override
        protected final void onRequested(final long n) {
            // Downstream receives this subscription only after upstream has been stored, so a
            // downstream request finds an upstream to forward to.
            upstream.get().request(n);
        }

        @Override
        protected final void onCancelled() {
            Subscriptions.cancel(upstream);
        }
    }
}
