package com.estimote.mgmtsdk.feature.settings.api;

/**
 * Whether the device's accelerometer reports it moving.
 */
public enum MotionState {
    MOVING,
    NOT_MOVING
}
