/*
 * Checks NotRoamingNetworkController in the same two steps as the metered test, building its
 * WorkSpecs with that test's needing helper. matchesWorkSpec accepts only a NOT_ROAMING
 * requirement, and isConstraintMet reads the connected and notRoaming fields of a NetworkState,
 * with an SDK-level switch.
 */
package constraints;

import static constraints.MeteredNetworkControllerTest.needing;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import androidx.work.NetworkType;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

// The not-roaming constraint on WorkManager's network state.
@RunWith(RobolectricTestRunner.class)
public class NotRoamingNetworkControllerTest {
    private final WorkManagerTaskExecutor executor = new WorkManagerTaskExecutor(Runnable::run);
    private NotRoamingNetworkController controller;

    @Before
    public void setUp() {
        // Each test gets a fresh Trackers singleton, built on this test's application by the next
        // getInstance.
        Trackers.setInstance(null);
        controller = new NotRoamingNetworkController(RuntimeEnvironment.getApplication(), executor);
    }

    @Test
    public void matchesWorkNeedingANetworkNotRoaming() {
        // The controller shares the singleton's network state tracker.
        assertSame(Trackers.getInstance(RuntimeEnvironment.getApplication(), executor).getNetworkStateTracker(), controller.tracker);
        assertTrue(controller.matchesWorkSpec(needing(NetworkType.NOT_ROAMING)));
        assertFalse(controller.matchesWorkSpec(needing(NetworkType.METERED)));
        assertFalse(controller.matchesWorkSpec(needing(NetworkType.UNMETERED)));
    }

    // NetworkState(connected, validated, metered, notRoaming): false only when connected and not roaming.
    @Test
    public void answersForConnectionAndRoaming() {
        assertFalse(controller.isConstraintMet(new NetworkState(true, true, false, true)));
        assertTrue(controller.isConstraintMet(new NetworkState(true, true, false, false)));
        // A disconnected state gives true even with notRoaming set.
        assertTrue(controller.isConstraintMet(new NetworkState(false, false, false, true)));
    }

    // Below API 24 only the connection counts.
    @Test
    public void belowApi24OnlyTheConnectionCounts() {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            // This connected, roaming state gave true at the real SDK level, but at 23 it gives
            // false.
            assertFalse(controller.isConstraintMet(new NetworkState(true, true, false, false)));
            assertTrue(controller.isConstraintMet(new NetworkState(false, false, false, true)));
        } finally {
            // The level is restored in finally so the lowered value does not leak into later tests
            // when an assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
