/*
 * Creates a flow from a callback that receives an Emitter and pushes items and terminal signals
 * into it. Pushed items go into a queue and are passed to the downstream through drain and
 * checkRequested as requests allow, so the producer can emit ahead of demand. The terminal signal
 * is held back until the queue is empty, and an exception from the callback is logged and sent as
 * onError.
 */
package com.smaato.sdk.flow;

import com.smaato.sdk.core.util.fi.Consumer;

import java.util.Queue;

final class EmitterFlow<T> extends Flow<T> {

    private final Consumer<Emitter<? super T>> emitterConsumer;

    EmitterFlow(Consumer<Emitter<? super T>> emitterConsumer) {
        this.emitterConsumer = emitterConsumer;
    }

    @Override
    final void subscribeActual(Subscriber<? super T> downstream) {
        EmitterSubscriber<T> subscriber = new EmitterSubscriber<>(downstream);
        // The downstream receives the subscription before the callback runs, so it can request
        // before any item is pushed.
        downstream.onSubscribe(subscriber);
        try {
            emitterConsumer.accept(subscriber);
        } catch (Throwable throwable) {
            ErrorLogger.log(throwable);

            downstream.onError(throwable);
        }
    }

    static final class EmitterSubscriber<T> extends BackpressureSubscription implements Emitter<T>, Subscription {

        private final Subscriber<? super T> downstream;
        private final Queue<T> queue = FlowUtils.newQueue();
        /**
         * Set by onError or onComplete; after that, further pushes are dropped.
         */
        private volatile boolean done;
        private volatile Throwable error;


        EmitterSubscriber(Subscriber<? super T> downstream) {
            super(downstream::onError);
            this.downstream = downstream;
        }

        @Override
        public final void onNext(T t) {
            if (done || cancelled) {
                return;
            }

            if (t == null) {
                // A null item is turned into an error instead of being queued.
                onError(new NullPointerException("onNext called with null"));
                return;
            }

            if (!queue.offer(t)) {
                onError(ErrorLogger.newQueueFullException(queue));
                return;
            }

            drain();
        }

        @Override
        public final void onError(Throwable t) {
            if (done || cancelled) {
                return;
            }
            // A null throwable is replaced, so the downstream always receives a non-null error.
            error = t != null ? t : new NullPointerException("onError called with null");
            done = true;

            drain();
        }

        @Override
        public final void onComplete() {
            if (done || cancelled) {
                return;
            }
            done = true;

            drain();
        }

        @Override
        protected final boolean checkRequested(long requested) {
            long emitted = 0L;
            while (emitted != requested && !queue.isEmpty()) {
                // Cancellation discards the items still queued.
                if (cancelled) {
                    queue.clear();
                    return false;
                }

                downstream.onNext(queue.poll());
                emitted++;
            }

            // Termination happens only after every queued item has been delivered. Example: with
            // three items queued and onComplete called, a request of 2 emits two items and returns
            // true; a later request of 1 emits the third, finds the queue empty and completes.
            if (done && !cancelled && queue.isEmpty()) {
                if (error != null) {
                    downstream.onError(error);
                } else {
                    downstream.onComplete();
                }
                return false;
            }

            produced(emitted);
            return true;
        }
    }
}
