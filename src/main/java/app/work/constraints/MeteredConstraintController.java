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
 * Marks work that requires a METERED network as constrained unless the device is connected to a
 * metered network, using the network state tracker that Trackers supplies for this context and
 * executor.
 */
public class MeteredConstraintController extends ConstraintController<NetworkState> {
    private static final String TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr");
    public MeteredConstraintController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean matchesRequest(WorkSpec spec) {
        return spec.constraints.getRequiredNetworkType() == NetworkType.METERED;
    }

    @Override
    boolean isConstrained(NetworkState state) {
        // Before API 26 metering can't be checked, so only the connection counts and a warning is
        // logged on every check; from API 26 an unmetered connection also returns true.
        if (Build.VERSION.SDK_INT < 26) {
            Logger.get().warning(TAG, "Metered network constraint is not supported before API 26, only checking for connected state.");
            return !state.isConnected();
        } else {
            return !state.isConnected() || !state.isMetered();
        }
    }
}
