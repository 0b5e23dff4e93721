/*
 * Subscriber that stores incoming items in a queue and runs a shared drain task on subscription,
 * on each accepted item and on completion, leaving delivery to whoever polls buffer. FlatMapFlow
 * creates one per inner publisher, passing its own drain as the task and its onError as the
 * handler, and reads buffer, done, cancelled and upstream directly. Errors are not buffered: they
 * go straight to the error handler, and an exception thrown by the handler is only logged.
 */
package com.smaato.sdk.flow;

import com.smaato.sdk.core.util.fi.Consumer;

import java.util.Queue;
import java.util.concurrent.atomic.AtomicReference;

final class BufferedSubscriber<T> implements Subscriber<T> {


    /**
     * Package-visible so that the owner can request more items from the inner source.
     */
    final AtomicReference<Subscription> upstream = new AtomicReference<>();
    final Queue<T> buffer = FlowUtils.newQueue();
    private final Runnable drainTask;
    private final Consumer<Throwable> errorHandler;

    volatile boolean done;
    volatile boolean cancelled;

    BufferedSubscriber(Runnable drainTask, Consumer<Throwable> errorHandler) {
        this.drainTask = drainTask;
        this.errorHandler = errorHandler;
    }

    @Override
    public final void onSubscribe(Subscription s) {
        // Only the first subscription is stored and triggers a drain.
        if (FlowUtils.setOnce(upstream, s)) {
            drainTask.run();
        }
    }

    @Override
    public final void onNext(T t) {
        if (done || cancelled) {
            return;
        }

        // If the queue rejects the item, a queue-full error goes to the handler and the item is
        // not kept.
        if (!buffer.offer(t)) {
            try {
                errorHandler.accept(ErrorLogger.newQueueFullException(buffer));
            } catch (Throwable throwable) {
                ErrorLogger.log(throwable);
            }
            return;
        }
        drainTask.run();
    }

    @Override
    public final void onError(Throwable t) {
        if (done || cancelled) {
            return;
        }
        try {
            errorHandler.accept(t);
        } catch (Throwable throwable) {
            ErrorLogger.log(throwable);
        }
    }

    @Override
    public final void onComplete() {
        if (done || cancelled) {
            return;
        }
        // done marks completion only; items still in buffer stay readable until the owner drains
        // them.
        done = true;
        drainTask.run();
    }

    final boolean isBufferEmpty() {
        return buffer.isEmpty();
    }

    final void cancel() {
        if (cancelled) {
            return;
        }

        // The flag is set before upstream is cancelled, so late onNext calls are ignored; after
        // that the buffer is cleared.
        cancelled = true;
        FlowUtils.cancelSubscription(upstream);

        buffer.clear();
    }

    @Override
    public final String toString() {
        return "BufferedSubscriber{" +
                "buffer=" + buffer +
                ", done=" + done +
                ", cancelled=" + cancelled +
                '}';
    }
}
