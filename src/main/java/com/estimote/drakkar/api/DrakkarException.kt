/*
 * Base error for the library, extending Throwable directly with a message and an optional cause
 * that defaults to null. Each nested subclass names one failure case, so callers can catch the
 * base type for all of them or a single subclass for one case.
 */
package com.estimote.drakkar.api

open class DrakkarException(message: String, cause: Throwable? = null) : Throwable(message, cause) {
    class GattNotConnectedDrakkarException(message: String, cause: Throwable? = null) : DrakkarException(message, cause)
    class GattServiceNotFoundDrakkarException(message: String, cause: Throwable? = null) : DrakkarException(message, cause)
    class GattCharacteristicNotFoundDrakkarException(message: String, cause: Throwable? = null) : DrakkarException(message, cause)
    class InitReadCharacteristicDrakkarException(message: String, cause: Throwable? = null) : DrakkarException(message, cause)
    class ReadCharacteristicFailedDrakkarException(message: String, cause: Throwable? = null) : DrakkarException(message, cause)
    class InitWriteCharacteristicDrakkarException(message: String, cause: Throwable? = null) : DrakkarException(message, cause)
    class WriteCharacteristicFailedDrakkarException(message: String, cause: Throwable? = null) : DrakkarException(message, cause)
    class InitCharacteristicNotificationDrakkarException(message: String, cause: Throwable? = null) : DrakkarException(message, cause)

    /**
     * These three cover the configuration descriptor: none found, a local write failing, or a
     * remote write failing.
     */
    class NoConfigurationDescriptorDrakkarException(message: String, cause: Throwable? = null) : DrakkarException(message, cause)
    class ConfigurationDescriptorLocalWriteFailedDrakkarException(message: String, cause: Throwable? = null) : DrakkarException(message, cause)
    class ConfigurationDescriptorRemoteWriteFailedDrakkarException(message: String, cause: Throwable? = null) : DrakkarException(message, cause)
}
