package eventlog;

import android.content.Context;

public class DebugSettings extends EventReporter {
    public static boolean debugEnabled = false;

    /**
     * The report is sent whether z is true or false.
     */
    public static void setDebugEnabled(Context context, boolean z) {
        debugEnabled = z;
        EventReporter.sendDebugEvent(context,z);
    }
}
