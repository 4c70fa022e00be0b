/*
 * Maps the one text command START_UWB_RANGING to a fixed single-byte value for the start-UWB
 * property, for use by SimpleLegacySettingsManager.saveCommand.
 */
package com.estimote.mgmtsdk.connection.api.management_sdk_mocks

import com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId

class StartUwbCommandTransformer : LegacySettingTransformer {

    override val propertyId: PropertyId<out Any> = DevicePropertyIds.REG_ID_START_UWB_COMMAND

    override fun <SETTING_TYPE> toBytes(data: SETTING_TYPE): ByteArray {
        // The input is ignored and the output is always the single byte 0x01.
        return byteArrayOf(0x01)
    }

    override fun canHandle(data: Any?): Boolean {
        // Only this exact, case-sensitive string matches, and any non-String input is rejected.
        return data is String && data == "START_UWB_RANGING"
    }

}
