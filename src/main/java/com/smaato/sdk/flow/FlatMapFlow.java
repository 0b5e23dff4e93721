/*
 * Maps each upstream item to an inner publisher and emits the inner items in the order of the
 * outer items, draining one inner publisher at a time. Each inner publisher is subscribed into a
 * BufferedSubscriber whose drain task and error handler point back to this stage, and these wait
 * in a queue. checkRequested empties the head's buffer, asks the head for more when the buffer
 * runs dry, and removes the head once it is done or cancelled. An error from the mapper, from an
 * inner source or from the outer source ends the flow.
 */
package com.smaato.sdk.flow;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.Function;

import java.util.Queue;
import java.util.concurrent.atomic.AtomicReference;

final class FlatMapFlow<T, U> extends Flow<U> {

    private final Publisher<T> source;
    private final Function<? super T, ? extends Publisher<? extends U>> mapper;

    FlatMapFlow(Publisher<T> source, Function<? super T, ? extends Publisher<? extends U>> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    final void subscribeActual(Subscriber<? super U> downstream) {
        source.subscribe(new FlatMapSubscriber<>(downstream, mapper));
    }

    static final class FlatMapSubscriber<T, U> extends BackpressureSubscription implements Subscriber<T>, Subscription {

        private final AtomicReference<Subscription> upstream = new AtomicReference<>();
        private final Subscriber<? super U> downstream;
        private final Function<? super T, ? extends Publisher<? extends U>> mapper;
        /**
         * Buffered subscribers in outer-item order; only the head is drained and asked for items.
         */
        private final Queue<BufferedSubscriber<U>> queue = FlowUtils.newQueue();

        private volatile boolean done;
        private volatile Throwable error;

        FlatMapSubscriber(Subscriber<? super U> downstream, Function<? super T, ? extends Publisher<? extends U>> mapper) {
            super(downstream::onError);
            this.downstream = downstream;
            this.mapper = mapper;
        }

        @Override
        public final void onSubscribe(Subscription s) {
            if (FlowUtils.setOnce(upstream, s)) {
                // This stage becomes the downstream's subscription, and downstream requests reach
                // the outer source through onRequested.
                downstream.onSubscribe(this);
            }
        }

        @Override
        public final void onNext(T t) {
            if (done || cancelled) {
                return;
            }

            Publisher<? extends U> publisher;
            try {
                publisher = Objects.requireNonNull(mapper.apply(t), "The mapper returned a null Publisher");
            } catch (Throwable throwable) {
                ErrorLogger.log(throwable);
                // The outer source is cancelled before the mapper failure is reported, so no
                // further outer items arrive.
                FlowUtils.cancelSubscription(upstream);
                onError(throwable);
                return;
            }

            // Inner errors reach this onError and inner signals trigger this drain, so all inner
            // activity goes through one drain loop.
            BufferedSubscriber<U> mapped = new BufferedSubscriber<>(this::drain, this::onError);
            if (!queue.offer(mapped)) {
                onError(ErrorLogger.newQueueFullException(queue));
                FlowUtils.cancelSubscription(upstream);
                return;
            }
            // The inner publisher is subscribed only after the queue has accepted its subscriber,
            // which keeps buffered items in queue order.
            publisher.subscribe(mapped);
        }

        @Override
        public final void onError(Throwable t) {
            if (done || cancelled) {
                return;
            }
            done = true;
            this.error = t;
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
        protected final void onRequested(long n) {
            upstream.get().request(n);
        }

        @Override
        protected final void onCancelled() {
            FlowUtils.cancelSubscription(upstream);
            cancelAll();
        }

        @Override
        protected final boolean checkRequested(long requested) {
            long emitted = 0L;
            while (emitted != requested && !cancelled && !queue.isEmpty()) {

                BufferedSubscriber<U> bufferedSubscriber = queue.peek();
                long emittedBefore = emitted;
                // Empties the head's buffer as far as the remaining request allows.
                while (emitted !=requested && !cancelled && !bufferedSubscriber.isBufferEmpty()) {

                    downstream.onNext(bufferedSubscriber.buffer.poll());
                    emitted++;
                }

                produced(emitted - emittedBefore);
                if (cancelled) {
                    break;
                }
                if (!bufferedSubscriber.isBufferEmpty()) {
                    break;
                }

                // The head is empty but not finished, so it is asked for the rest of the request,
                // at least 1, and the loop stops until those items arrive. Example: with 5
                // requested and 3 emitted from this head, it is asked for 2; if the whole request
                // is used up, it is still asked for 1.
                if (!bufferedSubscriber.cancelled && !bufferedSubscriber.done) {
                    long toRequest = Math.max(1, requested - emitted);
                    Subscription subscription = bufferedSubscriber.upstream.get();
                    if (subscription != null) {
                        subscription.request(toRequest);
                    }
                    break;
                } else {
                    // A finished, empty head is dropped, and the loop moves on to the next
                    // buffered subscriber.
                    queue.remove();
                }
            }

            if (cancelled) {
                cancelAll();
                return false;
            }

            // An error ends the flow at once, even with items still buffered, while completion
            // waits until every inner subscriber has been removed.
            if (done) {
                if (error != null) {
                    downstream.onError(error);
                    cancelAll();
                    return false;
                } else if (queue.isEmpty()) {
                    downstream.onComplete();
                    return false;
                }
            }

            return true;
        }

        private void cancelAll() {
            while (!queue.isEmpty()) {
                queue.poll().cancel();
            }
        }
    }
}
