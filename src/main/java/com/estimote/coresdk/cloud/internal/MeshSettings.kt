/*
 * Builds the nested "pending_settings" payload for mesh advertisers. Each withAdvertiserSetting
 * call merges one key/value pair into the named advertiser's single settings map, which starts as
 * {index=1}. build wraps the whole advertiser map under the "advertisers" key.
 */
package com.estimote.coresdk.cloud.internal

class MeshSettings private constructor(advertisers: Map<String, List<Map<String, Any>>>) {

    val pending_settings: Map<String, Any> = mapOf(
            "advertisers" to advertisers
    )

    // region Builder
    class Builder {

        private val advertisers: MutableMap<String, List<Map<String, Any>>> = mutableMapOf()

        fun withAdvertiserSetting(advertiserName: String, settingName: String, settingValue: Any): Builder {
            // Example: ("a", "power", 4) then ("a", "interval", 100) gives a -> [{index=1,
            // power=4, interval=100}]; calling again with "power" overwrites it, because
            // map-plus-pair replaces an existing key.
            advertisers[advertiserName] = listOf(previousAdvertiserSettings(advertiserName) + (settingName to settingValue))
            return this
        }

        fun build(): MeshSettings {
            return MeshSettings(advertisers)
        }

        private fun previousAdvertiserSettings(advertiserName: String) : Map<String, Any> {
            return advertisers.getOrDefault(advertiserName, listOf(createBaseAdvertiserSettings()))[0]
        }

        private fun createBaseAdvertiserSettings(): Map<String, Any> {
            return mapOf("index" to 1)
        }

        private infix fun String.to(second: Any): Pair<String, Any> {
            return Pair(this, second)
        }
    }
    // endregion
}
