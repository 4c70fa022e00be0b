/*
 * Inverts one wrapped predicate: eval is true exactly when the wrapped predicate's eval is false
 * for the same observation.
 */
package com.estimote.sdk.mirror.context.predicates;

/**
 * A {@link ContextPredicate} that represents logical NOT operator.
 */
public class NotPredicate implements ContextPredicate {

    private final ContextPredicate predicate;

    public NotPredicate(ContextPredicate predicate) {
        this.predicate = predicate;
    }

    @Override
    public boolean eval(DeviceObservation deviceObservation) {
        return !predicate.eval(deviceObservation);
    }

}
