/*
 * Holds three distinct corners and answers the circumcircle test that the triangulation uses to
 * find which triangles a new point breaks up.
 */
package com.estimote.apps.main.voronoi;

/**
 * A triangle: the set of its three corners.
 */
public class Triangle extends ArraySet<Point> {
	private Point circumcenter;

	public Triangle(Point... corners) {
		super(3);
		for (Point corner : corners)
			add(corner);
		if (size() != 3)
			throw new IllegalArgumentException("A triangle needs three distinct corners");
	}

	/**
	 * The centre of the circle through the three corners.
	 */
	public Point getCircumcenter() {
		if (circumcenter == null) {
			Point a = get(0), b = get(1), c = get(2);
			// d is four times the signed area, so collinear corners make it zero and the
			// coordinates infinite or NaN; for (0,0), (2,0), (0,2): d = 8, b2 = c2 = 4, and the
			// centre is (1,1).
			double d = 2 * (a.x() * (b.y() - c.y()) + b.x() * (c.y() - a.y()) + c.x() * (a.y() - b.y()));
			double a2 = a.x() * a.x() + a.y() * a.y();
			double b2 = b.x() * b.x() + b.y() * b.y();
			double c2 = c.x() * c.x() + c.y() * c.y();
			circumcenter = new Point(
					(a2 * (b.y() - c.y()) + b2 * (c.y() - a.y()) + c2 * (a.y() - b.y())) / d,
					(a2 * (c.x() - b.x()) + b2 * (a.x() - c.x()) + c2 * (b.x() - a.x())) / d);
		}
		return circumcenter;
	}

	boolean circumcircleContains(Point point) {
		Point center = getCircumcenter();
		Point corner = get(0);
		double radius2 = square(corner.x() - center.x()) + square(corner.y() - center.y());
		// Squared distances spare a square root, and the strict test leaves points on the circle
		// outside; for that triangle, (2,2) lies at distance² 2, equal to radius².
		return square(point.x() - center.x()) + square(point.y() - center.y()) < radius2;
	}

	private static double square(double value) {
		return value * value;
	}
}
