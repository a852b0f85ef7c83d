/*
 * Vertical wheel picker: it draws the current item in a tinted band at the center, with neighbors
 * above and below, and turns vertical drags into whole item steps. Every change goes through
 * setCurrentItem, which wraps or clamps the index and notifies change listeners. Scroll listeners
 * hear when a drag starts and ends. An adapter must be set before any index can be chosen.
 */
package com.ralleno.whhotel.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 可上下拖动选择的滚轮：中间一行为当前项，循环滚轮的下标按项数取模
 */
public class MyWheelView extends View {

	private AbWheelAdapter mAdapter;
	private String mLabel;
	private boolean mCyclic;
	private int mCurrentItem;
	/**
	 * Number of rows the measured height makes room for.
	 */
	private int mVisibleItems = 5;
	/**
	 * Padding added to the text size to give one row's height.
	 */
	private int mAdditionalItemHeight = 20;
	private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCenterPaint = new Paint();
	private final List<AbOnWheelChangedListener> mChangingListeners = new ArrayList<AbOnWheelChangedListener>();
	private final List<AbOnWheelScrollListener> mScrollingListeners = new ArrayList<AbOnWheelScrollListener>();
	/**
	 * Last finger position, and the drag distance not yet turned into whole steps.
	 */
	private float mLastY;
	private float mScrollOffset;

	public MyWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mValuePaint.setColor(Color.BLACK);
		mValuePaint.setTextAlign(Paint.Align.CENTER);
		mValuePaint.setTextSize(40);
		mLabelPaint.setColor(Color.BLACK);
		mLabelPaint.setTextSize(40);
		mCenterPaint.setColor(0x3300a0e9);
	}

	public void setAdapter(AbWheelAdapter adapter) {
		mAdapter = adapter;
		// Pulls the current index back inside a smaller adapter; with an empty adapter,
		// setCurrentItem does nothing.
		if (mCurrentItem >= adapter.getItemsCount()) {
			setCurrentItem(adapter.getItemsCount() - 1);
		}
		invalidate();
	}

	public AbWheelAdapter getAdapter() {
		return mAdapter;
	}

	public void setLabel(String label) {
		mLabel = label;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		// Applies from the next setCurrentItem or draw onward; the current index is not rewrapped.
		mCyclic = cyclic;
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public void setAdditionalItemHeight(int height) {
		mAdditionalItemHeight = height;
		requestLayout();
	}

	public void setLabelTextSize(int size) {
		mLabelPaint.setTextSize(size);
		requestLayout();
	}

	public void setValueTextSize(int size) {
		mValuePaint.setTextSize(size);
		requestLayout();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * 循环滚轮取模，非循环滚轮限制在首尾之间
	 */
	public void setCurrentItem(int index) {
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (mCyclic) {
			// Floor modulo, so with 5 items -1 becomes 4 and 7 becomes 2. The clamp below would
			// turn 7 into 4.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		// Listeners receive the old and new index, and fire only on a real change.
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (AbOnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(AbOnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addScrollingListener(AbOnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	private int getItemHeight() {
		// With the defaults this is 40 + 20 = 60 pixels.
		return (int) mValuePaint.getTextSize() + mAdditionalItemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 5 rows of 60, that is 300 pixels, limited by the parent's measure spec.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getItemHeight() * mVisibleItems, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			mScrollOffset = 0;
			for (AbOnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingStarted(this);
			}
			// Consuming DOWN is what makes the view receive the moves that follow.
			return true;
		case MotionEvent.ACTION_MOVE:
			mScrollOffset += event.getY() - mLastY;
			mLastY = event.getY();
			// A finger moved down by 130 pixels gives 2 steps of 60 and keeps 10 as the offset, so
			// the index drops by 2 and earlier items reach the center. The cast truncates toward
			// zero, so -70 gives -1 step.
			int steps = (int) (mScrollOffset / getItemHeight());
			if (steps != 0) {
				mScrollOffset -= steps * getItemHeight();
				setCurrentItem(mCurrentItem - steps);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The leftover offset is dropped, so the wheel jumps straight back to the current row
			// without animation.
			mScrollOffset = 0;
			invalidate();
			for (AbOnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingFinished(this);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		// A band one row high, centered behind the current item.
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, mCenterPaint);
		int count = mAdapter.getItemsCount();
		// Draws one extra row on each side, so with 5 visible rows it draws 3 above and 3 below,
		// and rows sliding in during a drag are already painted.
		int half = mVisibleItems / 2 + 1;
		// ascent is negative, so subtracting half the sum of ascent and descent centers the text
		// vertically; the drag offset shifts every row.
		float baseline = centerY + mScrollOffset - (mValuePaint.ascent() + mValuePaint.descent()) / 2;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = mAdapter.getItem(index);
			if (text != null) {
				canvas.drawText(text, getWidth() / 2f, baseline + i * itemHeight, mValuePaint);
			}
		}
		if (mLabel != null) {
			// The label sits on the center row and, with the default left alignment, starts three
			// quarters of the way across.
			canvas.drawText(mLabel, getWidth() * 3 / 4f, baseline, mLabelPaint);
		}
	}
}
