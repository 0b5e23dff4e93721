/*
 * Passes a source's signals through unchanged while running a side-effect callback before each
 * item, error and completion reaches the downstream. No subscription of its own is inserted: the
 * upstream subscription is handed to the downstream directly, so requests and cancellation go
 * straight to the source.
 */
package com.smaato.sdk.flow;

import com.smaato.sdk.core.util.fi.Consumer;

final class DoOnEachFlow<T> extends Flow<T> {

    private final Publisher<T> source;
    private final Consumer<T> onNextAction;
    private final Consumer<Throwable> onErrorAction;
    private final Runnable onCompleteAction;

    DoOnEachFlow(Publisher<T> source,
                 Consumer<T> onNextAction,
                 Consumer<Throwable> onErrorAction,
                 Runnable onCompleteAction) {
        this.source = source;
        this.onNextAction = onNextAction;
        this.onErrorAction = onErrorAction;
        this.onCompleteAction = onCompleteAction;
    }

    @Override
    final void subscribeActual(Subscriber<? super T> downstream) {
        source.subscribe(new DoOnEachSubscriber<>(downstream, onNextAction, onErrorAction, onCompleteAction));
    }


    static final class DoOnEachSubscriber<T> implements Subscriber<T> {

        private final Subscriber<? super T> downstream;
        private final Consumer<T> onNextAction;
        private final Consumer<Throwable> onErrorAction;
        private final Runnable onCompleteAction;

        DoOnEachSubscriber(Subscriber<? super T> downstream,
                           Consumer<T> onNextAction,
                           Consumer<Throwable> onErrorAction,
                           Runnable onCompleteAction) {
            this.downstream = downstream;
            this.onNextAction = onNextAction;
            this.onErrorAction = onErrorAction;
            this.onCompleteAction = onCompleteAction;
        }

        @Override
        public final void onSubscribe(Subscription s) {
            downstream.onSubscribe(s);
        }

        @Override
        public final void onNext(T t) {

            // The action runs before delivery, so the downstream sees an item only after the
            // action has returned; if the action throws, the exception propagates to the caller of
            // onNext and the item is not delivered.
            onNextAction.accept(t);
            downstream.onNext(t);
        }

        @Override
        public final void onError(Throwable t) {
            // Terminal signals follow the same order: the callback runs first, and if it throws,
            // the downstream is not notified here.
            onErrorAction.accept(t);
            downstream.onError(t);
        }

        @Override
        public final void onComplete() {
            onCompleteAction.run();
            downstream.onComplete();
        }
    }
}
