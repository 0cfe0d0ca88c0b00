package com.taltavik.core;

import com.taltavik.platform.GridEntry;

public class MathUtils 
{
	/**
	 * Lookup tables for whole degrees 0 to 90 inclusive. Other angles are folded into this range
	 * and fractional degrees are truncated.
	 */
	static float[] sinTable = new float[91];
	static float[] cosTable = new float[91];
	static float[] tanTable = new float[91];
	
	static
	{
		for (int i = 0; i <= 90; i++)
		{
			sinTable[i] = (float)Math.sin( Math.toRadians(i) );			
			cosTable[i] = (float)Math.cos( Math.toRadians(i) );
			tanTable[i] = (float)Math.tan( Math.toRadians(i) );
		}
	}
	
	/**
	 * Expands the array and returns a reference to the expanded array
	 * @param original The array to expand
	 * @param expansionCount The number of empty spaces to add
	 * @return The expanded copy of the original array
	 */
	public static int[][] growArray2D(int[][] original, int expansionCount)
	{
		// Shallow copy: existing rows are shared and the added rows are null.
		int[][] expandedArray = new int[original.length+expansionCount][];

		//copy all the elements
		System.arraycopy(original, 0, expandedArray, 0, original.length);

		return expandedArray;
	}

	/**
	 * Expands the array and returns a reference to the expanded array
	 * @param original The array to expand
	 * @param expansionCount The number of empty spaces to add
	 * @return The expanded copy of the original array
	 */
	public static int[] growArray(int[] original, int expansionCount)
	{
		int[] expandedArray = new int[original.length+expansionCount];

		//copy all the elements
		System.arraycopy(original, 0, expandedArray, 0, original.length);

		return expandedArray;
	}
	
	/**
	 * Expands the array and returns a reference to the expanded array
	 * @param original The array to expand
	 * @param expansionCount The number of empty spaces to add
	 * @return The expanded copy of the original array
	 */
	public static GridEntry[][] growArray2D(GridEntry[][] original, int expansionCount)
	{
		GridEntry[][] expandedArray = new GridEntry[original.length+expansionCount][];

		//copy all the elements
		System.arraycopy(original, 0, expandedArray, 0, original.length);

		return expandedArray;
	}
	
	public static boolean containsShort(short[] array, int value)
	{
		boolean contains = false;
		for (int i = 0; i < array.length; i++)
		{
			if (array[i] == value)
			{
				contains = true;
				break;
			}
		}
		return contains;
	}

	/**
	 * Binary search, so sorted must be ascending. Reaching the >= branch after > has failed means
	 * the values are equal.
	 */
	public static boolean containsSorted(short[] sorted, int value)
	{
		if (sorted.length == 0) return false;
		int i1 = 0;
		int i2 = sorted.length-1;
		int index = 0;
		while (i1 <= i2)
		{
			index = (i1 + i2) / 2;
			if (value > sorted[index]) {i1 = index+1;}
			else if (value >= sorted[index]) {return true;}
			else {i2 = index-1;}
		}
		return false;
	}

	/**
	 * Angles above 90 are reduced through sin(a) = cos(a-90), alternating with cos. For example,
	 * sin(200) becomes cos(110), then -sin(20).
	 */
	public static float sin(float in){
		in = normalizeAngle(in);
		if(in > 90){
			return cos(in - 90);
		}
		return sinTable[(int)in];
	}

	public static float cos(float in)
	{
		in = normalizeAngle(in);
		if (in  > 90) return -sin(in-90);
		return cosTable[(int)in];
	}	

	/**
	 * Maps any angle into [0, 360), e.g. -30 to 330 and 725 to 5. -360 would give 360, which the
	 * check returns as 0.
	 */
	public static float normalizeAngle(float in)
	{
		float ans = 0;
		if(in >= 360){
			in -= ((int)(in / 360)) * 360;
		}
		if(in < 0){
			in += ((int)(-in / 360 + 1)) * 360;
			if(in == 360){
				return ans;
			}
		}
		ans = in;
		return ans;		
	}

	public static float clamp(float value, float min, float max)
	{	
	   // Both bounds are inclusive. When min > max, a value at or below min gives min and any
	   // other gives max.
	   return (value <= min) ? min : (value >= max) 
			 ? max : value;
	}
		
	/**
	 * Returns the index of the value in array if found, -1 if not found
	 */
	public static int binarySearchIndex(int[] array, int value)
	{
		if (array.length == 0) return -1;
		int i1 = 0;
		int i2 = array.length-1;
		int middle = 0;
		while (i1 <= i2)
		{
			middle = (i1 + i2) / 2;
			if (value > array[middle]) {i1 = middle+1;}
			else if (value >= array[middle]) {return middle;}
			else {i2 = middle-1;}
		}
		return -1;
	}

}
