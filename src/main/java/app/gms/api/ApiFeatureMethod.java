package app.gms.api;

import com.google.android.gms.common.api.internal.m_2;

/**
 * A method that declares the features it relies on.
 */
public abstract class ApiFeatureMethod extends com.google.android.gms.common.api.internal.x_2 {

    /**
     * The feature id goes straight to the base class; this class keeps no state of its own.
     */
    public ApiFeatureMethod(int featureId) {
        super(featureId);
    }

    /**
     * Whether this method can run with the given client.
     */
    public abstract boolean isApplicable(m_2<?> options);

    /**
     * Features this method requires with the given client.
     */
    public abstract j3.d_2[] getRequiredFeatures(m_2<?> options);
}
