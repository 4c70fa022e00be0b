package com.estimote.coresdk.recognition.internal.module;

public class RecognitionModuleFactory {

  /**
   * Each call builds a new module with its own parsers, RSSI caches and resolvers.
   */
  public RecognitionModule create() {
    return new RecognitionModuleImpl();
  }
}
