/*
 * Emits the items of an Iterable in iteration order, within the amounts requested. The iterator is
 * obtained and checked once at subscribe time: a failure there is reported through emitError, and
 * an empty iterable completes through completeEmpty, so only non-empty sources get an
 * IteratorSubscription. An exception from next, or a null item, ends the flow with onError.
 */
package com.smaato.sdk.flow;

import java.util.Iterator;

final class IterableFlow<T> extends Flow<T> {

    private final Iterable<T> source;

    IterableFlow(Iterable<T> source) {
        this.source = source;
    }

    @Override
    final void subscribeActual(Subscriber<? super T> downstream) {
        Iterator<T> iterator;
        try {
            iterator = source.iterator();
        } catch (Throwable throwable) {
            ErrorLogger.log(throwable);
            ErrorFlow.emitError(downstream, throwable);
            return;
        }

        boolean hasNext;
        try {
            hasNext = iterator.hasNext();
        } catch (Throwable throwable) {
            ErrorLogger.log(throwable);
            ErrorFlow.emitError(downstream, throwable);
            return;
        }

        // This hasNext check runs on the subscribing thread, before any request.
        if (!hasNext) {
            EmptyFlow.completeEmpty(downstream);
            return;
        }

        downstream.onSubscribe(new IteratorSubscription<>(downstream, iterator));
    }

    static final class IteratorSubscription<T> extends BackpressureSubscription implements Subscription {

        private final Subscriber<? super T> downstream;
        private final Iterator<T> iterator;

        IteratorSubscription(Subscriber<? super T> downstream, Iterator<T> iterator) {
            super(downstream::onError);
            this.downstream = downstream;
            this.iterator = iterator;
        }

        @Override
        final boolean checkRequested(long requested) {

            long emitted = 0L;
            while (emitted != requested && iterator.hasNext() && !cancelled) {
                T next;
                try {
                    next = iterator.next();
                } catch (Throwable throwable) {
                    ErrorLogger.log(throwable);
                    downstream.onError(throwable);
                    return false;
                }

                if (next == null) {
                    downstream.onError(new NullPointerException("Iterator.next()returned a null value."));
                    return false;
                }

                downstream.onNext(next);
                emitted++;
            }

            // Completion is sent as soon as the iterator is exhausted, even within the call that
            // emitted the last requested item. Example: with two items, a request of 2 emits both,
            // then hasNext is false and onComplete follows.
            if (!iterator.hasNext() && !cancelled) {
                downstream.onComplete();
                return false;
            }

            produced(emitted);
            return true;
        }
    }
}
