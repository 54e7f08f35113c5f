// Stand-in for the HoloGraph chart library's Line, not the real library: the points of one line of
// a LineGraph, joined in the order they are added.
package com.echo.holographlibrary;

import java.util.ArrayList;

public class Line {

	private ArrayList<LinePoint> mPoints = new ArrayList<LinePoint>();
	private int mColor;

	public void addPoint(LinePoint point) {
		mPoints.add(point);
	}

	public ArrayList<LinePoint> getPoints() {
		return mPoints;
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}
}
