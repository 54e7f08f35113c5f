/*
 * Draws one nine of a course table as a grid of square cells: two label columns and nine hole
 * columns, with a header row of hole numbers and rows for distance, index, par, my par and
 * strokes. onMeasure sets the height to six cell widths, and onDraw positions everything from
 * columnWidth = width / 11. Each hole's values come from TableAdapter.getData(). Each entry is
 * cast to HoleResult, and its getColumnData values fill rows 1 onward in order. setResults and
 * setNineIndex store state and invalidate the view; one Paint is reused, and its settings carry
 * between steps.
 */
package cz.seltevex.teetimebase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import cz.seltevex.teetimebase.model.tabledata.HoleResult;
import cz.seltevex.teetimebase.model.tabledata.TableAdapter;

/**
 * Custom view for display scorecard
 *
 */
public class ScoreTableViewPlayingHCP extends View {

    /**
     * Two label columns plus nine hole columns, with no sum columns.
     */
    private static final int NUMBER_OF_COLUMNS = 11;
    /**
     * A header row plus five data rows, matching the size of the labels array.
     */
    private static final int NUMBER_OF_ROWS = 6;

    private Paint paint = new Paint();

    private TableAdapter results;
    /**
     * Row 0's label stays empty because that row holds the hole numbers.
     */
    private String[] labels = new String[NUMBER_OF_ROWS];
    /**
     * 0 shows holes 1–9; any other value shows holes 10–18.
     */
    private int nineIndex;

    private int holeInOneColor;
    private int albatrosColor;
    private int eagleColor;
    private int birdieColor;
    private int parColor;
    private int bogeyColor;
    private int dBogeyColor;
    private int tBogeyColor;
    private int otherColor;


    public ScoreTableViewPlayingHCP(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels(context);
        initColors(context);
    }

    public ScoreTableViewPlayingHCP(Context context) {
        super(context);
        initLabels(context);
        initColors(context);
    }

    private void initLabels(Context context) {
        labels[0] = "";
        labels[1] = context.getString(R.string.table_label_distance);
        labels[2] = context.getString(R.string.table_label_index);
        labels[3] = context.getString(R.string.table_label_par);
        labels[4] = context.getString(R.string.table_label_mypar);
        labels[5] = context.getString(R.string.table_label_strokes);
    }

    private void initColors(Context context) {
        holeInOneColor = context.getResources().getColor(R.color.hole_in_one);
        albatrosColor = context.getResources().getColor(R.color.albatros);
        eagleColor = context.getResources().getColor(R.color.eagle);
        birdieColor = context.getResources().getColor(R.color.birdie);
        parColor = context.getResources().getColor(R.color.par);
        bogeyColor = context.getResources().getColor(R.color.bogey);
        dBogeyColor = context.getResources().getColor(R.color.d_bogey);
        tBogeyColor = context.getResources().getColor(R.color.t_bogey);
        otherColor = context.getResources().getColor(R.color.other);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        int columnWidth = width / NUMBER_OF_COLUMNS;

        int fontSize = (int) (columnWidth * 0.5f);
        // For example, width 440 gives columnWidth 40, fontSize 20 and yBottom 40 - 10 - 2 = 28,
        // with a measured height of 240.
        int yBottom = columnWidth - (columnWidth - fontSize) / 2 - 2; // base y for text

        //background
        paint.setAntiAlias(false);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width, getHeight(), paint);

        //labels
        paint.setAntiAlias(true);
        paint.setTextSize(fontSize);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        paint.setColor(Color.GRAY);
        for (int i = 0; i < NUMBER_OF_ROWS; i++) {
            // Only row 1's label is drawn at 0.8 of the font size; the size is reset for every
            // other row.
            if (i == 1) {
                paint.setTextSize(fontSize * 0.8f);
            } else {
                paint.setTextSize(fontSize);
            }
            canvas.drawText(labels[i], fontSize * 0.3f, i * columnWidth + yBottom, paint);
        }

        //numbers for holes
        paint.setTextAlign(Paint.Align.CENTER);
        // Columns 2 to 10 get hole numbers 1–9, or 10–18 for the second nine, still in the labels'
        // gray.
        for (int i = 2; i < NUMBER_OF_COLUMNS; i++) {
            int number;
            if (nineIndex == 0) {
                number = i - 1;
            } else {
                number = 9 + (i - 1);
            }

            int centerX = i * columnWidth + columnWidth / 2;

            canvas.drawText(String.valueOf(number), centerX, yBottom, paint);
        }

