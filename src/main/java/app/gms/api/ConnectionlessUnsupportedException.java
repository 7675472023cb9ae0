package app.gms.api;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Base for clients that do not support connection-related methods. The given reason is ignored;
 * a fixed message is kept instead.
 */
public class ConnectionlessUnsupportedException extends GoogleApiClient {
    /**
     * Every instance holds the same fixed text, whatever reason the constructor receives.
     */
    private final String message;

    public ConnectionlessUnsupportedException(String reason) {
        message = "Method is not supported by connectionless client. APIs supporting connectionless client must not call this method.";
    }
}
