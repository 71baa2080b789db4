/*
 * Holds a map index and a box index, both starting at zero.
 */
package com.belvelix.Object;

public class Temper {
	public int nMapIndex;
	public int nBoxIndex;

	public Temper() {
		nMapIndex = 0;
		nBoxIndex = 0;
	}
}
