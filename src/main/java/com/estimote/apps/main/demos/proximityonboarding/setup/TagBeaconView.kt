/*
 * Callbacks a tagging screen exposes for beacon color, attachment outcome and showing tags.
 */
package com.estimote.apps.main.demos.proximityonboarding.setup

import com.estimote.coresdk.cloud.model.Color

interface TagBeaconView {

    fun showBeaconColor(color: Color)

    fun onAttachmentCreated()

    fun onCreateAttachmentFailed()

    fun showTags()

}
