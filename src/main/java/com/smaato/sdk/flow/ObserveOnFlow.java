/*
 * Moves delivery of a source's items and terminal signals onto an Executor. Incoming signals are
 * queued, and each one schedules this subscriber as a Runnable whose run method performs the
 * inherited drain, and so checkRequested, on the executor. The stage is also the downstream's
 * subscription and forwards requests and cancellation upstream. A terminal signal is emitted only
 * after the queue is empty, and cancellation discards the items still queued.
 */
package com.smaato.sdk.flow;

import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

final class ObserveOnFlow<T> extends Flow<T> {

    private final Publisher<T> source;
    private final Executor executor;

    ObserveOnFlow(Publisher<T> source, Executor executor) {
        this.source = source;
        this.executor = executor;
    }

    @Override
    final void subscribeActual(Subscriber<? super T> downstream) {
        source.subscribe(new ObserveOnSubscriber<>(downstream, executor));
    }

    static final class ObserveOnSubscriber<T> extends BackpressureSubscription implements Subscriber<T>, Subscription, Runnable {

        private final AtomicReference<Subscription> upstream = new AtomicReference<>();
        /**
         * Holds items handed over from the upstream thread to the executor thread.
         */
        private final Queue<T> queue = FlowUtils.newQueue();

        private final Subscriber<? super T> downstream;
        private final Executor executor;

        private volatile boolean done;
        private volatile Throwable error;

        ObserveOnSubscriber(Subscriber<? super T> downstream, Executor executor) {
            super(downstream::onError);
            this.downstream = downstream;
            this.executor = executor;
        }

        @Override
        public final void onSubscribe(Subscription s) {
            if (FlowUtils.setOnce(upstream, s)) {
                downstream.onSubscribe(this);
            }
        }

        @Override
        public final void onNext(T t) {
            // A full queue turns into an error instead of a dropped item.
            if (!queue.offer(t)) {
                onError(ErrorLogger.newQueueFullException(queue));
                return;
            }
            drain();
        }

        @Override
        public final void onError(Throwable t) {
            // error is written before done, so a drain that sees done also sees the error.
            error = t;
            done = true;
            drain();
        }

        @Override
        public final void onComplete() {
            done = true;
            drain();
        }

        @Override
        protected final void onRequested(long n) {
            upstream.get().request(n);
        }

        @Override
        protected final void onCancelled() {
            FlowUtils.cancelSubscription(upstream);
        }

        @Override
        protected final boolean checkRequested(long requested) {
            long emitted = 0L;
            while (emitted != requested && !cancelled && !queue.isEmpty()) {

                // Items are delivered on the executor's thread.
                downstream.onNext(queue.poll());
                emitted++;
            }

            if (cancelled) {
                queue.clear();
                return false;
            }

            if (done && queue.isEmpty()) {
                if (error != null) {
                    downstream.onError(error);
                } else {
                    downstream.onComplete();
                }

                return false;
            }

            return true;
        }

        @Override
        public final void run() {
            super.drain();
        }

        @Override
        protected final void drain() {
            // Every drain request schedules a task instead of draining inline, so a burst of N
            // items schedules N tasks.
            executor.execute(this);
        }
    }
}
