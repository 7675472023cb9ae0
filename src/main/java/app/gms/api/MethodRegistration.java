package app.gms.api;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.zai;

/**
 * Holds a method together with a request id and the client it belongs to.
 */
public final class MethodRegistration {

    /**
     * The fields cannot be reassigned after construction, though the objects they reference may
     * still change.
     */
    public final zai method;
    public final int requestId;
    public final GoogleApi<?> client;

    public MethodRegistration(zai method, int requestId, GoogleApi<?> client) {
        this.method = method;
        this.requestId = requestId;
        this.client = client;
    }
}
