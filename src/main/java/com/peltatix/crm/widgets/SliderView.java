/*
 * A horizontal row whose content can be scrolled between 0 and mHolderWidth. Each constructor sets
 * the background and inflates slide_view_merge into the row, and setContentView adds views to
 * view_content. onInterceptTouchEvent records where each gesture starts, and onTouchEvent scrolls
 * by the finger's horizontal movement. The owner calls shrink, reset or adjust to snap the row
 * closed or open. reset and adjust animate through mScroller and computeScroll.
 */
package com.peltatix.crm.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.peltatix.crm.R;

public class SliderView extends LinearLayout {
	private static final String TAG = "SlideView";
	private Context mContext;
	private Scroller mScroller;
	/**
	 * Starts as 88 in dp, and initView converts it once to pixels. For example, at density 2.0 it
	 * becomes 176.
	 */
	private int mHolderWidth = 88;
	private float mLastX = 0;
	private float mLastY = 0;
	private LinearLayout mViewContent;
	/**
	 * A move is acted on only when its horizontal part is at least TAN times its vertical part.
	 */
	private static final int TAN = 2;

	public SliderView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		setBackgroundResource(R.drawable.gradient_background);
		initView();
	}

	public SliderView(Context context, Resources resources) {
		super(context);
		setBackgroundResource(R.drawable.gradient_background);
		initView();
	}

	public SliderView(Context context) {
		super(context);
		setBackgroundResource(R.drawable.gradient_background);
		initView();
	}

	private void initView() {
		this.setOrientation(HORIZONTAL);
		mContext = getContext();
		mScroller = new Scroller(mContext);
		View.inflate(mContext, R.layout.slide_view_merge, this);
		mViewContent = (LinearLayout) findViewById(R.id.view_content);
		mHolderWidth = Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, mHolderWidth, getResources().getDisplayMetrics()));
	}

	public void setContentView(View view) {
		mViewContent.addView(view);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Every swipe measures its moves from where its finger went down, also when a child takes the down.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mLastX = event.getX();
			mLastY = event.getY();
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			setPressed(false);
			setBackgroundResource(R.drawable.gradient_background);
			break;
		case MotionEvent.ACTION_MOVE:
			setBackgroundResource(R.drawable.gradient_background_white);
			float x = event.getX();
			float y = event.getY();
			float deltaX = x - mLastX;
			float delatY = y - mLastY;
			mLastX = x;
			mLastY = y;
			// For example, deltaX 6 and deltaY 4 give 6 < 8, so nothing scrolls. mLastX and mLastY
			// were already updated, so the next delta is measured from this event.
			if (Math.abs(deltaX) < Math.abs(delatY) * TAN) {
				break;
			}
			if (deltaX != 0) {
				Log.d("-------", getScrollX() + "");
				// The scroll offset moves opposite to the finger. Dragging left by 10 raises
				// scrollX by 10, and the result is clamped to 0..mHolderWidth.
				float newScrollX = getScrollX() - deltaX;
				if (newScrollX < 0) {
					newScrollX = 0;
				} else if (newScrollX > mHolderWidth) {
					newScrollX = mHolderWidth;
				}
				scrollTo((int) (newScrollX), 0);
			}
			this.setPressed(false);
			setBackgroundResource(R.drawable.gradient_background);
			break;

		default:
			break;
		}

		return super.onTouchEvent(event);
	}

	private void smoothScrollTo(int destX, int destY) {
		int scrollX = getScrollX();
		int delta = destX - scrollX;
		// The duration is 3 ms per pixel, so 176 pixels take 528 ms. invalidate triggers a redraw,
		// and the redraw calls computeScroll.
		mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame applies its current position and posts another
		// invalidate. Frames stop once computeScrollOffset returns false.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * Closes at once without animation, unlike reset.
	 */
	public void shrink() {
		int scrollx = getScrollX();
		if (scrollx != 0) {
			scrollTo(0, 0);
		}
	}

	public void reset() {
		setBackgroundResource(R.drawable.gradient_background);
		int scrollx = getScrollX();
		if (scrollx != 0) {
			smoothScrollTo(0, 0);
		}
	}

	/**
	 * Snap rule with a 20-pixel margin: below 20 the row closes, and within 20 of mHolderWidth it
	 * opens. Between those bounds, more decides. For example, with mHolderWidth 176 and scrollX
	 * 100, more=true opens to 176 and more=false closes to 0.
	 */
	public void adjust(boolean more) {
		int scrollx = getScrollX();
		if (scrollx != 0) {
			if (scrollx < 20) {
				smoothScrollTo(0, 0);
			} else {
				if (scrollx < mHolderWidth - 20) {
					if (more) {
						smoothScrollTo(mHolderWidth, 0);
					} else {
						smoothScrollTo(0, 0);
					}
				} else {
					smoothScrollTo(mHolderWidth, 0);
				}
			}
		}
	}
}
