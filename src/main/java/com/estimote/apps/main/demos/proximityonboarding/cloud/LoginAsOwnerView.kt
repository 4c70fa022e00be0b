/*
 * Defines the single callback that shows a device owner's name.
 */
package com.estimote.apps.main.demos.proximityonboarding.cloud

interface LoginAsOwnerView {

    fun showDeviceOwner(owner: String)

}
