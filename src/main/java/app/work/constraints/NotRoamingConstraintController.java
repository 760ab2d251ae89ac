package app.work.constraints;

import android.content.Context;
import android.os.Build;

import androidx.work.Logger;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import androidx.work.NetworkType;

/**
 * Marks work that requires a NOT_ROAMING network as constrained unless the device is connected and
 * not roaming, using the network state tracker that Trackers supplies for this context and
 * executor.
 */
public class NotRoamingConstraintController extends ConstraintController<NetworkState> {
    private static final String TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr");
    public NotRoamingConstraintController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean matchesRequest(WorkSpec spec) {
        return spec.constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING;
    }

    @Override
    boolean isConstrained(NetworkState state) {
        // Before API 24 roaming can't be checked, so only the connection counts and a warning is
        // logged on every check; from API 24 a roaming connection also returns true.
        if (Build.VERSION.SDK_INT < 24) {
            Logger.get().warning(TAG, "Not-roaming network constraint is not supported before API 24, only checking for connected state.");
            return !state.isConnected();
        } else {
            return !state.isConnected() || !state.isNotRoaming();
        }
    }
}
