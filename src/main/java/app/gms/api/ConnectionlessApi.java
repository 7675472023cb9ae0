package app.gms.api;

import org.checkerframework.checker.initialization.qual.NotOnlyInitialized;

/**
 * Connectionless client that only holds the API instance it was created for.
 */
public final class ConnectionlessApi<O extends com.google.android.gms.common.api.a_2.d_2> extends ConnectionlessUnsupportedException {

    @NotOnlyInitialized
    private final com.google.android.gms.common.api.c_2<O> apiClient;

    public ConnectionlessApi(com.google.android.gms.common.api.c_2<O> apiClient) {
        // The base constructor ignores this text and stores its own identical message instead.
        super("Method is not supported by connectionless client. APIs supporting connectionless client must not call this method.");
        this.apiClient = apiClient;
    }
}
