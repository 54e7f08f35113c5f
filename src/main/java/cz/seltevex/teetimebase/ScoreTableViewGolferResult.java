/*
 * Draws one nine of a golfer's round as a grid of square cells: two label columns, nine hole
 * columns, a column with sums for the nine shown and a column with full-round totals. onMeasure
 * makes the height five cell widths, so every cell is columnWidth square, and onDraw derives every
 * position from that width. setResults and setNineIndex store the data and the choice of nine,
 * then call invalidate, so the next onDraw repaints with them. onDraw reuses one Paint, so the
 * color, size, alignment and typeface set in one drawing step carry into the next step unless it
 * sets them again.
 */
package cz.seltevex.teetimebase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import cz.seltevex.teetimebase.model.tournament.HoleResult;
import cz.seltevex.teetimebase.model.tournament.RoundResults;

/**
 * custom view for displaying scorecard
 *
 */
public class ScoreTableViewGolferResult extends View {

    /**
     * Two label columns, nine hole columns, one sum column for the nine shown and one for the
     * whole round. onDraw finds the two sum columns as NUMBER_OF_COLUMNS - 2 and NUMBER_OF_COLUMNS
     * - 1.
     */
    private static final int NUMBER_OF_COLUMNS = 13;
    /**
     * A header row with hole numbers, then par, my par, strokes and Stableford rows, in the order
     * onDraw fills them.
     */
    private static final int NUMBER_OF_ROWS = 5;

    /**
     * Shared by every drawing step. Each step overwrites only the attributes it needs, so it
     * inherits whatever it does not set.
     */
    private Paint paint = new Paint();

    /**
     * Null when no round is set or the round has no holes. onDraw then draws only the labels, the
     * header and the grid.
     */
    private RoundResults results;
    /**
     * Both constructors replace this with localized strings. Entry i is the label drawn in row i.
     */
    private String[] labels = {"Jamka", "Par", "Muj par", "Rány", "Stablef."};
    /**
     * 0 shows holes 1–9 with the FIRST9 sums. Any other value shows holes 10–18 with the SECOND9
     * sums.
     */
    private int nineIndex;

    /**
     * Background colors for the strokes cell, chosen by getColorForType from the hole's result
     * type.
     */
    private int holeInOneColor;
    private int albatrosColor;
    private int eagleColor;
    private int birdieColor;
    private int parColor;
    private int bogeyColor;
    private int dBogeyColor;
    private int tBogeyColor;
    private int otherColor;


    public ScoreTableViewGolferResult(Context context, AttributeSet attrs) {
        super(context, attrs);

        labels = new String[]{context.getString(R.string.turnament_result_table_hole),
                context.getString(R.string.turnament_result_table_par),
                context.getString(R.string.turnament_result_table_my_par),
                context.getString(R.string.turnament_result_table_strikes),
                context.getString(R.string.turnament_result_table_stableford)};

        initColors(context);
    }

    public ScoreTableViewGolferResult(Context context) {
        super(context);
        initColors(context);

        labels = new String[]{context.getString(R.string.turnament_result_table_hole),
                context.getString(R.string.turnament_result_table_par),
                context.getString(R.string.turnament_result_table_my_par),
                context.getString(R.string.turnament_result_table_strikes),
                context.getString(R.string.turnament_result_table_stableford)};
    }

    /**
     * Reads the result-type colors once at construction, so onDraw only reads fields.
     */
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

        // Integer division leaves up to 12 spare pixels. For example, width 660 gives columnWidth
        // 50 and 10 spare pixels on the right, which land in the gray area because that area runs
        // to the full width.
        int columnWidth = width / NUMBER_OF_COLUMNS;

        int fontSize = (int) (columnWidth * 0.5f);
        // This puts the text baseline inside a cell. With columnWidth 50, fontSize is 25 and
        // yBottom is 50 - 12 - 2 = 36 for row 0. Other rows add row * columnWidth.
        int yBottom = columnWidth - (columnWidth - fontSize) / 2 - 2; // base y for text

