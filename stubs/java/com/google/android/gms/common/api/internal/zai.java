// Stand-in for Play services' base class of API methods, zai (see the README): keeps a feature
// id.
package com.google.android.gms.common.api.internal;

public abstract class zai {
    private final int featureId;

    public zai(int featureId) {
        this.featureId = featureId;
    }
}
