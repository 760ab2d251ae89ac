/*
 * Tracks, for one kind of constraint, which work specs require it and the latest state its tracker
 * reported. replace rebuilds the set of spec ids and attaches to or detaches from the tracker.
 * onConstraintChanged stores each reported state, and isWorkSpecConstrained combines the two.
 * Subclasses supply matchesRequest and isConstrained.
 */
package app.work.constraints;

import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.model.WorkSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * One kind of work constraint, following the state of its tracker. isConstrained(state) is true
 * while the constraint is NOT met.
 */
public abstract class ConstraintController<T> implements ConstraintListener<T> {
    final ConstraintTracker<T> tracker;
    private final List<String> matchingWorkSpecIds = new ArrayList<>();
    private T currentValue;

    ConstraintController(ConstraintTracker<T> tracker) {
        this.tracker = tracker;
    }

    abstract boolean matchesRequest(WorkSpec spec);

    abstract boolean isConstrained(T state);

    /** Keeps the ids of the specs that need this constraint and follows the tracker while there are any. */
    public void replace(Iterable<WorkSpec> workSpecs) {
        matchingWorkSpecIds.clear();
        for (WorkSpec spec : workSpecs) {
            if (matchesRequest(spec)) matchingWorkSpecIds.add(spec.id);
        }
        // The listener stays registered only while some spec needs the constraint, so an empty set
        // stops tracker updates.
        if (matchingWorkSpecIds.isEmpty()) tracker.removeListener(this);
        else tracker.addListener(this);
    }

    /** True while the spec needs this constraint and the tracker's latest state does not meet it. */
    public boolean isWorkSpecConstrained(String workSpecId) {
        // Until the tracker has reported a state, currentValue is null and every spec counts as
        // unconstrained.
        return currentValue != null && isConstrained(currentValue) && matchingWorkSpecIds.contains(workSpecId);
    }

    @Override
    public void onConstraintChanged(T newValue) {
        currentValue = newValue;
    }
}
