/*
 * Counts down a shared AtomicInteger as fetches finish, passes each success to the parent task's
 * fetcher, and dispatches the completion callback through TaskScheduler when the count reaches
 * zero. Several callbacks share one counter, so only the callback whose decrement lands on zero
 * dispatches. A failure counts toward completion only under FailurePolicy.CONTINUE; under any
 * other policy it leaves the counter unchanged.
 */
package com.apptimize;

import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

class FetchCallback
    implements FetchListener
{
    final FetchTask parent;
    /**
     * Must start at the number of fetches sharing it; with three fetches, the decrements give 2, 1
     * and 0, and only the third dispatches.
     */
    final AtomicInteger fetchesRemaining;
    final DebugFlags completionCallback;
    final FailurePolicy failurePolicy;

    private static final String message = decode("");

    FetchCallback(FetchTask parent, AtomicInteger fetchesRemaining, DebugFlags completionCallback, FailurePolicy failurePolicy) {
        this.parent = parent;
        this.fetchesRemaining = fetchesRemaining;
        this.completionCallback = completionCallback;
        this.failurePolicy = failurePolicy;
    }

    @Override
    public void onSuccess(String uri, Set<String> alreadyProcessed) {
        // The fetched result is recorded before the decrement, so it is already stored when
        // completion is dispatched.
        parent.fetcher.onFetched(uri, alreadyProcessed);

        if (fetchesRemaining.decrementAndGet() == 0) {
            TaskScheduler.dispatch(completionCallback);
        }
    }

    @Override
    public void onFailure(String error) {
        // Under CONTINUE, a failed fetch is logged and counted like a finished one, so the
        // remaining fetches can still complete the task.
        if (failurePolicy == FailurePolicy.CONTINUE) {
            Logger.debug(ContentFetcher.TAG, message);
            if (fetchesRemaining.decrementAndGet() == 0) {
                TaskScheduler.dispatch(completionCallback);
            }
        }
    }

    // Strings are stored XOR-masked and unmasked when the class is loaded.
    private static String decode(String encoded) {
        // Each char is XORed with one of five masks chosen by its position modulo 5, and the
        // result is interned.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 12;
                    break;
                case 1:
                    mask = 95;
                    break;
                case 2:
                    mask = 102;
                    break;
                case 3:
                    mask = 16;
                    break;
                default:
                    mask = 69;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
