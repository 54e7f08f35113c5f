/*
 * Slides a header view up out of sight as the grid scrolls down and brings it back as soon as the
 * user scrolls up, without waiting for the top of the grid. Subclasses must assign gridView,
 * quickReturnView and isQuickReturnEnabled in initGridViewAndQuickReturn, which runs from
 * onViewCreated. onActivityCreated attaches the listeners only if all three are set. A layout
 * listener keeps the header height, the cached list height and the top padding current. A scroll
 * listener turns the grid's scroll offset into a header translation through a three-state machine.
 */
package cz.seltevex.teetimebase.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;

import cz.seltevex.teetimebase.QuickReturnGridView;

/**
 * Base fragment for GridView with QuickReturn 
 */
public abstract class QuickReturnFragment extends Fragment {
	private static final int STATE_ONSCREEN = 0;
	private static final int STATE_OFFSCREEN = 1;
	private static final int STATE_RETURNING = 2;
	private int mState = STATE_ONSCREEN;
	protected boolean isQuickReturnEnabled = false;

	private int mScrollY;
	/**
	 * Lowest raw offset seen while the header is off screen; how far the user has scrolled back up
	 * is measured from it.
	 */
	private int mMinRawY = 0;

	private TranslateAnimation anim;

	protected View quickReturnView;
	private int mQuickReturnHeight;
	private int mCachedVerticalScrollRange;

	protected QuickReturnGridView gridView;

	private boolean shouldResetTranslate = false;

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initGridViewAndQuickReturn();
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if(isQuickReturnEnabled && gridView != null && quickReturnView != null) {
			initListeners();
		}
	}

	protected abstract void initGridViewAndQuickReturn();

	/**
	 * Reset quick return header
	 */
	public void resetTranslateValue() {
		mMinRawY = 0;
		shouldResetTranslate = true;
		mState = STATE_ONSCREEN;
		// Needs quickReturnView to be set; the next scroll checks use this fresh height.
		mQuickReturnHeight = quickReturnView.getHeight();
	}

	@SuppressWarnings("deprecation")
	private void initListeners() {
		ViewTreeObserver observer = gridView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Runs on every layout pass, so a change in header height is picked up and the
				// padding is set again.
				mQuickReturnHeight = quickReturnView.getHeight();
				gridView.computeScrollY();
				mCachedVerticalScrollRange = gridView.getListHeight();

				setGridViewPadding();
			}
		});

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@SuppressLint("NewApi")
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mScrollY = 0;
				int translationY = 0;

				if(!shouldResetTranslate) {
					if (gridView.scrollYIsComputed()) {
						mScrollY = gridView.getComputedScrollY();
					}

					// rawY is the header's natural offset: the negative top padding minus the
					// scroll, with the scroll capped at the scrollable range.
					int rawY = -gridView.getPaddingTop()
							- Math.min(mCachedVerticalScrollRange - gridView.getHeight(), mScrollY);
					
					switch (mState) {
					case STATE_OFFSCREEN:
						if (rawY <= mMinRawY) {
							mMinRawY = rawY;
							return;
						} else {
							mState = STATE_RETURNING;
						}
						translationY = rawY;
						break;

					case STATE_ONSCREEN:
						if (rawY < -mQuickReturnHeight) {
							mState = STATE_OFFSCREEN;
							mMinRawY = rawY;
						}
						translationY = rawY;
						break;

					case STATE_RETURNING:
						// With a height of 100, mMinRawY -500 and rawY -450, the translation is
						// -50 and the header is half shown. At rawY -380 it would be +20, so it is
						// clamped to 0 and mMinRawY moves to -480, keeping the header pinned.
						translationY = (rawY - mMinRawY) - mQuickReturnHeight;
						if (translationY > 0) {
							translationY = 0;
							mMinRawY = rawY - mQuickReturnHeight;
						}

						if (rawY > 0) {
							mState = STATE_ONSCREEN;
							translationY = rawY;
						}

						if (translationY < -mQuickReturnHeight) {
							mState = STATE_OFFSCREEN;
							mMinRawY = rawY;
						}
						break;
					}
				} else {
					// after a reset, apply translation 0 once and clear the flag
					shouldResetTranslate = false;
				}
				
				// Once the header is well past hidden, for example a translation of -120 or less
				// with height 100, no update is applied and the header keeps its last position.
				if(translationY <= -(mQuickReturnHeight * 1.20f) || mScrollY <= -mQuickReturnHeight) {
					return;
				}

				if(Build.VERSION.SDK_INT <= 11) {
					// Animation API used to support 2.3 as well
					anim = new TranslateAnimation(0, 0, translationY, translationY);
					anim.setFillAfter(true);
					anim.setDuration(0);
					quickReturnView.startAnimation(anim);
				} else {
					quickReturnView.setTranslationY(translationY);
				}
			}
		});
	}

	private void setGridViewPadding() {
		int left = gridView.getPaddingLeft();
		int right = gridView.getPaddingRight();
		int bottom = gridView.getPaddingBottom();
		// Top padding equal to the header height keeps the first rows from starting under the
		// header; the other paddings are kept.
		gridView.setPadding(left, mQuickReturnHeight, right, bottom);
	}
}
