package com.estimote.coresdk.recognition.internal.parsers;

/**
 * One link of the ParsersChain.
 */
public interface Parser {
  /**
   * @return true when the record was recognised and reported
   */
  boolean parse(UnparsedScanRecord scanRecord);
}
