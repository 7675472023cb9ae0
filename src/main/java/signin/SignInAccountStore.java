package signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.concurrent.GuardedBy;

import checks.Preconditions;

import org.json.JSONException;

/**
 * Process-wide single instance; created on the first getInstance call and never replaced.
 */
public class SignInAccountStore {
    private static final Lock instanceLock = new ReentrantLock();
    @GuardedBy("sLk")
    private static SignInAccountStore instance;
    private final Lock prefsLock = new ReentrantLock();
    @GuardedBy("mLk")
    private final SharedPreferences prefs;

    SignInAccountStore(Context context) {
        prefs = context.getSharedPreferences("com.google.android.gms.signin", 0);
    }

    /**
     * Only the first caller's context is used; later calls get the same instance whatever context
     * they pass.
     */
    public static SignInAccountStore getInstance(Context context) {
        Preconditions.checkNotNull(context);
        instanceLock.lock();
        try {
            if (instance == null) {
                // Stores the application context, so the instance does not hold on to the caller's
                // possibly shorter-lived context.
                instance = new SignInAccountStore(context.getApplicationContext());
            }
            SignInAccountStore signInAccountStore = instance;
            return signInAccountStore;
        } finally {
            instanceLock.unlock();
        }
    }

    /**
     * Joins the parts with a colon, e.g. ("a", "b") gives "a:b" with capacity 3; a null second
     * part is appended as "null".
     */
    private static final String buildKey(String str, String str2) {
        return new StringBuilder(str.length() + 1 + String.valueOf(str2).length()).append(str).append(":").append(str2).toString();
    }

    /**
     * Returns null when no default id is stored, the id is empty, no entry exists for that id, or
     * w throws JSONException.
     */
    public GoogleSignInAccount getDefaultSignInAccount() {
        String string = getString("defaultGoogleSignInAccount");
        if (!TextUtils.isEmpty(string)) {
            String buildKey = buildKey("googleSignInAccount", string);
            String string2 = getString(buildKey);
            if (string2 != null) {
                try {
                    return GoogleSignInAccount.w(string2);
                } catch (JSONException e) {
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the key is absent; reads are serialized on prefsLock.
     */
    protected final String getString(String str) {
        this.prefsLock.lock();
        try {
            String string = this.prefs.getString(str, null);
            return string;
        } finally {
            this.prefsLock.unlock();
        }
    }
}
