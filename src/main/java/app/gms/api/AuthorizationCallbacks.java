/*
 * Receives the outcome of a sign-in authorization: either a failure result, or the account
 * accessor together with the scopes that were granted.
 */
package app.gms.api;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.util.Set;

public interface AuthorizationCallbacks {
    void onAuthorizationFailed(ConnectionResult result);

    void grantScopes(IAccountAccessor accountAccessor, Set<Scope> grantedScopes);
}
