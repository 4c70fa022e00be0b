package com.estimote.sdk.mirror.context;

public class Zone {

  /**
   * Defines a zone close to Estimote Mirror.
   */
  public static final Zone NEAR = new Zone(0.0, 7.0);

  /**
   * Defines a zone that is far from Estimote Mirror.
   */
  public static final Zone FAR = new Zone(10.0, 20.0);

  /**
   * Defines a zone covering practically any distance from Estimote Mirror.
   */
  public static final Zone WHEREVER_YOU_ARE = new Zone(0.0, 10000.0);

  public final double minAccuracy;

  public final double maxAccuracy;

  public Zone(double minAccuracy, double maxAccuracy) {
    // Equal bounds are accepted, but such a zone then matches no accuracy.
    if (minAccuracy > maxAccuracy)
      throw new IllegalArgumentException(
          "Min accuracy must be smaller than max accuracy: " + minAccuracy + " < " + maxAccuracy
      );

    this.minAccuracy = minAccuracy;
    this.maxAccuracy = maxAccuracy;
  }

  public boolean inRange(double accuracy) {
    // The lower bound is exclusive and the upper bound inclusive. So 7.0 is in NEAR but 0.0 is
    // not, and 8.5 falls in neither NEAR nor FAR.
    return accuracy > minAccuracy && accuracy <= maxAccuracy;
  }

}
