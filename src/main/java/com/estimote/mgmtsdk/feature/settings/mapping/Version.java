/*
 * Parses, orders and prints three-part firmware versions. fromString feeds the constructor, equals
 * is built on compareTo, and hashCode uses the same three fields, which keeps equals and hashCode
 * consistent.
 */
package com.estimote.mgmtsdk.feature.settings.mapping;

/**
 * Firmware version of a device: major.minor.patch, compared part by part.
 */
public class Version implements Comparable<Version> {

  public final int major;
  public final int minor;
  public final int patch;

  public Version(int major, int minor) {
    this(major, minor, 0);
  }

  public Version(int major, int minor, int patch) {
    this.major = major;
    this.minor = minor;
    this.patch = patch;
  }

  /**
   * Reads "4.13.0" as well as the device form with a mode letter, "A3.1.4" (application) or
   * "B1.4" (bootloader); missing parts are 0.
   */
  public static Version fromString(String text) {
    String digits = text.trim();
    // Only one leading letter is dropped; an empty or non-numeric part makes parseInt throw
    // NumberFormatException.
    if (!digits.isEmpty() && Character.isLetter(digits.charAt(0))) {
      digits = digits.substring(1);
    }
    String[] parts = digits.split("\\.");
    int[] numbers = new int[3];
    for (int i = 0; i < numbers.length && i < parts.length; i++) {
      numbers[i] = Integer.parseInt(parts[i].trim());
    }
    return new Version(numbers[0], numbers[1], numbers[2]);
  }

  @Override
  public int compareTo(Version other) {
    // Order is numeric, not textual: 4.13.0 sorts after 4.2.9.
    if (major != other.major) {
      return major < other.major ? -1 : 1;
    }
    if (minor != other.minor) {
      return minor < other.minor ? -1 : 1;
    }
    return patch < other.patch ? -1 : (patch == other.patch ? 0 : 1);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Version && compareTo((Version) o) == 0;
  }

  @Override
  public int hashCode() {
    return (major * 31 + minor) * 31 + patch;
  }

  @Override
  public String toString() {
    // Always prints three parts, so new Version(3, 1) prints "3.1.0", which fromString reads back
    // as an equal Version.
    return major + "." + minor + "." + patch;
  }
}