        //text for every hole
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        if (results != null) {
            for (int i = 0; i < 9; i++) {
                int holeIndex;

                if (nineIndex == 0) {
                    holeIndex = i;
                } else {
                    holeIndex = i + 9;
                }

                int centerX = (i + 2) * columnWidth + columnWidth / 2;

                // Uses entry 0–8, or 9–17 for the second nine. The cast requires every such entry
                // to be a tabledata HoleResult.
                HoleResult holeResult = (HoleResult) results.getData().get(holeIndex);

                // j is the row the next value goes to. The first value lands in row 1 (distance)
                // and the fifth in row 5 (strokes).
                int j = 1;
                for (Integer value : holeResult.getColumnData()) {
                    String textValue = String.valueOf(value);
                    // Only row 5 gets an explicit sign: -2 shows "-2", 3 shows "+3" and 0 stays
                    // "0".
                    if ((value < 0) && (j == 5)) {
                        textValue = "-" + String.valueOf(Math.abs(value));
                    }
                    if ((value > 0) && (j == 5)) {
                        textValue = "+" + String.valueOf(Math.abs(value));
                    }

                    if (j == 1) {
                        // Row 1 values are drawn at 0.9 of the font size; the size is reset for
                        // the other rows.
                        paint.setTextSize(fontSize * 0.9f);
                    } else {
                        paint.setTextSize(fontSize);
                    }

                    // Rows 1 and 2 are gray and normal, row 4 is black and bold, and rows 3 and 5
                    // are black and normal.
                    if (j < 3) {
                        paint.setColor(Color.GRAY);
                        paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    } else if (j == 4) {
                        paint.setColor(Color.BLACK);
                        paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        paint.setColor(Color.BLACK);
                        paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }


                    canvas.drawText(textValue, centerX, j * columnWidth + yBottom, paint);

                    j++;
                }

            }
        }

        //grid lines
        paint.setAntiAlias(false);
        for (int i = 2; i < NUMBER_OF_COLUMNS; i++) {
            // The line at column 2 is 2 px in the accent color and separates the labels from the
            // holes. The other vertical lines are 1 px light gray.
            if (i == 2) {
                paint.setColor(getResources().getColor(R.color.accent));
                paint.setStrokeWidth(2);
            } else {
                paint.setColor(Color.LTGRAY);
                paint.setStrokeWidth(1);
            }
            canvas.drawLine(i * columnWidth, 0, i * columnWidth, height, paint);

        }

        for (int i = 1; i < NUMBER_OF_ROWS; i++) {
            // The line under the header row is also 2 px in the accent color; the lower row lines
            // are 1 px light gray.
            if (i == 1) {
                paint.setColor(getResources().getColor(R.color.accent));
                paint.setStrokeWidth(2);
            } else {
                paint.setColor(Color.LTGRAY);
                paint.setStrokeWidth(1);
            }
            canvas.drawLine(0, i * columnWidth, width, i * columnWidth, paint);

        }
    }

    /**
     * -1 becomes "-", 0 becomes "" when isHide0 is true, and any other value becomes its decimal
     * string.
     */
    private String getNumberToString(int value, Boolean isHide0) {
        if (value == -1) {
            return "-";
        } else {

            if ((isHide0) && (value == 0)) {
                return "";
            }
            return String.valueOf(value);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int columnWidth = widthSize / NUMBER_OF_COLUMNS;
        // Six cell widths tall so cells stay square: width 440 gives columnWidth 40 and a
        // requested height of 240.
        int heightSize = columnWidth * NUMBER_OF_ROWS;
        heightSize = resolveSize(heightSize, heightMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);
    }

    public TableAdapter getResults() {
        return results;
    }

    public void setResults(TableAdapter results) {
        // A null adapter or empty data is stored as null, so onDraw draws only the labels, the
        // header and the grid.
        if ((results == null) || (results.getData().size() == 0)) {
            this.results = null;
        } else {
            this.results = results;
        }

        invalidate(); //request to redraw
    }

    private int getColorForType(String resType) {

        // Exact, case-sensitive match on the result type; any unlisted type gets otherColor.
        if (resType.equals("HOLEINONE")) {
            return holeInOneColor;
        } else if (resType.equals("ALBATROS")) {
            return albatrosColor;
        } else if (resType.equals("EAGLE")) {
            return eagleColor;
        } else if (resType.equals("BIRDIE")) {
            return birdieColor;
        } else if (resType.equals("PAR")) {
            return parColor;
        } else if (resType.equals("BOGEY")) {
            return bogeyColor;
        } else if (resType.equals("DBOGEY")) {
            return dBogeyColor;
        } else if (resType.equals("TBOGEY")) {
            return tBogeyColor;
        } else {
            return otherColor;
        }
    }

    public int getNineIndex() {
        return nineIndex;
    }

    public void setNineIndex(int nineIndex) {
        // Takes effect on the next draw through invalidate.
        this.nineIndex = nineIndex;
        invalidate();
    }
}
