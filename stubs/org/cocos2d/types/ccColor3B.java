// Stand-in for the cocos2d-android engine (not served by any registry here): an RGB colour.
package org.cocos2d.types;

public class ccColor3B {
	public static final ccColor3B ccWHITE = new ccColor3B(255, 255, 255);
	public static final ccColor3B ccGRAY = new ccColor3B(166, 166, 166);
	public static final ccColor3B ccYELLOW = new ccColor3B(255, 255, 0);

	public final int r;
	public final int g;
	public final int b;

	public ccColor3B(int r, int g, int b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}
}
