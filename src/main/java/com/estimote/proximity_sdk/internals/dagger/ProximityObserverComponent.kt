/*
 * Declares the singleton-scoped graph built from the six modules; its only entry point fills a
 * ProximityObserverInjector.
 */
package com.estimote.proximity_sdk.internals.dagger

import com.estimote.proximity_sdk.internals.proximity.ProximityObserverInjector
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [SecureMonitorModule::class, CloudModule::class, RepositoryModule::class, AnalyticsModule::class,
    ProximityObserverModule::class, TelemetryModule::class])
internal interface ProximityObserverComponent {
    fun inject(injector: ProximityObserverInjector)
}
