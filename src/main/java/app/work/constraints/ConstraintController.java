package app.work.constraints;

import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.model.WorkSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * One kind of work constraint: keeps the ids of the work specs that matchesRequest accepts,
 * follows the tracker's state while there are any, and tells whether a spec is held back.
 * isSatisfiedBy(state) is true while the constraint is NOT met.
 */
public abstract class ConstraintController<T> implements ConstraintListener<T> {
    private final ConstraintTracker<T> tracker;
    private final List<String> matchingIds = new ArrayList<>();
    private T currentState;

    ConstraintController(ConstraintTracker<T> tracker) {
        this.tracker = tracker;
    }

    abstract boolean matchesRequest(WorkSpec spec);

    abstract boolean isSatisfiedBy(T state);

    public void replace(Iterable<WorkSpec> specs) {
        matchingIds.clear();
        for (WorkSpec spec : specs) {
            if (matchesRequest(spec)) matchingIds.add(spec.id);
        }
        if (matchingIds.isEmpty()) {
            tracker.removeListener(this);
        } else {
            tracker.addListener(this);
        }
    }

    public boolean isWorkSpecConstrained(String id) {
        return currentState != null && isSatisfiedBy(currentState) && matchingIds.contains(id);
    }

    @Override
    public void onConstraintChanged(T state) {
        currentState = state;
    }
}
