/*
 * Base type for analytics events: each carries a timestamp in milliseconds, and accept lets a
 * visitor handle it by its concrete type.
 */
package com.estimote.internal_plugins_api.analytics

interface AnalyticsEvent {

    fun accept(visitor: AnalyticsEventVisitor)

    val timestampMillis: Long
}
