package com.estimote.analytics_plugin.dagger

import javax.inject.Scope

/**
 * A binding with this scope is created once per ProximityAnalyticsReporterComponent.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ProximityAnalyticsReporterScope
