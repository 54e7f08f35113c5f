// Stand-in for the HoloGraph chart library's Bar, not the real library: one bar of a BarGraph.
package com.echo.holographlibrary;

public class Bar {

	private final int mColor;
	private final String mName;
	private final float mValue;
	private final String mValueString;

	public Bar(int color, String name, float value) {
		this(color, name, value, null);
	}

	/**
	 * valueString is the label drawn above the bar in place of the value.
	 */
	public Bar(int color, String name, float value, String valueString) {
		mColor = color;
		mName = name;
		mValue = value;
		mValueString = valueString;
	}

	public int getColor() {
		return mColor;
	}

	public String getName() {
		return mName;
	}

	public float getValue() {
		return mValue;
	}

	public String getValueString() {
		return mValueString;
	}
}
