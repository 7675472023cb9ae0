/*
 * Decides whether work that asks for the NOT_ROAMING network type is affected by the current
 * network state. The base class gets the network state tracker from the shared Trackers instance
 * for this context and executor. It uses matchesWorkSpec to pick the work specs to watch and
 * isConstraintMet to test each new NetworkState.
 */
package constraints;

import android.content.Context;
import android.os.Build;

import androidx.work.NetworkType;

import androidx.work.Logger;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public class NotRoamingNetworkController extends ConstraintController<NetworkState> {
    private static final String TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr");

    public NotRoamingNetworkController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override // constraints.ConstraintController
    boolean matchesWorkSpec(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING;
    }

    /**
     * Returns false only when the network is connected and not roaming on API 24 or later. Before
     * API 24 only connectivity is checked, so a roaming connection gives false just like any other
     * connection.
     */
    @Override
    boolean isConstraintMet(NetworkState networkState) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Logger.get().warning(TAG, "Not-roaming network constraint is not supported before API 24, only checking for connected state.");
            return !networkState.isConnected();
        } else if (!networkState.isConnected() || !networkState.isNotRoaming()) {
            return true;
        } else {
            return false;
        }
    }
}
