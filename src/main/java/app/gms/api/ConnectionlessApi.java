/*
 * Connectionless client built around one GoogleApi instance, which it stores. It passes its parent
 * constructor a fixed message stating that connection methods are unsupported and must not be
 * called by connectionless APIs.
 */
package app.gms.api;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;

import org.checkerframework.checker.initialization.qual.NotOnlyInitialized;

/**
 * Connectionless client that only holds the API instance it was created for.
 */
public final class ConnectionlessApi<O extends Api.ApiOptions> extends ConnectionlessUnsupportedException {

    @NotOnlyInitialized
    private final GoogleApi<O> apiClient;

    public ConnectionlessApi(GoogleApi<O> apiClient) {
        super("Method is not supported by connectionless client. APIs supporting connectionless client must not call this method.");
        this.apiClient = apiClient;
    }
}
