/*
 * Lets a settings object hand itself to a visitor and return its result.
 */
package com.estimote.scanning_plugin.settings

interface VisitableScanSettings {

    fun <T> accept(scanSettingsVisitor: ScanSettingsVisitor<out T>): T
}
