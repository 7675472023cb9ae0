// Stand-in for Play services' base class of API methods (not available here): keeps a feature id.
package com.google.android.gms.common.api.internal;

public abstract class x_2 {
    private final int featureId;

    public x_2(int featureId) {
        this.featureId = featureId;
    }
}
