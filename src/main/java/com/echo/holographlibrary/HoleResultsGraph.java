/*
 * A custom View that holds bar-graph state: a list of Bar items, a listener typed by BarGraph, a
 * paint, a rectangle, a bitmap, a selection index and an update flag. Both constructors hand off
 * to View and keep the Context they receive.
 */
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class HoleResultsGraph extends View {

	private static final int AXIS_LABEL_FONT_SIZE = 15;
	private static final int VALUE_FONT_SIZE = 30;

	private ArrayList<Bar> mBars = new ArrayList<Bar>();
	private BarGraph.OnBarClickedListener mListener;
	private Paint mPaint = new Paint();
	private Rect mRectangle = null;
	private boolean mShowBarText = true;
	private Bitmap mFullImage;
	private int mIndexSelected = -1;
	private boolean mShouldUpdate = false;
	private Context mContext = null;

	public HoleResultsGraph(Context context) {
		super(context);
		// Android calls the one-argument constructor when the view is created in code and the
		// two-argument one when it is inflated from XML, so both store the context the same way.
		mContext = context;
	}

	public HoleResultsGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

}
