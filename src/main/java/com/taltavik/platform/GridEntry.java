package com.taltavik.platform;

/**
 * Element type of the grids MathUtils.growArray2D extends.
 */
public class GridEntry {
}
