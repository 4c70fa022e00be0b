package com.estimote.apps.main.voronoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** The Delaunay triangulation behind the main menu's diagram (VoronoiView), with the menu's points. */
public class TriangulationTest {
  private static final Point[] MENU = {new Point(300, 250), new Point(250, 750), new Point(900, 350),
      new Point(450, 1150), new Point(900, 850)};

  @Test
  public void noPointLiesInsideACircumcircle() {
    Triangle outer = new Triangle(new Point(-9000, -9000), new Point(9000, -9000), new Point(0, 9000));
    Triangulation triangulation = new Triangulation(outer);
    for (Point point : MENU) {
      triangulation.delaunayPlace(point);
    }
    int triangles = 0;
    for (Triangle triangle : triangulation) {
      triangles++;
      for (Point point : MENU) {
        if (!triangle.contains(point)) {
          assertFalse(triangle + " holds " + point, triangle.circumcircleContains(point));
        }
      }
    }
    // n points inside the outer triangle give 2n + 1 triangles
    assertEquals(2 * MENU.length + 1, triangles);
  }

  @Test
  public void trianglesAroundAPointCloseAroundIt() {
    Triangulation triangulation = new Triangulation(new Triangle(new Point(-9000, -9000), new Point(9000, -9000), new Point(0, 9000)));
    for (Point point : MENU) {
      triangulation.delaunayPlace(point);
    }
    Point site = MENU[1];
    Triangle first = null;
    int around = 0;
    for (Triangle triangle : triangulation) {
      if (triangle.contains(site)) {
        first = first == null ? triangle : first;
        around++;
      }
    }
    List<Triangle> fan = triangulation.surroundingTriangles(site, first);
    assertEquals(around, fan.size());
    // each triangle shares an edge (the site and one more corner) with the next, the last with the first
    for (int i = 0; i < fan.size(); i++) {
      Triangle next = fan.get((i + 1) % fan.size());
      int shared = 0;
      for (Point corner : fan.get(i)) {
        if (next.contains(corner)) {
          shared++;
        }
      }
      assertEquals(2, shared);
    }
    // a circumcenter is as far from each corner
    Point center = first.getCircumcenter();
    double radius = Math.hypot(first.get(0).x() - center.x(), first.get(0).y() - center.y());
    for (Point corner : first) {
      assertEquals(radius, Math.hypot(corner.x() - center.x(), corner.y() - center.y()), 1e-6);
    }
    assertTrue(radius > 0);
  }
}
