package com.estimote.apps.main.voronoi;

import java.util.Arrays;

/**
 * A point of the plane. Points are equal when their coordinates are, so they can be map keys.
 */
public class Point {
	private final double[] coordinates;

	public Point(double[] coordinates) {
		this.coordinates = coordinates.clone();
	}

	public Point(double x, double y) {
		this(new double[] {x, y});
	}

	public double x() {
		return coordinates[0];
	}

	public double y() {
		return coordinates[1];
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Point && Arrays.equals(coordinates, ((Point) other).coordinates);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(coordinates);
	}

	@Override
	public String toString() {
		return "Point" + Arrays.toString(coordinates);
	}
}
