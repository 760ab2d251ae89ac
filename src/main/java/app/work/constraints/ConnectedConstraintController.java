package app.work.constraints;

import android.content.Context;
import android.os.Build;

import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import androidx.work.NetworkType;

/**
 * Marks work that requires a CONNECTED network as constrained while the network state from the
 * Trackers tracker is unsuitable: isConstrained() returns true when the device is disconnected
 * and, from API 26, also when the connection is not validated.
 */
public class ConnectedConstraintController extends ConstraintController<NetworkState> {
    public ConnectedConstraintController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean matchesRequest(WorkSpec spec) {
        return spec.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
    }

    @Override
    boolean isConstrained(NetworkState state) {
        // Before API 26 validation is not checked, so any connection passes.
        if (Build.VERSION.SDK_INT >= 26) {
            return !state.isConnected() || !state.isValidated();
        } else {
            return !state.isConnected();
        }
    }
}
