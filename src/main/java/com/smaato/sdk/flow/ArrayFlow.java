/*
 * Emits the elements of an array to one subscriber in index order, within the amounts it has
 * requested. Each call to checkRequested emits up to the requested count, starting from the stored
 * index, and sends completion once the end of the array is reached. A null element stops emission
 * with a NullPointerException that names its index.
 */
package com.smaato.sdk.flow;

final class ArrayFlow<T> extends Flow<T> {


    private final T[] items;

    ArrayFlow(T[] items) {
        this.items = items;
    }

    @Override
    final void subscribeActual(Subscriber<? super T> downstream) {
        downstream.onSubscribe(new ArraySubscription<>(downstream, items));
    }

    static final class ArraySubscription<T> extends BackpressureSubscription implements Subscription {

        private final Subscriber<? super T> downstream;
        private final T[] items;

        /**
         * Position of the next element to emit, kept between checkRequested calls so that a later
         * request resumes where the previous one stopped.
         */
        private volatile int index;

        ArraySubscription(Subscriber<? super T> downstream, T[] items) {
            super(downstream::onError);
            this.downstream = downstream;
            this.items = items;
        }

        @Override
        final boolean checkRequested(long requested) {
            final int length = items.length;

            // The loop works on a local copy, which is written back only on the path that does not
            // terminate.
            int index = this.index;

            long emitted = 0;
            while (emitted != requested && index != length && !cancelled) {
                T t = items[index];

                if (t == null) {
                    downstream.onError(new NullPointerException("The element at index " + index + " is null"));
                    return false;
                }

                downstream.onNext(t);

                index++;
                emitted++;
            }
            // Example: with three items, a request of 2 emits indices 0 and 1 and stores 2; a
            // later request of 5 emits index 2, reaches length and completes.
            if (index == length && !cancelled) {
                downstream.onComplete();
                return false;
            }

            produced(emitted);
            this.index = index;
            return true;
        }
    }
}
