/*
 * Applies a function to each upstream item and emits the result. MapSubscriber is both the
 * subscriber to the source and the downstream's subscription, with requests and cancellation
 * passed upstream through onRequested and onCancelled. If the mapper throws or returns null, that
 * error is sent downstream and the upstream is cancelled.
 */
package com.smaato.sdk.flow;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.Function;

import java.util.concurrent.atomic.AtomicReference;

final class MapFlow<T, U> extends Flow<U> {

    private final Publisher<T> source;
    private final Function<? super T, ? extends U> mapper;

    MapFlow(Publisher<T> source, Function<? super T, ? extends U> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    final void subscribeActual(Subscriber<? super U> downstream) {
        source.subscribe(new MapSubscriber<>(downstream, mapper));
    }

    static final class MapSubscriber<T, U> extends BackpressureSubscription implements Subscriber<T>, Subscription {

        private final Subscriber<? super U> downstream;
        private final Function<? super T, ? extends U> mapper;

        private final AtomicReference<Subscription> upstream = new AtomicReference<>();
        private volatile boolean done;

        MapSubscriber(Subscriber<? super U> downstream, Function<? super T, ? extends U> mapper) {
            super(downstream::onError);
            this.downstream = downstream;
            this.mapper = mapper;
        }

        @Override
        public final void onSubscribe(Subscription s) {
            if (FlowUtils.setOnce(upstream, s)) {
                // The downstream receives this stage as its subscription only for the first
                // upstream subscription.
                downstream.onSubscribe(this);
            }
        }

        @Override
        public final void onNext(T t) {
            if (done || cancelled) {
                return;
            }

            U mapped;
            try {
                mapped = Objects.requireNonNull(mapper.apply(t), "The mapper returned a null value");
            } catch (Throwable throwable) {

                // The error goes downstream first; then the upstream reference and this stage are
                // both cancelled.
                downstream.onError(throwable);
                FlowUtils.cancelSubscription(upstream);
                cancel();
                return;
            }

            downstream.onNext(mapped);
            // Each delivered item is counted against the outstanding request.
            produced(1L);
        }

        @Override
        public final void onError(Throwable t) {
            if (done || cancelled) {
                return;
            }
            downstream.onError(t);
            // done is set after forwarding and blocks any later terminal signal.
            done = true;
        }

        @Override
        public final void onComplete() {
            if (done || cancelled) {
                return;
            }
            downstream.onComplete();
            done = true;
        }

        @Override
        protected final void onRequested(long n) {
            upstream.get().request(n);
        }

        @Override
        protected final void onCancelled() {
            FlowUtils.cancelSubscription(upstream);
        }
    }
}
