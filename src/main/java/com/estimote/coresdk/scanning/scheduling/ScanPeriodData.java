/*
 * Immutable pair of scan and pause lengths that can cross process boundaries as a Parcelable, so a
 * client can hand scan timing to the service; two instances with equal lengths compare and hash as
 * equal.
 */
package com.estimote.coresdk.scanning.scheduling;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One scan cycle: scan for scanPeriodMillis, then pause for waitTimeMillis.
 */
public class ScanPeriodData implements Parcelable {

  public final long scanPeriodMillis;
  public final long waitTimeMillis;

  public ScanPeriodData(long scanPeriodMillis, long waitTimeMillis) {
    this.scanPeriodMillis = scanPeriodMillis;
    this.waitTimeMillis = waitTimeMillis;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ScanPeriodData that = (ScanPeriodData) o;
    return scanPeriodMillis == that.scanPeriodMillis && waitTimeMillis == that.waitTimeMillis;
  }

  @Override
  public int hashCode() {
    // Folds each long into an int by XORing its high and low halves, then combines them with
    // factor 31; for example, scanPeriodMillis 1000 and waitTimeMillis 0 give 31 * 1000 + 0 =
    // 31000.
    return 31 * (int) (scanPeriodMillis ^ (scanPeriodMillis >>> 32)) + (int) (waitTimeMillis ^ (waitTimeMillis >>> 32));
  }

  @Override
  public String toString() {
    return "ScanPeriodData{scanPeriodMillis=" + scanPeriodMillis + ", waitTimeMillis=" + waitTimeMillis + '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order must match the read order in createFromParcel; swapping either one silently
    // swaps the two lengths.
    dest.writeLong(scanPeriodMillis);
    dest.writeLong(waitTimeMillis);
  }

  public static final Creator<ScanPeriodData> CREATOR = new Creator<ScanPeriodData>() {
    @Override
    public ScanPeriodData createFromParcel(Parcel source) {
      // Java evaluates arguments left to right, so the first long read becomes scanPeriodMillis.
      return new ScanPeriodData(source.readLong(), source.readLong());
    }

    @Override
    public ScanPeriodData[] newArray(int size) {
      return new ScanPeriodData[size];
    }
  };
}
