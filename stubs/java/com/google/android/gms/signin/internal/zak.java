// Stand-in for Play services' sign-in response, zak (see the README): a connection result and an
// account accessor.
package com.google.android.gms.signin.internal;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.IAccountAccessor;

public class zak {
    private final ConnectionResult connectionResult;
    private final IAccountAccessor accountAccessor;

    public zak(ConnectionResult connectionResult, IAccountAccessor accountAccessor) {
        this.connectionResult = connectionResult;
        this.accountAccessor = accountAccessor;
    }

    public ConnectionResult zaa() {
        return connectionResult;
    }

    public IAccountAccessor zab() {
        return accountAccessor;
    }
}
