package app.gms.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import z3.g_2;

// J22: a status completes the task with the result or with an ApiException.
@RunWith(RobolectricTestRunner.class)
public class TaskUtilsTest {

    @Test
    public void successCompletesWithTheResult() {
        g_2<String> source = new g_2<>();
        TaskUtils.setTaskResult(new Status(0), "done", source);
        assertTrue(source.a().isSuccessful());
        assertEquals("done", source.a().getResult());
    }

    @Test
    public void failureCompletesWithTheStatusInAnApiException() {
        g_2<String> source = new g_2<>();
        Status status = new Status(8);
        TaskUtils.setTaskResult(status, "dropped", source);
        assertTrue(source.a().isComplete());
        assertFalse(source.a().isSuccessful());
        assertSame(status, ((ApiException) source.a().getException()).getStatus());
    }
}
