// Stand-in for Play services' GoogleSignInAccount (see the README): an account read from its
// stored JSON.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final Set<Scope> grantedScopes;

    private GoogleSignInAccount(String id, String email, String displayName, Set<Scope> grantedScopes) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.grantedScopes = grantedScopes;
    }

    /** Parses a stored account; "obfuscatedIdentifier" is required, absent other keys give null. */
    public static GoogleSignInAccount zab(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        object.getString("obfuscatedIdentifier");
        Set<Scope> scopes = new HashSet<>();
        JSONArray array = object.optJSONArray("grantedScopes");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                scopes.add(new Scope(array.getString(i)));
            }
        }
        return new GoogleSignInAccount(optString(object, "id"), optString(object, "email"),
                optString(object, "displayName"), scopes);
    }

    private static String optString(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key);
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Set<Scope> getGrantedScopes() {
        return new HashSet<>(grantedScopes);
    }
}
