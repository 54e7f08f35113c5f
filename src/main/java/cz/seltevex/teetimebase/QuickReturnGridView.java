/*
 * A GridView that forwards scroll changes to one optional callback and can estimate its absolute
 * vertical scroll offset. computeScrollY must run first: it measures every adapter item to build
 * cumulative top offsets and a total height. getComputedScrollY then combines the stored offset of
 * the first visible position with that child's current top. getGridScrollY gives only how far the
 * first child has scrolled off the top.
 */
package cz.seltevex.teetimebase;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class QuickReturnGridView extends GridView {



    public QuickReturnGridView(Context context) {
        super(context);

    }

    public QuickReturnGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // No callback is needed; scroll events before setCallbacks are simply not forwarded.
        if (mCallbacks != null) {
            mCallbacks.onScrollChanged();
        }
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    public static interface Callbacks {
        public void onScrollChanged();
    }
    private QuickReturnGridView.Callbacks mCallbacks;
    public void setCallbacks(QuickReturnGridView.Callbacks listener) {

        mCallbacks = listener;
    }

    private int mHeight;

    private int[] mItemOffsetY;
    private int mItemCount;
    private boolean scrollIsComputed = false;
    public boolean scrollYIsComputed() {
        return scrollIsComputed;
    }

    public int getListHeight() {
        return mHeight;
    }

    public void computeScrollY() {
        if (this.getAdapter() == null){
            return;
        }

        mHeight = 0;

        mItemCount = getAdapter().getCount();
        // The array is reused when the item count is unchanged and reallocated otherwise.
        if (mItemOffsetY == null || mItemOffsetY.length != mItemCount) {
            mItemOffsetY = new int[mItemCount];
        }

        for (int i = 0; i < mItemCount; ++i) {
            View view = getAdapter().getView(i, null, this);
            // UNSPECIFIED in both directions lets each item report its natural height.
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The offsets are running totals: heights 100, 80 and 120 give offsets 0, 100 and 180,
            // and mHeight 300.
            mItemOffsetY[i] = mHeight;
            mHeight += view.getMeasuredHeight();
        }
        scrollIsComputed = true;
    }

    public int getComputedScrollY() {
        int pos, nScrollY, nItemY;
        if (mItemOffsetY == null || mItemOffsetY.length == 0){
            return 0;
        }

        pos = this.getFirstVisiblePosition();
        nItemY = getChildAt(0).getTop();
        // For example, first visible position 2 with offset 180 and child top -30 gives a scroll
        // of 210.
        nScrollY = mItemOffsetY[pos] - nItemY;
        return nScrollY;
    }

    public int getGridScrollY()
    {
        int nScrollY = 0;

        int mFirstVisiblePosition = this.getFirstVisiblePosition();

        View firstView = this.getChildAt(0);
        if (firstView != null) {
            // The top is zero or negative once scrolled, so negating it gives a positive distance.
            nScrollY -= firstView.getTop();
        }

        return nScrollY;
    }
}
