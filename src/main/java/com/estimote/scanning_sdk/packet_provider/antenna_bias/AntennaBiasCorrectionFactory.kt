/*
 * Looks up a fixed integer antenna bias correction for a phone from its manufacturer and model
 * names and wraps it in AntennaBiasCorrection. The manufacturer picks a per-vendor table, and the
 * model is matched inside that table. Any unmatched manufacturer or model falls back to 0.
 */
package com.estimote.scanning_sdk.packet_provider.antenna_bias

class AntennaBiasCorrectionFactory {

    fun getAntennaBiasForDevice(manufacturer: String, deviceModel: String) =
        AntennaBiasCorrection(getAntennaBiasForManufacturer(manufacturer, deviceModel))

    /**
     * The manufacturer is lowercased before matching, so "Samsung" and "SAMSUNG" both reach the
     * samsung branch. Model strings are compared exactly, case included. For example, ("Google",
     * "Pixel") gives 5, while ("Google", "pixel") gives 0.
     */
    private fun getAntennaBiasForManufacturer(manufacturer: String, deviceModel: String): Int = when (manufacturer.lowercase()) {
        "samsung" -> biasForSamsungDevices(deviceModel)
        "huawei" -> biasForHuaweiDevices(deviceModel)
        "google" -> biasForGoogleDevices(deviceModel)
        "sony" -> biasForSonyDevices(deviceModel)
        "motorola" -> biasForMotorolaDevices(deviceModel)
        "oneplus" -> biasForOnePlusDevices(deviceModel)
        else -> 0
    }

    private fun biasForMotorolaDevices(deviceModel: String): Int {
        return when (deviceModel) {
            "Nexus 6" -> -6
            else -> 0
        }
    }

    private fun biasForSonyDevices(deviceModel: String): Int {
        return when (deviceModel) {
            "F8331" -> 6
            else -> 0
        }
    }

    private fun biasForHuaweiDevices(deviceModel: String): Int {
        // Nexus 6P is listed but maps to 0, the same as the default.
        return when (deviceModel) {
            "Nexus 6P" -> 0
            else -> 0
        }
    }

    private fun biasForGoogleDevices(deviceModel: String): Int {
        return when (deviceModel) {
            "Pixel" -> 5
            "Pixel XL" -> 2
            else -> 0
        }
    }

    private fun biasForSamsungDevices(deviceModel: String): Int {
        return when (deviceModel) {
            "SM-G950F" -> -2
            "SM-G920F" -> -2
            else -> 0
        }
    }

    private fun biasForOnePlusDevices(deviceModel: String): Int {
        return when (deviceModel) {
            "One" -> 2
            "A0001" -> 2
            else -> 0
        }
    }
}
