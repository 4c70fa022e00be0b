package com.estimote.proximity_sdk.api

import android.support.annotation.Keep

/**
 * The app's id and token in the cloud; the zones' beacons and attachments are read with them.
 */
@Keep
data class EstimoteCloudCredentials(val appId: String, val appToken: String)
