package com.estimote.proximity_sdk.internals.proximity

import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsReporter
import com.estimote.proximity_sdk.api.ProximityZone
import com.estimote.proximity_sdk.api.ProximityZoneContext
import com.estimote.proximity_sdk.internals.monitoring.EstimoteMonitor
import com.estimote.proximity_sdk.internals.proximity.repository.ProximityRepository
import com.estimote.proximity_sdk.internals.proximity.state.ZoneStateChangeDetector
import io.reactivex.Observable

/**
 * Observes zones: reads the beacons of each zone's tag (with their attachments) from the
 * repository, then monitors them. Tasks added with [alongWith] run as long as the observation.
 */
internal class ProximityObservationUseCase(private val monitor: EstimoteMonitor,
                                           private val repository: ProximityRepository,
                                           private val proximityAnalyticsReporter: ProximityAnalyticsReporter,
                                           private val tasks: List<Observable<Unit>> = emptyList()) {

  fun alongWith(task: Observable<Unit>) =
    ProximityObservationUseCase(monitor, repository, proximityAnalyticsReporter, tasks + task)

  /**
   * Fails when a tag's beacons can be read neither from the cloud nor from the cache, or when the
   * scan fails; emits nothing otherwise.
   */
  fun run(proximityZones: List<ProximityZone>): Observable<Unit> =
    Observable.fromIterable(proximityZones.map { it.tag }.distinct())
      .concatMapSingle { tag -> repository.get(tag).map { tag to it } }
      .toMap({ it.first }, { it.second })
      .flatMapObservable { contexts -> monitor(proximityZones, contexts) }
      .mergeWith(Observable.merge(tasks))

  private fun monitor(proximityZones: List<ProximityZone>, contexts: Map<String, List<ProximityZoneContext>>) =
    Observable.create<Unit> { emitter ->
      // A scan error reaches every zone; the first one ends the observation.
      val monitoringZones = proximityZones.map {
        MonitoringZoneProximityDecorator(it, contexts.getValue(it.tag), ZoneStateChangeDetector(),
          { error -> emitter.tryOnError(error) }, proximityAnalyticsReporter)
      }
      monitoringZones.flatMap { it.identifiers }.distinct()
        .forEach { proximityAnalyticsReporter.reportStartMonitoringForIdentifier(it) }
      emitter.setDisposable(monitor.monitor(monitoringZones).subscribe())
    }
}
