/*
 * Mutable 2D point of float coordinates with copy, compare and formatting helpers, plus a polygon
 * containment test and a per-axis stepping move that changes the point it is given.
 */
package com.taltavik.core;

public class Point 
{
	public float x;
	public float y;

	public Point()
	{
		x = 0;
		y = 0;
	}
	
	public Point(int x1, int y1)
	{
		x = x1;
		y = y1;
	}
	
	public Point(float x1, float y1)
	{
		x = x1;
		y = y1;
	}
	
	public Point(Point point)
	{
		x = point.x;
		y = point.y;
	}
	
	public void set(Point point)
	{
		x = point.x;
		y = point.y;
	}
	
	public void setXY(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
	
	public boolean isEqualTo(Point point)
	{
		return ((x == point.x) && (y == point.y));
	}
	
	@Override
	public String toString()
	{
		return "(" + x + ", " + y + ")";
	}
	
	/**
	 * True only if the point lies strictly on the positive side of every edge from vertex j to
	 * vertex i, judged by the sign of a cross product, so points on an edge count as outside; an
	 * empty array returns true because both counts are zero.
	 */
	public static boolean contains(Point point, Point[] poly)
	{
		int points = poly.length;
		int counter = 0;
		float diff;

		int i, j = points - 1; //The last vertex is the 'previous' one to the first
		float xi, yi, xj, yj;
		float x, y;

		for (i = 0; i < points; j = i++)
		{
			yi = poly[i].y;
			yj = poly[j].y;
			xi = poly[i].x;
			xj = poly[j].x;
			x = point.x;
			y = point.y;

			diff = (xi - xj) * (y - yj) - (x - xj) * (yi - yj);

			if (diff > 0)
				counter++;
		}

		return (counter == points);
	}

	/**
	 * Each axis moves by the full step, then snaps if it reached or passed the target; an axis
	 * already equal steps by +step and snaps straight back.
	 */
	public static Point moveTowards(Point current, Point target, float step)
	{
		if (!current.isEqualTo(target))
		{
			int xi = (target.x < current.x) ? -1 : 1;
			int yi = (target.y < current.y) ? -1 : 1;
			current.x += (xi * step);
			current.y += (yi * step);

			// Snap to the target once it has been reached or passed
			if (xi == 1 && current.x >= target.x || xi == -1 && current.x <= target.x)
			{
				current.x = target.x;
			}
			if (yi == 1 && current.y >= target.y || yi == -1 && current.y <= target.y)
			{
				current.y = target.y;
			}
		}
		return current;

	}
}
