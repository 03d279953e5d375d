/*
 * Adapts a PendingResult to a Task. toVoidTask and toResponseTask each choose a converter and
 * delegate to toTask, which attaches a listener to the result and returns the task at once,
 * without waiting.
 */
package com.google.android.gms.common.internal;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Response;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class PendingResultUtil {

    private static final PendingResultUtil$zaa a = new zai();

    public static Task toVoidTask(PendingResult result) {
        return toTask(result, new zal());
    }

    public static Task toResponseTask(PendingResult result, Response response) {
        return toTask(result, new zaj(response));
    }

    public static Task toTask(PendingResult result, PendingResultUtil$ResultConverter converter) {
        PendingResultUtil$zaa callback = a;
        TaskCompletionSource completionSource = new TaskCompletionSource();
        // The listener gets the result, completion source, converter and shared callback, so only
        // it can settle the returned task.
        result.addStatusListener(new zak(result, completionSource, converter, callback));
        return completionSource.getTask();
    }
}
