package app.work.constraints;

import android.content.Context;

import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import androidx.work.NetworkType;

/**
 * Marks work that requires an UNMETERED network as constrained on a metered or missing connection,
 * with no split by API level.
 */
public class UnmeteredConstraintController extends ConstraintController<NetworkState> {
    public UnmeteredConstraintController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean matchesRequest(WorkSpec spec) {
        return spec.constraints.getRequiredNetworkType() == NetworkType.UNMETERED;
    }

    @Override
    boolean isConstrained(NetworkState state) {
        // Example: connected and metered returns true; connected and unmetered returns false.
        return !state.isConnected() || state.isMetered();
    }
}
