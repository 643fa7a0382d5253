package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;
import java.util.function.LongFunction;

/**
 * Stand-in for the Play services PendingResult: a request not yet run. await runs it on the
 * calling thread; setResultCallback runs it on a new thread and hands the answer to the callback
 * on the main looper. The request never throws: failures come back as a Result with an error
 * Status.
 */
public class PendingResult<R extends Result> {
    private final LongFunction<R> request;

    /** request: takes a time-out in milliseconds (0 = none) and returns the answer. */
    public PendingResult(LongFunction<R> request) {
        this.request = request;
    }

    public R await() {
        return request.apply(0);
    }

    public R await(long time, TimeUnit unit) {
        return request.apply(unit.toMillis(time));
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final R result = request.apply(0);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }).start();
    }
}
