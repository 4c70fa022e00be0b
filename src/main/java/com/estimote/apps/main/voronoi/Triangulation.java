package com.estimote.apps.main.voronoi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A Delaunay triangulation, grown one point at a time inside a first, enclosing triangle: each
 * new point replaces the triangles whose circumcircle holds it by a fan of triangles around it.
 * Triangles sharing an edge are neighbours in a graph.
 */
public class Triangulation implements Iterable<Triangle> {
	private final Graph<Triangle> triangles = new Graph<Triangle>();

	public Triangulation(Triangle triangle) {
		triangles.add(triangle);
	}

	@Override
	public Iterator<Triangle> iterator() {
		return triangles.nodeSet().iterator();
	}

	/**
	 * Adds a point, which must lie inside the first triangle. A point already placed is ignored.
	 */
	public void delaunayPlace(Point site) {
		List<Triangle> cavity = new ArrayList<Triangle>();
		for (Triangle triangle : triangles.nodeSet()) {
			if (triangle.contains(site))
				return;
			if (triangle.circumcircleContains(site))
				cavity.add(triangle);
		}
		// The cavity's boundary: edges of its triangles that no other cavity triangle shares.
		List<Point[]> boundary = new ArrayList<Point[]>();
		List<Triangle> outside = new ArrayList<Triangle>();
		for (Triangle triangle : cavity) {
			for (int i = 0; i < 3; i++) {
				Point[] edge = {triangle.get(i), triangle.get((i + 1) % 3)};
				Triangle across = neighbourAcross(triangle, edge);
				if (across == null || !cavity.contains(across)) {
					boundary.add(edge);
					outside.add(across);
				}
			}
		}
		for (Triangle triangle : cavity)
			triangles.remove(triangle);
		List<Triangle> fan = new ArrayList<Triangle>();
		for (int i = 0; i < boundary.size(); i++) {
			Triangle triangle = new Triangle(boundary.get(i)[0], boundary.get(i)[1], site);
			triangles.add(triangle);
			if (outside.get(i) != null)
				triangles.add(triangle, outside.get(i));
			for (Triangle other : fan)
				if (sharedCorners(triangle, other) == 2)
					triangles.add(triangle, other);
			fan.add(triangle);
		}
	}

	/**
	 * The triangles around a placed point, in order around it, starting with the given triangle,
	 * which must have the point as a corner.
	 */
	public List<Triangle> surroundingTriangles(Point site, Triangle triangle) {
		List<Triangle> around = new ArrayList<Triangle>();
		Triangle current = triangle;
		Triangle previous = null;
		do {
			around.add(current);
			Triangle next = null;
			for (Triangle neighbour : triangles.neighbors(current)) {
				if (neighbour.contains(site) && !neighbour.equals(previous)) {
					next = neighbour;
					break;
				}
			}
			previous = current;
			current = next;
		} while (current != null && !current.equals(triangle));
		return around;
	}

	private Triangle neighbourAcross(Triangle triangle, Point[] edge) {
		for (Triangle neighbour : triangles.neighbors(triangle))
			if (neighbour.contains(edge[0]) && neighbour.contains(edge[1]))
				return neighbour;
		return null;
	}

	private static int sharedCorners(Triangle a, Triangle b) {
		int shared = 0;
		for (Point corner : a)
			if (b.contains(corner))
				shared++;
		return shared;
	}
}
