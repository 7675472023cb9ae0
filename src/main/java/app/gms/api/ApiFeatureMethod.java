package app.gms.api;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.zabq;
import com.google.android.gms.common.api.internal.zai;

/**
 * A method that declares the features it relies on.
 */
public abstract class ApiFeatureMethod extends zai {

    /**
     * The feature id goes straight to the base class; this class keeps no state of its own.
     */
    public ApiFeatureMethod(int featureId) {
        super(featureId);
    }

    /**
     * Whether this method can run with the given client.
     */
    public abstract boolean isApplicable(zabq<?> options);

    /**
     * Features this method requires with the given client.
     */
    public abstract Feature[] getRequiredFeatures(zabq<?> options);
}
