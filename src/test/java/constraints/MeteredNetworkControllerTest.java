/*
 * Checks MeteredNetworkController. matchesWorkSpec accepts only work whose required network type
 * is METERED. isConstraintMet maps a NetworkState to a boolean that also depends on the SDK level.
 * Each test builds its controller after the shared Trackers singleton is cleared, and the executor
 * runs every task at once on the calling thread.
 */
package constraints;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

// The metered-network constraint on WorkManager's network state.
@RunWith(RobolectricTestRunner.class)
public class MeteredNetworkControllerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final WorkManagerTaskExecutor executor = new WorkManagerTaskExecutor(Runnable::run);
    private MeteredNetworkController controller;

    @Before
    public void setUp() {
        // Clearing the singleton makes the next getInstance build trackers on this test's
        // application instead of reusing ones made for an earlier test.
        Trackers.setInstance(null);
        controller = new MeteredNetworkController(app, executor);
    }

    /**
     * The id and worker name play no part in the checks. The helper is static so
     * NotRoamingNetworkControllerTest can import it.
     */
    static WorkSpec needing(NetworkType type) {
        WorkSpec spec = new WorkSpec("id", "Worker");
        spec.constraints = new Constraints.Builder().setRequiredNetworkType(type).build();
        return spec;
    }

    @Test
    public void matchesWorkNeedingAMeteredNetwork() {
        // The controller holds the very network state tracker of the shared Trackers, not one of
        // its own.
        assertSame(Trackers.getInstance(app, executor).getNetworkStateTracker(), controller.tracker);
        assertTrue(controller.matchesWorkSpec(needing(NetworkType.METERED)));
        assertFalse(controller.matchesWorkSpec(needing(NetworkType.CONNECTED)));
        assertFalse(controller.matchesWorkSpec(needing(NetworkType.NOT_ROAMING)));
        assertFalse(controller.matchesWorkSpec(needing(NetworkType.NOT_REQUIRED)));
    }

    // NetworkState(connected, validated, metered, notRoaming): false only when connected and metered.
    @Test
    public void answersForConnectionAndMetering() {
        assertFalse(controller.isConstraintMet(new NetworkState(true, true, true, true)));
        assertTrue(controller.isConstraintMet(new NetworkState(true, true, false, true)));
        assertTrue(controller.isConstraintMet(new NetworkState(false, false, true, true)));
    }

    // Below API 26 only the connection counts.
    @Test
    public void belowApi26OnlyTheConnectionCounts() {
        int sdk = Build.VERSION.SDK_INT;
        // The real level is saved first and restored in finally, so the level set here never
        // outlives this test, even when an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            assertFalse(controller.isConstraintMet(new NetworkState(true, true, true, true)));
            // A connected, unmetered network gave true at the real level but gives false at 25, so
            // metering is no longer looked at.
            assertFalse(controller.isConstraintMet(new NetworkState(true, true, false, true)));
            assertTrue(controller.isConstraintMet(new NetworkState(false, false, true, true)));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
