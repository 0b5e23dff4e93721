/*
 * Terminal subscriber that passes each signal to caller-supplied callbacks and is also the
 * Subscription used to request and cancel. The inherited reference holds the upstream
 * subscription, and FlowUtils.CANCELLED stored in it marks the subscriber as finished, so items
 * and terminal signals arriving after that are ignored. When an item callback or the subscribe
 * callback throws, the exception is logged, the upstream is cancelled and the throwable goes to
 * the error callback.
 */
package com.smaato.sdk.flow;

import com.smaato.sdk.core.util.fi.Consumer;

import java.util.concurrent.atomic.AtomicReference;

final class CallbackSubscriber<T> extends AtomicReference<Subscription> implements Subscriber<T>, Subscription {

    private final Consumer<? super Subscription> onSubscribeAction;
    private final Consumer<? super T> onNextAction;
    private final Consumer<? super Throwable> onErrorAction;
    private final Runnable onCompleteAction;

    CallbackSubscriber(Consumer<? super Subscription> onSubscribeAction,
                       Consumer<? super T> onNextAction,
                       Consumer<? super Throwable> onErrorAction,
                       Runnable onCompleteAction) {
        this.onSubscribeAction = onSubscribeAction;
        this.onNextAction = onNextAction;
        this.onErrorAction = onErrorAction;
        this.onCompleteAction = onCompleteAction;
    }

    @Override
    public final void onSubscribe(Subscription s) {
        // Only the first subscription is kept and passed to the subscribe callback.
        if (FlowUtils.setOnce(this, s)) {
            try {
                onSubscribeAction.accept(s);
            } catch (Throwable throwable) {
                ErrorLogger.log(throwable);

                // Upstream is cancelled before the error is reported, so no more signals are
                // expected from it.
                s.cancel();
                onError(throwable);
            }
        }
    }

    @Override
    public final void onNext(T t) {
        if (FlowUtils.CANCELLED == get()) {
            return;
        }

        try {
            onNextAction.accept(t);
        } catch (Throwable throwable) {
            ErrorLogger.log(throwable);

            get().cancel();
            onError(throwable);
        }
    }

    @Override
    public final void onError(Throwable t) {
        if (FlowUtils.CANCELLED != get()) {
            // CANCELLED is stored before the callback runs, so a terminal signal that arrives
            // after this one is ignored.
            lazySet(FlowUtils.CANCELLED);
            onErrorAction.accept(t);
        }
    }

    @Override
    public final void onComplete() {
        if (FlowUtils.CANCELLED != get()) {
            lazySet(FlowUtils.CANCELLED);
            onCompleteAction.run();
        }
    }

    @Override
    public final void request(long n) {
        // An invalid count is routed to this subscriber's own onError instead of upstream.
        if (FlowUtils.validateRequest(n, this::onError)) {
            get().request(n);
        }
    }

    @Override
    public final void cancel() {
        FlowUtils.cancelSubscription(this);
    }
}
