/*
 * Completes each subscriber at once without items; its shared subscription is also used by other
 * flows that send a signal right after onSubscribe.
 */
package com.smaato.sdk.flow;

final class EmptyFlow<T> extends Flow<T> {

    static final Subscription emptySubscription = new Subscription() {
        @Override
        public final void request(long n) {
            // Requests are only validated, because there is nothing to deliver.
            FlowUtils.validateRequest(n);
        }

        @Override
        public final void cancel() {
            // No-op
        }
    };

    static <T> void completeEmpty(Subscriber<? super T> subscriber) {
        subscriber.onSubscribe(emptySubscription);
        subscriber.onComplete();
    }

    @Override
    final void subscribeActual(Subscriber<? super T> downstream) {
        completeEmpty(downstream);
    }

}
