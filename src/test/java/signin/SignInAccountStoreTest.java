/*
 * Checks that SignInAccountStore finds the default account through two preference entries.
 * "defaultGoogleSignInAccount" names an id, and "googleSignInAccount:" plus that id holds the
 * account as JSON. Any missing step in that chain, or JSON that is not an account, gives null.
 */
package signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

// The default account read back from Play services' sign-in preferences.
@RunWith(RobolectricTestRunner.class)
public class SignInAccountStoreTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The store is one per process; each test's application has its own preferences.
        ReflectionHelpers.setStaticField(SignInAccountStore.class, "instance", null);
        // Mode 0 is MODE_PRIVATE. The tests write this file directly and commit before asking the
        // store.
        prefs = app.getSharedPreferences("com.google.android.gms.signin", 0);
    }

    @Test
    public void readsTheDefaultAccount() {
        prefs.edit().putString("defaultGoogleSignInAccount", "42")
                .putString("googleSignInAccount:42", "{\"id\":\"42\",\"email\":\"a@b.c\",\"obfuscatedIdentifier\":\"x\","
                        + "\"grantedScopes\":[\"email\"]}").commit();
        // getInstance is called after the commit. The account's id, email and single granted scope
        // come from the JSON entry under id 42.
        GoogleSignInAccount account = SignInAccountStore.getInstance(app).getDefaultSignInAccount();
        assertEquals("42", account.getId());
        assertEquals("a@b.c", account.getEmail());
        assertEquals(1, account.getGrantedScopes().size());
    }

    @Test
    public void noAccountWithoutAnIdOrItsEntry() {
        SignInAccountStore store = SignInAccountStore.getInstance(app);
        // With empty preferences there is no default id at all.
        assertNull(store.getDefaultSignInAccount());
        prefs.edit().putString("defaultGoogleSignInAccount", "").putString("googleSignInAccount:", "{\"obfuscatedIdentifier\":\"x\"}").commit();
        assertNull(store.getDefaultSignInAccount());
        // The default id 7 has no entry, and the entry for 42 is not used in its place.
        prefs.edit().putString("defaultGoogleSignInAccount", "7").putString("googleSignInAccount:42", "{\"obfuscatedIdentifier\":\"x\"}").commit();
        assertNull(store.getDefaultSignInAccount());
        // A stored entry that is not an account's JSON.
        prefs.edit().putString("googleSignInAccount:7", "{}").commit();
        assertNull(store.getDefaultSignInAccount());
    }
}
