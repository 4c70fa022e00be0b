/*
 * Draws a filled Voronoi diagram. setPoints builds a Delaunay triangulation inside a large initial
 * triangle. compute then turns the triangles around each input point into a polygon made of their
 * circumcenters, and stores the polygons and their colors in parallel lists. onDraw paints those
 * lists in order. Until setPoints runs, onDraw draws nothing, and each call to setPoints discards
 * the previous triangulation and polygons.
 */
package com.estimote.apps.main.voronoi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VoronoiView extends View {

	private static int initialSize = 9000;

	private Triangulation dt;
	private Triangle initialTriangle;
	private List<Point[]> polygons;
	private List<Integer> colors;
	
	private Path polygonPath;
	private Paint solidFillPaint;
	
	public VoronoiView(Context context) {
		super(context);
		init();
	}

	public VoronoiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VoronoiView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		polygons = new ArrayList<Point[]>();
		colors = new ArrayList<Integer>();
		
		initialTriangle = new Triangle( new Point(-initialSize,-initialSize), new Point(initialSize,-initialSize), new Point(0,initialSize));
		
		solidFillPaint = new Paint();
		solidFillPaint.setStyle(Paint.Style.FILL);
		solidFillPaint.setAntiAlias(true);

		polygonPath = new Path();
	}
	
	public void setPoints(Map<Point,Integer> colorMap) {		
		dt = new Triangulation(initialTriangle);
		polygons.clear();
		colors.clear();

		// Only the map's keys are placed here; compute looks up their color values later.
		for (Point point : colorMap.keySet())
			dt.delaunayPlace(point);
		
		compute(colorMap);	
		invalidate();
	}
	
	private void compute(Map<Point,Integer> colorMap) {	
		Point center;
		Set<Point> treatedPoints = new HashSet<Point>();
    Point[] polygon;

		treatedPoints.addAll(initialTriangle); //Ignore the 3 points of the first triangle


		for (Triangle triangle : dt) { 
			for (Point point : triangle) {			
				if (!treatedPoints.contains(point)) { //new point to add to the diagram
          treatedPoints.add(point);
          // These are the triangles around the point, starting from the one just visited. Their
          // circumcenters, taken in list order, become the cell's vertices, so the order that
          // surroundingTriangles returns determines the polygon's outline.
          List<Triangle> surrounds = dt.surroundingTriangles(point,triangle);
          polygon = new Point[surrounds.size()];
          int variable = 0;
          for(Triangle tri: surrounds)
          {
            center = tri.getCircumcenter();            	
            polygon[variable] = center;
            variable++;
          }
          // Colors and polygons are appended together, so the same index refers to a matching pair
          // in both lists, and onDraw relies on this.
          colors.add(colorMap.get(point));
          polygons.add(polygon);
          
        }
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for(int count = 0; count < polygons.size(); count++)
			drawPolygon(canvas,polygons.get(count), colors.get(count));
	}
	
	private void drawPolygon(Canvas canvas,Point[] polygon,int color) {
		polygonPath.reset();
		polygonPath.moveTo((float)polygon[0].x(),(float)polygon[0].y());
		for (int i = 1 ; i < polygon.length ; i++) {
			polygonPath.lineTo((float) polygon[i].x(), (float) polygon[i].y());
		}
		polygonPath.lineTo((float)polygon[0].x(),(float)polygon[0].y());
		solidFillPaint.setColor(color);
		canvas.save();
		// The path acts as a clip while drawPaint fills the whole canvas, so only the polygon's
		// area is colored. The save and restore calls remove the clip before the next polygon is
		// drawn.
		canvas.clipPath(polygonPath);
		canvas.drawPaint(solidFillPaint);
		canvas.restore();	
	}

}
