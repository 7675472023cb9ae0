/*
 * Checks TaskUtils.setTaskResult: a successful Status completes the TaskCompletionSource with the
 * given value. Any other Status fails it with an ApiException that carries that same Status, and
 * the value is dropped.
 */
package app.gms.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// A status completes the task with the result or with an ApiException.
@RunWith(RobolectricTestRunner.class)
public class TaskUtilsTest {

    @Test
    public void successCompletesWithTheResult() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        // Status code 0 counts as success, so the task completes with the value.
        TaskUtils.setTaskResult(new Status(0), "done", source);
        assertTrue(source.getTask().isSuccessful());
        assertEquals("done", source.getTask().getResult());
    }

    @Test
    public void failureCompletesWithTheStatusInAnApiException() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        // A positive status code is not a success, so the given value is not used.
        Status status = new Status(8);
        TaskUtils.setTaskResult(status, "dropped", source);
        assertTrue(source.getTask().isComplete());
        assertFalse(source.getTask().isSuccessful());
        // assertSame shows the exception wraps the exact Status object passed in, not a copy.
        assertSame(status, ((ApiException) source.getTask().getException()).getStatus());
    }
}
