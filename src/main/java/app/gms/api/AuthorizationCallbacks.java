package app.gms.api;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

/**
 * Reports an authorization failure, or a sign-in response together with its granted scopes.
 */
public interface AuthorizationCallbacks {
    void onAuthorizationFailed(j3.b_2 result);

    void grantScopes(l3.i_2 signInResponse, Set<Scope> grantedScopes);
}
