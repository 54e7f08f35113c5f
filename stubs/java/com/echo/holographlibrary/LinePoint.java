// Stand-in for the HoloGraph chart library's LinePoint, not the real library: one point of a Line.
package com.echo.holographlibrary;

public class LinePoint {

	private float mX;
	private float mY;

	public float getX() {
		return mX;
	}

	public void setX(float x) {
		mX = x;
	}

	public float getY() {
		return mY;
	}

	public void setY(float y) {
		mY = y;
	}
}
