/*
 * Sends an error to each subscriber right after subscription, taking the error from a supplier on
 * every subscribe. emitError is the helper that other flows use to fail before any item is sent.
 */
package com.smaato.sdk.flow;

import java.util.concurrent.Callable;

final class ErrorFlow<T> extends Flow<T> {

    private final Callable<Throwable> errorSupplier;

    ErrorFlow(Callable<Throwable> errorSupplier) {
        this.errorSupplier = errorSupplier;
    }

    static <T> void emitError(Subscriber<? super T> subscriber, Throwable throwable) {
        subscriber.onSubscribe(EmptyFlow.emptySubscription);
        subscriber.onError(throwable);
    }

    @Override
    final void subscribeActual(Subscriber<? super T> downstream) {
        downstream.onSubscribe(EmptyFlow.emptySubscription);
        Throwable throwable;
        try {
            // If the supplier itself throws, that exception is logged and sent instead.
            throwable = errorSupplier.call();
        } catch (Throwable thr) {
            ErrorLogger.log(thr);
            downstream.onError(thr);
            return;
        }
        downstream.onError(throwable);
    }
}
