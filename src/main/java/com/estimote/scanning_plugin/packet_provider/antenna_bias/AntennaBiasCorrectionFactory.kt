/*
 * Looks up a fixed integer correction for a phone, first by manufacturer and then by model, and
 * returns zero for anything not listed.
 */
package com.estimote.scanning_plugin.packet_provider.antenna_bias

import java.util.Locale

class AntennaBiasCorrectionFactory {

    /**
     * Wraps the looked-up number, so callers always receive an AntennaBiasCorrection; for unknown
     * phones it holds 0.
     */
    fun getAntennaBiasForDevice(manufacturer: String, deviceModel: String): AntennaBiasCorrection {
        return AntennaBiasCorrection(getAntennaBiasForManufacturer(manufacturer, deviceModel))
    }

    private fun getAntennaBiasForManufacturer(manufacturer: String, deviceModel: String): Int {
        // Only the manufacturer is lowercased, using the default locale; models are matched
        // exactly. So Samsung with SM-G950F gives -2, while Samsung with sm-g950f gives 0.
        return when (manufacturer.lowercase(Locale.getDefault())) {
            "samsung" -> biasForSamsungDevices(deviceModel)
            "sony" -> biasForSonyDevices(deviceModel)
            "huawei" -> biasForHuaweiDevices(deviceModel)
            "motorola" -> biasForMotorolaDevices(deviceModel)
            "google" -> biasForGoogleDevices(deviceModel)
            "oneplus" -> biasForOnePlusDevices(deviceModel)
            else -> 0
        }
    }

    private fun biasForOnePlusDevices(deviceModel: String): Int {
        return when (deviceModel) {
            "A0001" -> 2
            "One" -> 2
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

    private fun biasForMotorolaDevices(deviceModel: String): Int {
        return when (deviceModel) {
            "Nexus 6" -> -6
            else -> 0
        }
    }

    /**
     * Both branches yield 0, so Huawei phones never get a nonzero correction.
     */
    private fun biasForHuaweiDevices(deviceModel: String): Int {
        return when (deviceModel) {
            "Nexus 6P" -> 0
            else -> 0
        }
    }

    private fun biasForSonyDevices(deviceModel: String): Int {
        return when (deviceModel) {
            "F8331" -> 6
            else -> 0
        }
    }

    /**
     * Both listed Samsung models share the same -2 correction; any other Samsung model gives 0.
     */
    private fun biasForSamsungDevices(deviceModel: String): Int {
        return when (deviceModel) {
            "SM-G920F" -> -2
            "SM-G950F" -> -2
            else -> 0
        }
    }
}
