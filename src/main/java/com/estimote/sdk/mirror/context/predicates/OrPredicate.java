package com.estimote.sdk.mirror.context.predicates;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A {@link ContextPredicate} that represents logical OR operator.
 * Its eval method invokes eval on each of its added predicates.
 * If any of them return true eval returns true. If all of its added
 * predicates are exhausted then eval returns false.
 */
public class OrPredicate implements ContextPredicate {

    private final List<ContextPredicate> predicateList = new ArrayList<>();

    public OrPredicate(ContextPredicate... predicates) {
        predicateList.addAll(Arrays.asList(predicates));
    }

    public void add(ContextPredicate predicate) {
        predicateList.add(predicate);
    }

    @Override
    public boolean eval(DeviceObservation deviceObservation) {
        // Evaluation stops at the first predicate that returns true.
        for (ContextPredicate predicate : predicateList) {
            if (predicate.eval(deviceObservation)) {
                return true;
            }
        }
        return false;
    }

}
