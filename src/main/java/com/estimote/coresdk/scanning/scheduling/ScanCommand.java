package com.estimote.coresdk.scanning.scheduling;

/**
 * A scanner start or stop request held by the ScanCommandBuffer.
 */
public interface ScanCommand {
  void execute();
}
