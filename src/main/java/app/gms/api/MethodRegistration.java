package app.gms.api;

/**
 * Holds a method together with a request id and the client it belongs to.
 */
public final class MethodRegistration {

    /**
     * The fields cannot be reassigned after construction, though the objects they reference may
     * still change.
     */
    public final com.google.android.gms.common.api.internal.x_2 method;
    public final int requestId;
    public final com.google.android.gms.common.api.c_2<?> client;

    public MethodRegistration(com.google.android.gms.common.api.internal.x_2 method, int requestId, com.google.android.gms.common.api.c_2<?> client) {
        this.method = method;
        this.requestId = requestId;
        this.client = client;
    }
}
