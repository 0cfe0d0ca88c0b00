package com.taltavik.core;

import com.taltavik.screens.MainMenuScreen;

public class Vector2 
{
	public float x;
	public float y;
	
	public Vector2(float x1, float y1)
	{
		x = x1;
		y = y1;
	}
	/**
	 * The default vector is (1,1), not zero. scale overwrites both components, so it makes no
	 * difference there.
	 */
	public Vector2()
	{
		x = 1;
		y = 1;
	}
	
	public Vector2(Vector2 vec)
	{
		x = vec.x;
		y = vec.y;
	}

	public void normalize()
	{
		// A zero vector divides by zero here; normalizedCopy checks isZero first.
		float l = 1 / (float)Math.sqrt(x * x + y * y);
		x *= l;
		y *= l;
	}
	
	public float length()
	{
		return (float)Math.sqrt(x * x + y * y);
	}
	
	/**
	 * Moves me from origin towards destination by speed.
	 * @return True once the remaining distance is below a fraction of the total distance.
	 */
	public static boolean steerTowards( Vector2 me, Vector2 origin, Vector2 destination, float speed )
	{
		boolean halfWayPoint = false;

		Vector2 speedAdjustedNorm = scale(speed, normalizedCopy(subtract(destination, origin)));
		
		// If it's closer to the destination than the speed adjusted result, just go there
		if (subtract(destination, me).length() < speed)
		{
			me.x = destination.x;
			me.y = destination.y;
		}
		// else, head that way
		else
		{
			me.x += speedAdjustedNorm.x;
			me.y += speedAdjustedNorm.y;
		}

		halfWayPoint = (MainMenuScreen.inputEnabled) ? 
				subtract(me, destination).length() < (subtract(origin, destination).length() * 60 / 100) :
					subtract(me, destination).length() < (subtract(origin, destination).length() * 45 / 100);
		
		return halfWayPoint;
	}
	
	public static Vector2 scale(float scale, Vector2 vec)
	{
		Vector2 returnVal = new Vector2();
		returnVal.x = vec.x * scale;
		returnVal.y = vec.y * scale;
		
		return returnVal;
	}
	
	public static Vector2 subtract(Vector2 vec1, Vector2 vec2)
	{
		return new Vector2(vec1.x - vec2.x, vec1.y - vec2.y);
	}
	
	public static Vector2 normalizedCopy(Vector2 vec)
	{
		Vector2 returnVal = new Vector2(vec);
		if (isZero(returnVal) == false)
			returnVal.normalize();
		
		return returnVal;
	}
	
	/**
	 * @return True if both components evaluate to 0. False otherwise
	 */
	public static boolean isZero(Vector2 vec)
	{
		if(vec.x == 0 && vec.y == 0)
			return true;
		return false;
	}
}
