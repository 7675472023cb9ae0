package eventlog;

import android.content.Context;

public class DebugSettings extends EventReporter {
    public static boolean debugEnabled = false;

    /**
     * The report is sent whether enabled is true or false.
     */
    public static void setDebugEnabled(Context context, boolean enabled) {
        debugEnabled = enabled;
        EventReporter.sendDebugEvent(context,enabled);
    }
}
