// Stand-in for the HoloGraph chart library's BarGraph, not the real library: draws its bars side
// by side, each with its name below and its label above, and optionally a value scale on the left.
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.Locale;

public class BarGraph extends View {

	private static final int AXIS_LABEL_FONT_SIZE = 12;
	private static final int VALUE_FONT_SIZE = 14;

	private ArrayList<Bar> mBars = new ArrayList<Bar>();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mNotUseValue = false;
	private boolean mShouldDrawYLabels = false;
	private int mValueFontSize = VALUE_FONT_SIZE;
	private Typeface mValueTypeface = Typeface.DEFAULT;

	/**
	 * Nothing in this stub takes or calls such a listener, so a touched bar is never reported; the
	 * HoloGraph BarGraph passes the index of a touched bar to a listener set with
	 * setOnBarClickedListener.
	 */
	public interface OnBarClickedListener {
		void onClick(int index);
	}

	public BarGraph(Context context) {
		super(context);
	}

	public BarGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBars(ArrayList<Bar> bars) {
		mBars = bars;
		invalidate();
	}

	/**
	 * True scales the bars from zero. False (the default) starts the scale one unit below the
	 * lowest whole value, so values far from zero, like strokes per par, still differ in height.
	 */
	public void setNotUseValue(boolean notUseValue) {
		mNotUseValue = notUseValue;
		invalidate();
	}

	public void setShouldDrawYLabels(boolean shouldDrawYLabels) {
		mShouldDrawYLabels = shouldDrawYLabels;
		invalidate();
	}

	/**
	 * Size of the labels above the bars, in sp.
	 */
	public void setValueFontSize(int valueFontSize) {
		mValueFontSize = valueFontSize;
		invalidate();
	}

	public void setValueTypeface(Typeface valueTypeface) {
		mValueTypeface = valueTypeface;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBars.isEmpty()) {
			return;
		}
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float axisTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, AXIS_LABEL_FONT_SIZE, metrics);
		float valueTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mValueFontSize, metrics);
		float padding = 4 * metrics.density;

		float min = Float.MAX_VALUE;
		float max = 0;
		for (Bar bar : mBars) {
			min = Math.min(min, bar.getValue());
			max = Math.max(max, bar.getValue());
		}
		float from = mNotUseValue ? 0 : Math.max(0, (float) Math.floor(min) - 1);
		if (max <= from) {
			max = from + 1;
		}

		mPaint.setTypeface(Typeface.DEFAULT);
		mPaint.setTextSize(axisTextSize);
		float left = getPaddingLeft() + padding;
		if (mShouldDrawYLabels) {
			left += mPaint.measureText(format(max)) + padding;
		}
		float right = getWidth() - getPaddingRight() - padding;
		float top = getPaddingTop() + valueTextSize + 2 * padding;
		float bottom = getHeight() - getPaddingBottom() - axisTextSize - 2 * padding;
		if (bottom <= top || right <= left) {
			return;
		}

		if (mShouldDrawYLabels) {
			mPaint.setTextAlign(Paint.Align.RIGHT);
			for (int i = 0; i <= 2; i++) {
				float y = bottom - (bottom - top) * i / 2;
				mPaint.setColor(Color.LTGRAY);
				canvas.drawLine(left, y, right, y, mPaint);
				mPaint.setColor(Color.GRAY);
				canvas.drawText(format(from + (max - from) * i / 2), left - padding, y + axisTextSize / 3, mPaint);
			}
		}

		mPaint.setTextAlign(Paint.Align.CENTER);
		float slot = (right - left) / mBars.size();
		for (int i = 0; i < mBars.size(); i++) {
			Bar bar = mBars.get(i);
			float center = left + slot * (i + 0.5f);
			float barTop = bottom - (bottom - top) * (Math.max(bar.getValue(), from) - from) / (max - from);
			mPaint.setColor(bar.getColor());
			canvas.drawRect(center - slot * 0.35f, barTop, center + slot * 0.35f, bottom, mPaint);

			mPaint.setColor(Color.DKGRAY);
			mPaint.setTypeface(Typeface.DEFAULT);
			mPaint.setTextSize(axisTextSize);
			canvas.drawText(bar.getName(), center, bottom + padding + axisTextSize, mPaint);

			String label = bar.getValueString() != null ? bar.getValueString() : format(bar.getValue());
			mPaint.setTypeface(mValueTypeface);
			mPaint.setTextSize(valueTextSize);
			canvas.drawText(label, center, barTop - padding, mPaint);
		}
	}

	/**
	 * Whole numbers without decimals, others with one.
	 */
	private static String format(float value) {
		if (value == Math.round(value)) {
			return String.valueOf(Math.round(value));
		}
		return String.format(Locale.getDefault(), "%.1f", value);
	}
}
