/*
 * Base for a work constraint. It keeps the tracker whose values subclasses judge, and lets
 * subclasses decide which WorkSpecs the constraint applies to.
 */
package constraints;

import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.model.WorkSpec;

/**
 * A constraint on work, decided from the values its tracker reports.
 */
public abstract class ConstraintController<T> {
    final ConstraintTracker<T> tracker;

    ConstraintController(ConstraintTracker<T> tracker) {
        this.tracker = tracker;
    }

    /**
     * Subclasses decide whether this constraint concerns the given work.
     */
    abstract boolean matchesWorkSpec(WorkSpec workSpec);

    /**
     * Subclasses judge one value reported by the tracker.
     */
    abstract boolean isConstraintMet(T value);
}
