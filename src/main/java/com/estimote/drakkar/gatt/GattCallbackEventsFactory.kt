/*
 * Produces a new GattEvents instance on each call to create.
 */
package com.estimote.drakkar.gatt

internal class GattCallbackEventsFactory {
    fun create() = GattEvents()
}
