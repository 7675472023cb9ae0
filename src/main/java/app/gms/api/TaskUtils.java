package app.gms.api;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Utility to complete a task based on a {@link Status}.
 */
public class TaskUtils {

    /**
     * Completes the task with the given result if the status is successful. Otherwise the task
     * fails with an {@link ApiException} built from the status.
     *
     * @param status               the status of the call.
     * @param result               the result to set on success.
     * @param taskCompletionSource the source of the task being completed.
     */
    public static <TResult> void setTaskResult(Status status, TResult result, TaskCompletionSource<TResult> taskCompletionSource) {
        // Only one of the two calls is made per invocation; on failure the given result is dropped
        // and the status travels inside the exception.
        if (status.isSuccess()) {
            taskCompletionSource.setResult(result);
        } else {
            taskCompletionSource.setException(new ApiException(status));
        }
    }
}
