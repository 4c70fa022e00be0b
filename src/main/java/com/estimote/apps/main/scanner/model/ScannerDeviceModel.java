/*
 * A mutable row for one device in the scanner list, holding identifier, colour, estimated
 * distance, type and button and shake flags. Its natural order is by distance, nearest first,
 * while equals and hashCode use only the identifier. So compareTo returning 0 does not mean two
 * rows are equal. The nested comparator orders by identifier instead.
 */
package com.estimote.apps.main.scanner.model;

import com.estimote.coresdk.cloud.model.Color;
import com.estimote.coresdk.recognition.packets.DeviceType;

import java.util.Comparator;

public class ScannerDeviceModel implements Comparable<ScannerDeviceModel>  {

    private String identifier;
    private Color beaconColor;
    private double beaconDistance;
    private DeviceType deviceType;
    private boolean buttonPressed;
    private boolean shaken;

    public ScannerDeviceModel() {
    }

    public ScannerDeviceModel(String identifier, Color beaconColor, double beaconDistance, DeviceType deviceType) {
        this.identifier = identifier;
        this.beaconColor = beaconColor;
        this.beaconDistance = beaconDistance;
        this.deviceType = deviceType;
    }

    @Override
    public int compareTo(ScannerDeviceModel o) {
        // Double.compare puts 0.5 before 2.0, and puts NaN after every number.
        return Double.compare(this.beaconDistance, o.beaconDistance);
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Color getBeaconColor() {
        return beaconColor;
    }

    public void setBeaconColor(Color beaconColor) {
        this.beaconColor = beaconColor;
    }

    public double getBeaconDistance() {
        return beaconDistance;
    }

    public void setBeaconDistance(double beaconDistance) {
        this.beaconDistance = beaconDistance;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isButtonPressed() {
        return buttonPressed;
    }

    public void setButtonPressed(boolean buttonPressed) {
        this.buttonPressed = buttonPressed;
    }

    public boolean isShaken() {
        return shaken;
    }

    public void setShaken(boolean shaken) {
        this.shaken = shaken;
    }

    @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ScannerDeviceModel that = (ScannerDeviceModel) o;

    // Two rows whose identifiers are both null count as equal.
    return identifier != null ? identifier.equals(that.identifier) : that.identifier == null;

  }

  @Override
  public int hashCode() {
    // Returns 0 for a null identifier, which keeps it consistent with equals.
    return identifier != null ? identifier.hashCode() : 0;
  }

  /**
   * Type and the button and shake flags are left out of the text.
   */
  @Override public String toString() {
    return "ScannerDeviceModel{" +
      "identifier='" + identifier + '\'' +
      ", beaconColor=" + beaconColor +
      ", beaconDistance=" + beaconDistance +
      '}';
  }

  public static class ScannerDeviceModelIdentifierComparator implements Comparator<ScannerDeviceModel> {

    @Override public int compare(ScannerDeviceModel o1, ScannerDeviceModel o2) {
      // Uses String's natural order, and throws NullPointerException if o1's identifier is null.
      return o1.identifier.compareTo(o2.identifier);
    }
  }
}
