package com.estimote.internal_plugins_api.scanning

interface EstimoteConnectivity : Packet {

    /**
     * ID of device which advertised given packet.
     */
    val deviceId: String

    /**
     * Value of shake to connect flag.
     *
     * If this is true, device should be shaked before trying to connect to it.
     */
    val shakeToConnect: Boolean

    /**
     * Value of near to connect flag.
     *
     * If this is true, device should nearby the connecting device before trying to connect to it.
     */
    val nearToConnect: Boolean

    /**
     * If versions are compared as raw strings, "10" sorts before "9".
     */
    val bootloaderVersion: String

    val appVersion: String

    /**
     * This lets one connectivity packet type cover several hardware kinds from DeviceType.
     */
    val deviceType: DeviceType

    /**
     * Answers the question is the the button on the device is currently pressed.
     *
     * @return true if the button is pressed.
     */
    val isButtonPressed: Boolean
}
