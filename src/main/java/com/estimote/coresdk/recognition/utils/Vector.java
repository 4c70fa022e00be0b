/*
 * Holds an immutable three-axis reading that can cross process boundaries as a Parcelable.
 */
package com.estimote.coresdk.recognition.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A three-axis reading (acceleration in g, magnetic field in gauss).
 */
public class Vector implements Parcelable {

  public final double x;
  public final double y;
  public final double z;

  public Vector(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  @Override
  public String toString() {
    return "Vector{x=" + x + ", y=" + y + ", z=" + z + '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order x, y, z must match the read order in createFromParcel.
    dest.writeDouble(x);
    dest.writeDouble(y);
    dest.writeDouble(z);
  }

  public static final Creator<Vector> CREATOR = new Creator<Vector>() {
    @Override
    public Vector createFromParcel(Parcel source) {
      // Java evaluates constructor arguments left to right, so the three reads return x, y and z
      // in turn.
      return new Vector(source.readDouble(), source.readDouble(), source.readDouble());
    }

    @Override
    public Vector[] newArray(int size) {
      return new Vector[size];
    }
  };
}
