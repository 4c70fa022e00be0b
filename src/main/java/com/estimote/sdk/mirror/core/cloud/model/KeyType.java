/*
 * Key kinds, each paired with a numeric code and a text label, plus two lookups that map incoming
 * values back to constants.
 */
package com.estimote.sdk.mirror.core.cloud.model;

import com.estimote.coresdk.common.internal.utils.Preconditions;

public enum KeyType {
  DEVICE(1, "device"),
  APPLICATION(2, "organization"),
  SESSION(3, "session"),
  UNKNOWN(-1, "unknown");

  private final int value;
  private final String text;

  KeyType(int value, String text) {
    this.value = value;
    this.text = text;
  }

  public int getValue() {
    return value;
  }

  public String getText() {
    return text;
  }

  /**
   * Throws on null input and returns UNKNOWN when nothing matches. The match is on the label, not
   * the constant name, so "organization" gives APPLICATION while "application" gives UNKNOWN.
   */
  public static KeyType fromString(String typeString) {
    Preconditions.checkNotNull(typeString, "typeString == null");

    for (KeyType keyType : KeyType.values()) {
      if (typeString.equals(keyType.text)) {
        return keyType;
      }
    }

    return UNKNOWN;
  }

  /**
   * Unlike fromString, this returns null rather than UNKNOWN when no code matches. For example, 2
   * gives APPLICATION, -1 gives UNKNOWN and 5 gives null.
   */
  public static KeyType fromValue(byte keyType) {
    for (KeyType type : KeyType.values()) {
      if (type.value == keyType) {
        return type;
      }
    }

    return null;
  }
}