        //background
        paint.setAntiAlias(false);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width, getHeight(), paint);

        //gray area
        paint.setColor(Color.GRAY);
        // Gray background for both sum columns, from column 11 to the full width.
        canvas.drawRect(columnWidth * (NUMBER_OF_COLUMNS - 2), 0, width, getHeight(), paint);

        //dark gray area
        paint.setColor(Color.DKGRAY);
        // Only the header cells of the sum columns are dark gray, behind the nine number and the
        // two-line total label.
        canvas.drawRect(columnWidth * (NUMBER_OF_COLUMNS - 2), 0, width, columnWidth, paint);

        //color fields for pars
        if (results != null) {
            // The fill pass runs before any text, so the numbers are drawn on top of the colored
            // cells.
            for (int i = 0; i < 9; i++) {
                int holeIndex;

                if (nineIndex == 0) {
                    holeIndex = i;
                } else {
                    holeIndex = i + 9;
                }

                int centerX = (i + 2) * columnWidth;
                // Row 3 is the strokes row, so only that row is colored by result type.
                int centerY = columnWidth * 3;

                // The results must supply holes 0–8, or 9–17 when the second nine is shown.
                HoleResult holeResult = results.getHole(holeIndex);
                paint.setColor(getColorForType(holeResult.getResType()));

                canvas.drawRect(centerX, centerY, centerX + columnWidth, centerY + columnWidth, paint);
            }

        }

        //labels
        paint.setAntiAlias(true);
        paint.setTextSize(fontSize);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        paint.setColor(Color.GRAY);
        for (int i = 0; i < NUMBER_OF_ROWS; i++) {
            // The x offset of 0.3 font sizes keeps labels off the left edge. For example, fontSize
            // 25 gives x = 7.5.
            canvas.drawText(labels[i], fontSize * 0.3f, i * columnWidth + yBottom, paint);
        }

        //numbers for holes
        paint.setTextAlign(Paint.Align.CENTER);
        // Columns 2 to 10 get hole numbers: column i shows i - 1 on the first nine (1–9) and i + 8
        // on the second (10–18). They are still drawn in the gray set for the labels.
        for (int i = 2; i < NUMBER_OF_COLUMNS - 2; i++) {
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

        // Chooses which half the sum column adds up, matching the holes drawn.
        RoundResults.Part part;

        if (nineIndex == 0) {
            part = RoundResults.Part.FIRST9;
        } else {
            part = RoundResults.Part.SECOND9;
        }

        if (results != null) {
            for (int i = 0; i < 9; i++) {
                // Reset for each hole, because the strokes text below changes the color.
                paint.setColor(Color.BLACK);

                int holeIndex;

                if (nineIndex == 0) {
                    holeIndex = i;
                } else {
                    holeIndex = i + 9;
                }

                int centerX = (i + 2) * columnWidth + columnWidth / 2;

                HoleResult holeResult = results.getHole(holeIndex);

                String par = holeResult.getPar().toString();
                // A row's baseline is row * columnWidth + yBottom. Par goes in row 1, my par in
                // row 2 and Stableford in row 4.
                canvas.drawText(par, centerX, columnWidth * 1 + yBottom, paint);

                String myPar = holeResult.getMyPar().toString();
                canvas.drawText(myPar, centerX, columnWidth * 2 + yBottom, paint);

                String stableFord = holeResult.getStableFord().toString();
                canvas.drawText(stableFord, centerX, columnWidth * 4 + yBottom, paint);

                // Strokes text is black for HOLEINONE through BOGEY and white for DBOGEY, TBOGEY
                // and any other type.
                paint.setColor(getTextColorForType(holeResult.getResType()));

                // With hiding on, -1 shows as "-" and 0 leaves the cell empty.
                String btto = getNumberToString(holeResult.getBtto(), true);
                canvas.drawText(btto, centerX, columnWidth * 3 + yBottom, paint);
            }

            //sums
            paint.setColor(Color.WHITE);
            // Centre of column 11, for example 11 * 50 + 25 = 575 when columnWidth is 50.
            float resultX = columnWidth * (NUMBER_OF_COLUMNS - 2) + columnWidth / 2;

            String sumPAR = String.valueOf(results.getSum(RoundResults.ScoreType.PAR, part));
            canvas.drawText(sumPAR, resultX, columnWidth * 1 + yBottom, paint);
            String sumMyPAR = String.valueOf(results.getSum(RoundResults.ScoreType.MYPAR, part));
            canvas.drawText(sumMyPAR, resultX, columnWidth * 2 + yBottom, paint);
            // Hiding is off here, so a sum of 0 shows "0", while -1 still shows "-".
            String sumBTTO = getNumberToString(results.getSum(RoundResults.ScoreType.BTTO, part), false);
            canvas.drawText(sumBTTO, resultX, columnWidth * 3 + yBottom, paint);
            String sumStableford = String.valueOf(results.getSum(RoundResults.ScoreType.STABLEFORD, part));
            canvas.drawText(sumStableford, resultX, columnWidth * 4 + yBottom, paint);


            // Centre of column 12, the full-round totals, for example 625 when columnWidth is 50.
            float resultTotalSumX = columnWidth * (NUMBER_OF_COLUMNS - 1) + columnWidth / 2;

            String sumPAR18 = String.valueOf(results.getSum(RoundResults.ScoreType.PAR, RoundResults.Part.ALL));
            canvas.drawText(sumPAR18, resultTotalSumX, columnWidth * 1 + yBottom, paint);
            String sumMyPAR18 = String.valueOf(results.getSum(RoundResults.ScoreType.MYPAR, RoundResults.Part.ALL));
            canvas.drawText(sumMyPAR18, resultTotalSumX, columnWidth * 2 + yBottom, paint);
            String sumBTTO18 = getNumberToString(results.getSum(RoundResults.ScoreType.BTTO, RoundResults.Part.ALL), false);
            canvas.drawText(sumBTTO18, resultTotalSumX, columnWidth * 3 + yBottom, paint);
            String sumStableford18 = String.valueOf(results.getSum(RoundResults.ScoreType.STABLEFORD, RoundResults.Part.ALL));
            canvas.drawText(sumStableford18, resultTotalSumX, columnWidth * 4 + yBottom, paint);
        }

        // The total label is drawn whether or not results are set, at 0.8 of the font size.
        paint.setTextSize(fontSize * 0.8f);
        paint.setColor(Color.LTGRAY);
        String textTotal1 = getContext().getString(R.string.scorecard_total_label_first_row);
        // The two label lines sit around the header baseline. With fontSize 25 and yBottom 36, the
        // baselines are 36 - 12 - 2 = 22 and 36 + 12 - 2 = 46.
        canvas.drawText(textTotal1, columnWidth * (NUMBER_OF_COLUMNS - 1) + columnWidth / 2 + 1, yBottom - fontSize / 2 - 2, paint);

        String textTotal2 = getContext().getString(R.string.scorecard_total_label_second_row);
        canvas.drawText(textTotal2, columnWidth * (NUMBER_OF_COLUMNS - 1) + columnWidth / 2 + 1, yBottom + fontSize / 2 - 2, paint);

        //text with the number of the nine
        paint.setTextSize(fontSize);
        // Shows nineIndex + 1, so 1 or 2 for the expected index values.
        canvas.drawText(String.valueOf(nineIndex + 1), columnWidth * (NUMBER_OF_COLUMNS - 2) + columnWidth / 2 + 1, yBottom, paint);

        //grid lines
        paint.setColor(Color.LTGRAY);
        // The grid is drawn last, so its lines lie over the fills and the text.
        paint.setStrokeWidth(2);
        paint.setAntiAlias(false);
        // Lines run from column 2 through column 12 with none at column 1, so the label area reads
        // as one two-column cell.
        for (int i = 2; i < NUMBER_OF_COLUMNS; i++) {
            canvas.drawLine(i * columnWidth, 0, i * columnWidth, height, paint);
        }

        for (int i = 1; i < NUMBER_OF_ROWS; i++) {
            canvas.drawLine(0, i * columnWidth, width, i * columnWidth, paint);

        }
    }

    /**
     * Formats a score. -1 becomes "-", 0 becomes "" only when isHide0 is true, and any other value
     * becomes its decimal string. isHide0 is unboxed, so callers must pass a non-null value.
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
        // Width comes from the parent's spec. Height is five cell widths, so cells stay square:
        // width 650 gives columnWidth 50 and a requested height of 250, which resolveSize may
        // still limit by the height spec.
        int widthSize = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int columnWidth = widthSize / NUMBER_OF_COLUMNS;
        int heightSize = columnWidth * NUMBER_OF_ROWS;
        heightSize = resolveSize(heightSize, heightMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);
    }

    public RoundResults getResults() {
        return results;
    }

    public void setResults(RoundResults results) {
        // A null round, a null hole list and an empty hole list are all stored as null, which
        // onDraw treats as no data.
        if ((results == null) || (results.getHoleResults() == null) || (results.getHoleResults().size() == 0)) {
            this.results = null;
        } else {
            this.results = results;
        }

        invalidate(); //request to redraw
    }

    /**
     * Matches the result type exactly and case-sensitively. Any unlisted type gets otherColor.
     */
    private int getColorForType(String resType) {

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

    /**
     * Picks a strokes text color that contrasts with the fill getColorForType chooses for the same
     * type.
     */
    private int getTextColorForType(String resType) {

        if (resType.equals("HOLEINONE")) {
            return Color.BLACK;
        } else if (resType.equals("ALBATROS")) {
            return Color.BLACK;
        } else if (resType.equals("EAGLE")) {
            return Color.BLACK;
        } else if (resType.equals("BIRDIE")) {
            return Color.BLACK;
        } else if (resType.equals("PAR")) {
            return Color.BLACK;
        } else if (resType.equals("BOGEY")) {
            return Color.BLACK;
        } else if (resType.equals("DBOGEY")) {
            return Color.WHITE;
        } else if (resType.equals("TBOGEY")) {
            return Color.WHITE;
        } else {
            return Color.WHITE;
        }
    }

    public int getNineIndex() {
        return nineIndex;
    }

    /**
     * set which nine is displayed
     * @param nineIndex 0/1
     */
    public void setNineIndex(int nineIndex) {
        // Takes effect on the next draw through invalidate. Any non-zero value is treated as the
        // second nine.
        this.nineIndex = nineIndex;
        invalidate();
    }
}
