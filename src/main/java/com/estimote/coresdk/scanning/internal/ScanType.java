package com.estimote.coresdk.scanning.internal;

/**
 * FOREGROUND while ranging or observing packets, BACKGROUND when only monitoring.
 */
public enum ScanType {
  FOREGROUND,
  BACKGROUND
}
