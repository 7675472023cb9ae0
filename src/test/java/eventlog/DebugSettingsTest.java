/*
 * Checks DebugSettings.setDebugEnabled through its static debugEnabled field and by counting the
 * runnables AsyncTask hands to the overridden executor.
 */
package eventlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// setDebugEnabled sets the flag and posts the event only while the stored "isdebug" is true.
// The posting tasks are held here, never run: the collector's address is not one tests may call.
@RunWith(RobolectricTestRunner.class)
public class DebugSettingsTest {

    @Test
    public void setsTheFlagAndPostsWhileIsDebug() {
        Context app = RuntimeEnvironment.getApplication();
        List<Runnable> posts = new ArrayList<>();
        // From here every AsyncTask execution is only added to posts, so the list's size counts
        // the tasks the calls started.
        ShadowPausedAsyncTask.overrideExecutor(posts::add);

        DebugSettings.setDebugEnabled(app, false);
        assertFalse(DebugSettings.debugEnabled);
        DebugSettings.setDebugEnabled(app, true);
        assertTrue(DebugSettings.debugEnabled);
        // Each call posted once while the test had stored nothing under "isdebug".
        assertEquals(2, posts.size());

        // commit writes at once, so the next call already reads false. The count then stays at 2
        // even though the flag is still set.
        app.getSharedPreferences("IsDebug", Context.MODE_PRIVATE).edit().putBoolean("isdebug", false).commit();
        DebugSettings.setDebugEnabled(app, true);
        assertTrue(DebugSettings.debugEnabled);
        assertEquals(2, posts.size());
    }
}
