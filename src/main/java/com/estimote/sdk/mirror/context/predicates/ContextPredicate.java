package com.estimote.sdk.mirror.context.predicates;

/**
 * This interface is so that sdk methods can accept input parameters that are predicates.
 * All these parameters must implement ContextPredicate interface.
 */
public interface ContextPredicate {
    /**
     * When this object is used to define a context in the sdk,
     * this method is invoked for each new device observation.
     *
     * @param deviceObservation {@link com.estimote.sdk.mirror.context.predicates.DeviceObservation}
     * @return true when the predicate is satisfied
     */
    public boolean eval(DeviceObservation deviceObservation);
}
