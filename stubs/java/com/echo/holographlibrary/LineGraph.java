// Stand-in for the HoloGraph chart library's LineGraph, not the real library: draws its lines
// through their points over the y range, fills below one chosen line, labels the range on the
// left and, when asked, the points' x values below (dates, or month names).
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LineGraph extends View {

	private static final int AXIS_LABEL_FONT_SIZE = 12;

	/**
	 * How the x values are labelled: Date reads them as milliseconds since the epoch, MonthString
	 * as month numbers 1 to 12.
	 */
	public enum AxisType {
		Date, MonthString
	}

	private ArrayList<Line> mLines = new ArrayList<Line>();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private AxisType mAxisType = AxisType.Date;
	private boolean mShouldShowDates = false;
	private float mMinY = 0;
	private float mMaxY = 1;
	private int mLineToFill = -1;

	public LineGraph(Context context) {
		super(context);
	}

	public LineGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setyAxisType(AxisType axisType) {
		mAxisType = axisType;
		invalidate();
	}

	public void setShouldShowDates(boolean shouldShowDates) {
		mShouldShowDates = shouldShowDates;
		invalidate();
	}

	public void removeAllLines() {
		mLines.clear();
		invalidate();
	}

	public void addLine(Line line) {
		mLines.add(line);
		invalidate();
	}

	public void setRangeY(float min, float max) {
		mMinY = min;
		mMaxY = max;
		invalidate();
	}

	/**
	 * Index of the line whose area down to the bottom is filled.
	 */
	public void setLineToFill(int index) {
		mLineToFill = index;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float minX = Float.MAX_VALUE;
		float maxX = -Float.MAX_VALUE;
		for (Line line : mLines) {
			for (LinePoint point : line.getPoints()) {
				minX = Math.min(minX, point.getX());
				maxX = Math.max(maxX, point.getX());
			}
		}
		if (minX > maxX) {
			return;
		}
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float axisTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, AXIS_LABEL_FONT_SIZE, metrics);
		float padding = 4 * metrics.density;

		mPaint.setTextSize(axisTextSize);
		String minLabel = String.format(Locale.getDefault(), "%.1f", mMinY);
		String maxLabel = String.format(Locale.getDefault(), "%.1f", mMaxY);
		float left = getPaddingLeft() + 2 * padding + Math.max(mPaint.measureText(minLabel), mPaint.measureText(maxLabel));
		float right = getWidth() - getPaddingRight() - 2 * padding;
		float top = getPaddingTop() + padding + axisTextSize / 2;
		float bottom = getHeight() - getPaddingBottom() - padding - (mShouldShowDates ? axisTextSize + padding : axisTextSize / 2);
		if (bottom <= top || right <= left) {
			return;
		}

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.LTGRAY);
		mPaint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawLine(left, top, right, top, mPaint);
		canvas.drawLine(left, bottom, right, bottom, mPaint);
		mPaint.setColor(Color.GRAY);
		canvas.drawText(maxLabel, left - padding, top + axisTextSize / 3, mPaint);
		canvas.drawText(minLabel, left - padding, bottom + axisTextSize / 3, mPaint);

		for (int i = 0; i < mLines.size(); i++) {
			ArrayList<LinePoint> points = mLines.get(i).getPoints();
			if (points.isEmpty()) {
				continue;
			}
			Path path = new Path();
			for (int j = 0; j < points.size(); j++) {
				float x = toX(points.get(j).getX(), minX, maxX, left, right);
				float y = toY(points.get(j).getY(), top, bottom);
				if (j == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			int color = mLines.get(i).getColor();
			if (i == mLineToFill) {
				Path fill = new Path(path);
				fill.lineTo(toX(points.get(points.size() - 1).getX(), minX, maxX, left, right), bottom);
				fill.lineTo(toX(points.get(0).getX(), minX, maxX, left, right), bottom);
				fill.close();
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(Color.argb(60, Color.red(color), Color.green(color), Color.blue(color)));
				canvas.drawPath(fill, mPaint);
			}
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(2 * metrics.density);
			mPaint.setColor(color);
			canvas.drawPath(path, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
			for (LinePoint point : points) {
				canvas.drawCircle(toX(point.getX(), minX, maxX, left, right), toY(point.getY(), top, bottom), 3 * metrics.density, mPaint);
			}
		}

		if (mShouldShowDates && !mLines.isEmpty()) {
			// Labels the first line's points, leaving out any label that would overlap the one before.
			mPaint.setColor(Color.DKGRAY);
			mPaint.setTextAlign(Paint.Align.CENTER);
			float lastRight = -Float.MAX_VALUE;
			for (LinePoint point : mLines.get(0).getPoints()) {
				String label = xLabel(point.getX());
				float halfWidth = mPaint.measureText(label) / 2;
				float x = Math.min(Math.max(toX(point.getX(), minX, maxX, left, right), halfWidth), getWidth() - halfWidth);
				if (x - halfWidth > lastRight + padding) {
					canvas.drawText(label, x, bottom + padding + axisTextSize, mPaint);
					lastRight = x + halfWidth;
				}
			}
		}
	}

	private float toX(float x, float minX, float maxX, float left, float right) {
		if (maxX == minX) {
			return (left + right) / 2;
		}
		return left + (right - left) * (x - minX) / (maxX - minX);
	}

	private float toY(float y, float top, float bottom) {
		if (mMaxY == mMinY) {
			return (top + bottom) / 2;
		}
		return bottom - (bottom - top) * (y - mMinY) / (mMaxY - mMinY);
	}

	private String xLabel(float x) {
		if (mAxisType == AxisType.MonthString) {
			int month = Math.round(x);
			String[] months = new DateFormatSymbols().getShortMonths();
			return month >= 1 && month <= 12 ? months[month - 1] : String.valueOf(month);
		}
		return DateFormat.getDateInstance(DateFormat.SHORT).format(new Date((long) x));
	}
}
