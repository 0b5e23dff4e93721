/*
 * Runs an action on subscribe and then completes without items; if the action throws, the
 * exception is logged and sent as an error instead.
 */
package com.smaato.sdk.flow;

final class RunnableFlow<T> extends Flow<T> {

    private final Runnable action;

    RunnableFlow(Runnable action) {
        this.action = action;
    }

    @Override
    final void subscribeActual(Subscriber<? super T> downstream) {
        // The subscription is delivered first, so the downstream is ready before any terminal
        // signal.
        downstream.onSubscribe(EmptyFlow.emptySubscription);
        try {
            action.run();

        } catch (Throwable throwable) {
            ErrorLogger.log(throwable);
            downstream.onError(throwable);
            return;
        }
        downstream.onComplete();
    }
}
