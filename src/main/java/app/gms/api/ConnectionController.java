package app.gms.api;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

/**
 * Holds the callbacks of a sign-in connection and hands each sign-in response on to them.
 */
public final class ConnectionController {
    private final AuthorizationCallbacks callbacks;
    private final Set<Scope> scopes;

    public ConnectionController(AuthorizationCallbacks callbacks, Set<Scope> scopes) {
        this.callbacks = callbacks;
        this.scopes = scopes;
    }

    static AuthorizationCallbacks getCallbacks(ConnectionController controller) {
        return controller.callbacks;
    }

    /**
     * A successful response grants the requested scopes; any other reports the failure.
     */
    static void dispatchPendingRequest(ConnectionController controller, y3.l_2 response) {
        j3.b_2 result = response.a();
        if (result.c()) {
            controller.callbacks.grantScopes(response.b(), controller.scopes);
        } else {
            controller.callbacks.onAuthorizationFailed(result);
        }
    }
}
