package com.estimote.analytics_plugin.proximity

/**
 * Interface for generator of the heartbeats of proximity analytics.
 */
internal interface ProximityAnalyticsHeartbeatGenerator {

    /**
     * Action which starts sending and generating heartbeats of analytics
     * event using the provided [onHeartbeatAction] for the entered identifier.
     *
     * The callee gives away the control to [ProximityAnalyticsHeartbeatGenerator]
     * and the client has no access to heartbeat events.
     */
    fun enteredIdentifier(identifierData: IdentifierData, onHeartbeatAction: (IdentifierData) -> Unit)

    /**
     * Action which stops generating heartbeat constant updates
     * for the exited identifier.
     */
    fun exitedIdentifier(identifierData: IdentifierData)

    /**
     * Data structure which is passed to the action responsible for
     * emitting heartbeats.
     */
    data class IdentifierData(val identifier : String, val expectedDistance : Double)

}
