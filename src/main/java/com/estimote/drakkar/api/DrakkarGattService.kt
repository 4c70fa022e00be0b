/*
 * Looks up a characteristic by UUID within one service.
 */
package com.estimote.drakkar.api

import java.util.UUID

interface DrakkarGattService {
    fun fromCharacteristic(characteristicUUID: UUID): DrakkarGattCharacteristic
}
