/*
 * Pairs authorization callbacks with the scopes that were requested for them. Static helpers
 * return those callbacks, or route a sign-in response to either grantScopes or
 * onAuthorizationFailed, depending on the response's ConnectionResult.
 */
package app.gms.api;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.signin.internal.zak;

import java.util.Set;

/**
 * Holds the callbacks of a sign-in connection and hands each sign-in response on to them.
 */
public final class ConnectionController {
    private final AuthorizationCallbacks callbacks;
    /**
     * The same set is passed unchanged to grantScopes on every successful response.
     */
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
    static void dispatchPendingRequest(ConnectionController controller, zak response) {
        // Only the result from zaa picks the branch. The value from zab is read and passed on only
        // when that result succeeds.
        ConnectionResult result = response.zaa();
        if (result.isSuccess()) {
            controller.callbacks.grantScopes(response.zab(), controller.scopes);
        } else {
            controller.callbacks.onAuthorizationFailed(result);
        }
    }
}
