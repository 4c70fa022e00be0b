/*
 * Sends one display request to the mirror, with data built by the subclass from two flags and
 * limited by a single zone predicate. The request is made with the repeat flag set. Every callback
 * method is empty, so callers get no report of data, display, failure or finish.
 */
package com.estimote.apps.main.demos.mirror.displayer;

import com.estimote.sdk.mirror.context.DisplayCallback;
import com.estimote.sdk.mirror.context.MirrorContextManager;
import com.estimote.sdk.mirror.context.Zone;
import com.estimote.sdk.mirror.context.predicates.AndPredicate;
import com.estimote.sdk.mirror.context.predicates.ContextPredicate;
import com.estimote.sdk.mirror.context.predicates.ZonePredicate;
import com.estimote.sdk.mirror.core.common.exception.MirrorException;
import com.estimote.sdk.mirror.core.connection.Dictionary;
import com.estimote.sdk.mirror.core.connection.MirrorDevice;

import org.json.JSONObject;

public abstract class DefaultDisplayer {

    private MirrorContextManager mirrorContextManager;

    public DefaultDisplayer(MirrorContextManager mirrorContextManager) {
        this.mirrorContextManager = mirrorContextManager;
    }

    public void initialize(final boolean hasInitializedCrowd, final boolean hasInitializedAirport) {
        setDisplayTriggerFor(hasInitializedCrowd, hasInitializedAirport);
    }

    private void setDisplayTriggerFor(final boolean hasInitializedCrowd, final boolean hasInitializedAirport) {
        mirrorContextManager.display(getDictionary(hasInitializedCrowd, hasInitializedAirport), getContextPredicate(), true, new DisplayCallback() {
            @Override
            public void onData(JSONObject jsonObject) {

            }

            @Override
            public void onDataDisplayed(MirrorDevice mirrorDevice) {

            }

            @Override
            public void onFailure(MirrorException e) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    private ContextPredicate getContextPredicate() {
        AndPredicate andPredicate = new AndPredicate();
        // The AND predicate holds one zone predicate over the fixed bounds given to Zone, so it
        // matches exactly what that zone predicate alone would.
        andPredicate.add(new ZonePredicate(new Zone(0.0, 20.0)));
        return andPredicate;
    }

    /**
     * The parameter names differ from initialize's, but the values arrive in the same order: crowd
     * first, airport second.
     */
    abstract Dictionary getDictionary(boolean hasInitializeCrowd, boolean hasInitializeAirport);
}
