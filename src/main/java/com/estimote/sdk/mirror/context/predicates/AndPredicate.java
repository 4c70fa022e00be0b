package com.estimote.sdk.mirror.context.predicates;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A {@link ContextPredicate} that represents logical AND operator.
 * Its eval method invokes eval on each of its added predicates.
 * If all of them return true eval returns true. If any of them return
 * false then it short-circuits and returns false.
 */
public class AndPredicate implements ContextPredicate {

    private final List<ContextPredicate> predicateList = new ArrayList<>();

    public AndPredicate(ContextPredicate... predicates) {
        predicateList.addAll(Arrays.asList(predicates));
    }

    public void add(ContextPredicate predicate) {
        predicateList.add(predicate);
    }

    @Override
    public boolean eval(DeviceObservation deviceObservation) {
        // Predicates run in the order they were added. Evaluation stops at the first false.
        for (ContextPredicate predicate : predicateList) {
            if (!predicate.eval(deviceObservation)) {
                return false;
            }
        }
        return true;
    }

}
