package app.work.constraints;

import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.model.WorkSpec;

/**
 * One kind of work constraint, following the state of its tracker. isSatisfiedBy(state) is true
 * while the constraint is NOT met.
 */
public abstract class ConstraintController<T> {
    final ConstraintTracker<T> tracker;

    ConstraintController(ConstraintTracker<T> tracker) {
        this.tracker = tracker;
    }

    abstract boolean matchesRequest(WorkSpec spec);

    abstract boolean isSatisfiedBy(T state);
}
