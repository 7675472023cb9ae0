/*
 * Reads the default sign-in account saved in a private preferences file. getInstance creates one
 * process-wide instance under instanceLock, built on the application context, so a passed-in
 * Activity is not kept by the instance. getDefaultSignInAccount first reads the stored default id,
 * then reads the JSON saved under a key built from that id, then parses that JSON. Every
 * preference read goes through getString, which holds prefsLock.
 */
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

public class SignInAccountStore {
    private static final Lock instanceLock = new ReentrantLock();
    @GuardedBy("instanceLock")
    private static SignInAccountStore instance;
    private final Lock prefsLock = new ReentrantLock();
    @GuardedBy("prefsLock")
    private final SharedPreferences prefs;

    /**
     * Package-private, so other code normally goes through getInstance.
     */
    SignInAccountStore(Context context) {
        prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public static SignInAccountStore getInstance(Context context) {
        // Checked before the lock is taken, so a null context fails without acquiring
        // instanceLock.
        Preconditions.checkNotNull(context);
        instanceLock.lock();
        try {
            if (instance == null) {
                instance = new SignInAccountStore(context.getApplicationContext());
            }
            return instance;
        } finally {
            instanceLock.unlock();
        }
    }

    /**
     * Joins prefix and id with a colon. For example, "googleSignInAccount" and "42" give
     * "googleSignInAccount:42", and the builder capacity is 19 + 1 + 2 = 22. String.valueOf makes
     * a null id count as "null", 4 characters, and StringBuilder appends it as "null".
     */
    private static final String buildKey(String prefix, String id) {
        return new StringBuilder(prefix.length() + 1 + String.valueOf(id).length()).append(prefix).append(":").append(id).toString();
    }

    /**
     * Returns null when no default id is stored, the id is empty, no entry exists for that id, or
     * zab throws JSONException.
     */
    public GoogleSignInAccount getDefaultSignInAccount() {
        String accountId = getString("defaultGoogleSignInAccount");
        if (!TextUtils.isEmpty(accountId)) {
            // Reached only for a non-empty id, so the key always has text after the colon.
            String accountJson = getString(buildKey("googleSignInAccount", accountId));
            if (accountJson != null) {
                try {
                    return GoogleSignInAccount.zab(accountJson);
                } catch (JSONException e) {
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the key is missing. The lock makes reads through this object run one at a
     * time.
     */
    protected final String getString(String key) {
        this.prefsLock.lock();
        try {
            return this.prefs.getString(key, null);
        } finally {
            this.prefsLock.unlock();
        }
    }
}
