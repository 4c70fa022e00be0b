package com.estimote.proximity_sdk.api

import java.math.BigDecimal

/**
 * Builds a ProximityZone that you can pass to ProximityObserver.
 */
class ProximityZoneBuilder {

    /**
     * @param tag Name of your ProximityZone. It will be passed to your [ProximityZoneContext]
     */
    fun forTag(tag: String): RangeBuilder {
        return RangeBuilder(tag)
    }

    class RangeBuilder(private val tag: String) {

        /**
         * Both presets are in meters and skip the rounding that custom ranges go through.
         */
        private val NEAR_DESIRED_MEAN_TRIGGER_DISTANCE = 1.0
        private val FAR_DESIRED_MEAN_TRIGGER_DISTANCE = 5.0

        /**
         * Automatically sets range to match object closer than 1 meter to the beacon.
         */
        fun inNearRange(): CallbackBuilder {
            return CallbackBuilder(tag, NEAR_DESIRED_MEAN_TRIGGER_DISTANCE)
        }

        /**
         * Automatically sets range to match object further than 5 meter to the beacon.
         */
        fun inFarRange(): CallbackBuilder {
            return CallbackBuilder(tag, FAR_DESIRED_MEAN_TRIGGER_DISTANCE)
        }

        /**
         * Allows you to set a custom range. Bear in mind, that this is an approximate value.
         * The value is rounded down to one decimal place.
         *
         * @param desiredMeanTriggerDistance Desired distance [m] (e.g. 2.5 = 2.5 meters) to your
         * object. Has to be a positive value.
         * @throws IllegalArgumentException if `desiredMeanTriggerDistance` is negative.
         */
        fun inCustomRange(desiredMeanTriggerDistance: Double): CallbackBuilder {
            // Zero passes this check. NaN fails it because any comparison with NaN is false.
            // Positive infinity passes here, but BigDecimal.valueOf below then throws
            // NumberFormatException.
            require(desiredMeanTriggerDistance>=0) {"Desired mean trigger distance must be a positive value"}
            // The double is converted through its shortest decimal form and floored to one decimal,
            // so 2.57 becomes 2.5 and 4.0 stays 4.0.
            return CallbackBuilder(tag, BigDecimal.valueOf(desiredMeanTriggerDistance).setScale(1, BigDecimal.ROUND_FLOOR).toDouble())
        }
    }

    class CallbackBuilder(private val tag: String, private val desiredMeanTriggerDistance: Double) {

        /**
         * Unset callbacks default to no-ops, so build() works with any subset of onEnter,
         * onContextChange and onExit.
         */
        private var onEnterAction: (ProximityZoneContext) -> Unit = {}
        private var onChangeAction: (Set<ProximityZoneContext>) -> Unit = {}
        private var onExitAction: (ProximityZoneContext) -> Unit = {}

        /**
         * Sets callback, which will trigger, when beacon becomes the closest beacon with given tag.
         */
        fun onEnter(onEnter: (ProximityZoneContext) -> Unit): CallbackBuilder {
            onEnterAction = onEnter
            return this
        }

        /**
         * Sets callback, which will trigger on any change to the beacon with given tag.
         */
        fun onContextChange(onChange: (Set<ProximityZoneContext>) -> Unit): CallbackBuilder {
            onChangeAction = onChange
            return this
        }

        /**
         * Sets callback, which will trigger when beacon with given tag is not the closest beacon anymore.
         */
        fun onExit(onExit: (ProximityZoneContext) -> Unit): CallbackBuilder {
            onExitAction = onExit
            return this
        }

        /**
         * Creates a ProximityZone that you could pass to ProximityObserver.
         */
        fun build(): ProximityZone {
            return EstimoteProximityZone(
                    tag,
                    desiredMeanTriggerDistance,
                    onEnterAction,
                    onChangeAction,
                    onExitAction
            )
        }
    }
}
