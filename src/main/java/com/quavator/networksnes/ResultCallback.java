package com.quavator.networksnes;

public interface ResultCallback<T> {
    void onResult(T result);

    /**
     * Hands results on to handleResult until cancel() is called; after that they are dropped.
     */
    abstract class CancellableCallback<T> implements ResultCallback<T>, Cancelable {
        private volatile boolean cancelled = false;

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public void onResult(T result) {
            if (!cancelled) handleResult(result);
        }

        protected abstract void handleResult(T result);
    }
}
