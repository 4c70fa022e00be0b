/*
 * What the place screen shows: the picked beacon's tag and its colour.
 */
package com.estimote.apps.main.demos.proximityonboarding.setup

import com.estimote.coresdk.cloud.model.Color

interface PlaceBeaconView {
    fun showTag(tagName: String)
    fun showBeaconColor(color: Color)
}
