/*
 * Enumerates three plain constants, NONE, DEVICE and CLOUD, with no fields or methods.
 */
package com.estimote.apps.main.details;

public enum DetailSource {
    NONE,
    DEVICE,
    CLOUD
}
