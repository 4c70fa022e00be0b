package com.estimote.proximity_sdk.api

/**
 * The zone [ProximityZoneBuilder] builds.
 */
internal class EstimoteProximityZone(
        override val tag: String,
        override val desiredMeanTriggerDistance: Double,
        override val onEnterAction: (ProximityZoneContext) -> Unit,
        override val onContextChangeAction: (Set<ProximityZoneContext>) -> Unit,
        override val onExitAction: (ProximityZoneContext) -> Unit
) : ProximityZone
