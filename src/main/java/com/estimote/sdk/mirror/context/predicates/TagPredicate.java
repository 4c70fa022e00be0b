/*
 * Matches observations that carry every one of its tags; the given tags are copied into its own
 * set.
 */
package com.estimote.sdk.mirror.context.predicates;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class TagPredicate implements ContextPredicate {
    private final HashSet<String> tags;

    public TagPredicate(Set<String> tags) {
        this.tags = new HashSet<String>();
        this.tags.addAll(tags);
    }

    public TagPredicate(String... tags) {
        this.tags = new HashSet<String>();
        this.tags.addAll(Arrays.asList(tags));
    }

    @Override
    public boolean eval(DeviceObservation deviceObservation) {
        // For tags {a, b}, an observation tagged {a, b, c} matches and one tagged {a} fails; an
        // empty tag set matches every observation.
        return deviceObservation.tags.containsAll(tags);
    }
}
