/*
 * Checks that MyApplication.onCreate sets up the app-wide state. The test first clears every
 * static that onCreate fills: instance, appIdModel, DebugSettings.debugEnabled, Paper's context
 * and PrefsUtils' store. It then calls onCreate again and verifies each piece. A Paper write
 * followed by a read shows that storage is ready. A PrefsUtils write read back through the default
 * shared preferences shows that PrefsUtils stores there.
 */
package com.cyrolia.faceswapeditor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import eventlog.DebugSettings;
import io.paperdb.Paper;
import prefs.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    // onCreate sets instance, reports the event, sets up Paper and the preference store, and a default model
    @Test
    public void onCreateSetsUpTheApp() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Robolectric has already run onCreate when it built the application; without clearing
        // these, the assertions would pass on that earlier run.
        MyApplication.instance = null;
        MyApplication.appIdModel = null;
        DebugSettings.debugEnabled = false;
        ReflectionHelpers.setStaticField(Paper.class, "mContext", null);
        ReflectionHelpers.setStaticField(PrefsUtils.class, "prefs", null);
        app.onCreate();

        assertSame(app, MyApplication.instance);
        assertTrue(DebugSettings.debugEnabled);
        assertNotNull(MyApplication.appIdModel);
        // The default model starts with no app version.
        assertNull(MyApplication.appIdModel.getAppVersion());
        Paper.book().write("key", "value");
        assertEquals("value", Paper.book().read("key"));
        PrefsUtils.putInt("rateCount", 3);
        // Reading through PreferenceManager rather than PrefsUtils proves that both refer to the
        // same store.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("rateCount", 0));
    }
}
