package com.estimote.mgmtsdk.connection.api.management_sdk_mocks

import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId

/**
 * canHandle gates toBytes; the resulting bytes belong to propertyId rather than to anything
 * derived from the data.
 */
interface LegacySettingTransformer {

    /**
     * Take handled data type and converts it to bytes
     */
    fun <SETTING_TYPE> toBytes(data: SETTING_TYPE): ByteArray

    /**
     * Does transformer have implementation for data parameter
     */
    fun canHandle(data: Any?): Boolean

    /**
     * A propertyID that needs to be saved using data from input param
     */
    val propertyId: PropertyId<out Any>
}
