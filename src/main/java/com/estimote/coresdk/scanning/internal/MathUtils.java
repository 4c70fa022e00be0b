/*
 * Small dense-matrix helpers on row-major double[][]: multiply, scale, add, subtract, transpose,
 * and invert up to 2x2. Every routine reads the column count from row 0, so all rows are assumed
 * equally long. All of them except addInPlace return a new array.
 */
package com.estimote.coresdk.scanning.internal;

import java.lang.reflect.Array;

//TODO rework poor matrix math
public class MathUtils {

  static double[][] mul(double[][] a, double[][] b) {
    // Array.newInstance yields a zero-filled a.length by b[0].length array, which the += below
    // relies on; a 2x3 times a 3x1 gives a 2x1, and b must have a[0].length rows.
    double[][] outArr = (double[][]) Array.newInstance(double.class, new int[]{a.length, b[0].length});
    for (int i = 0; i < a.length; i++) {
      for (int j = 0; j < b[0].length; j++) {
        for (int k = 0; k < a[0].length; k++) {
          outArr[i][j] += a[i][k] * b[k][j];
        }
      }
    }

    return outArr;
  }

  static double[][] mul(double[][] a, double b) {
    double[][] outArr = (double[][]) Array.newInstance(double.class, new int[]{a.length, a[0].length});

    for (int i = 0; i < a.length; i++) {
      for (int j = 0; j < a[0].length; j++) {
        outArr[i][j] = a[i][j] * b;
      }
    }

    return outArr;
  }

  static double[][] add(double[][] a, double[][] b) {
    double[][] outArr = (double[][]) Array.newInstance(double.class, new int[]{a.length, a[0].length});

    for (int i = 0; i < a.length; i++) {
      for (int j = 0; j < a[0].length; j++) {
        outArr[i][j] = a[i][j] + b[i][j];
      }
    }

    return outArr;
  }

  /**
   * Writes the sum into a itself, so anything else holding a sees the change.
   */
  static void addInPlace(double[][] a, double[][] b) {
    for (int i = 0; i < a.length; i++) {
      for (int j = 0; j < a[0].length; j++) {
        a[i][j] += b[i][j];
      }
    }
  }

  static double[][] sub(double[][] a, double[][] b) {
    double[][] outArr = (double[][]) Array.newInstance(double.class, new int[]{a.length, a[0].length});

    for (int i = 0; i < a.length; i++) {
      for (int j = 0; j < a[0].length; j++) {
        outArr[i][j] = a[i][j] - b[i][j];
      }
    }

    return outArr;
  }

  static double[][] transpose(double[][] a) {
    double[][] outArr = (double[][]) Array.newInstance(double.class, new int[]{a[0].length, a.length});

    for (int i = 0; i < a.length; i++) {
      for (int j = 0; j < a[0].length; j++) {
        outArr[j][i] = a[i][j];
      }
    }

    return outArr;
  }

  static double[][] inverse(double[][] a) {
    double[][] outArr;
    // Returns null for anything larger than 2x2; a 1x1 input of 0 gives Infinity rather than an
    // exception.
    if (a.length == 1 && a[0].length == 1) {
      outArr = (double[][]) Array.newInstance(double.class, new int[]{1, 1});
      outArr[0][0] = 1 / a[0][0];

      return outArr;
    } else if (a.length == 2 && a[0].length == 2) {
      // Determinant; for [[2,1],[1,1]] it is 1, and the result is [[1,-1],[-1,2]].
      double di = a[0][0] * a[1][1] - a[0][1] * a[1][0];
      outArr = (double[][]) Array.newInstance(double.class, new int[]{2, 2});
      outArr[0][0] = a[1][1] / di;
      outArr[1][1] = a[0][0] / di;
      outArr[1][0] = -a[1][0] / di;
      outArr[0][1] = -a[0][1] / di;

      return outArr;
    }

    return null;
  }

}
