/*
 * A list row made of two children: the back child, at index 0, is pinned to the right edge, and
 * the front child, at index 1, can be dragged left by up to the back child's width to uncover it.
 * ViewDragHelper handles the drags and the settle animations. Each position change derives a
 * Status from the front child's left edge and calls the SwipeListener only when that status
 * changes. On release, a leftward fling or a drag past half the width opens the row; any other
 * release closes it.
 */
package com.elmerio.xicheclient.ui.view.swipe;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 左滑露出按钮的列表行：第一个子视图为后面的按钮区（靠右），第二个为前面的内容
 */
public class SwipeLayout extends FrameLayout implements SwipeLayoutInterface {

	/**
	 * Close means the front child's left is 0, Open means it is -range, and Swiping covers
	 * everything in between.
	 */
	public enum Status {
		Close, Swiping, Open
	}

	public interface SwipeListener {
		void onClose(SwipeLayout layout);

		void onOpen(SwipeLayout layout);

		void onStartOpen(SwipeLayout layout);

		void onStartClose(SwipeLayout layout);
	}

	private final ViewDragHelper dragHelper;
	private Status status = Status.Close;
	private SwipeListener swipeListener;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				// Only the front child can be dragged; touches on the uncovered back child go to
				// its own views.
				return child == getFrontView();
			}

			@Override
			public int getViewHorizontalDragRange(View child) {
				return getRange();
			}

			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				// This keeps the front child within [-range, 0]. For example, with range 200, left
				// 50 becomes 0 and left -260 becomes -200.
				return Math.max(-getRange(), Math.min(0, left));
			}

			@Override
			public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
				dispatchSwipeEvent();
				invalidate();
			}

			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				// A release moving left opens the row. With no velocity, the row opens when more
				// than half is uncovered; for example, with range 200, left -120 < -100 opens it,
				// while -80 closes it. Any rightward velocity closes it.
				if (xvel < 0 || (xvel == 0 && releasedChild.getLeft() < -getRange() / 2)) {
					open();
				} else {
					close();
				}
			}
		});
	}

	public View getFrontView() {
		return getChildAt(1);
	}

	private View getBackView() {
		return getChildAt(0);
	}

	private int getRange() {
		return getBackView().getMeasuredWidth();
	}

	public void setSwipeListener(SwipeListener swipeListener) {
		this.swipeListener = swipeListener;
	}

	@Override
	public Status getCurrentStatus() {
		return status;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int w = right - left;
		int h = bottom - top;
		// The front child is laid out at -range only in the Open state; in every other state it
		// goes back to 0. An open row therefore stays open across a relayout.
		int frontLeft = status == Status.Open ? -getRange() : 0;
		getFrontView().layout(frontLeft, 0, frontLeft + w, h);
		// The back child fills the rightmost range pixels of the row, at the full height.
		getBackView().layout(w - getRange(), 0, w, h);
	}

	private void dispatchSwipeEvent() {
		Status last = status;
		int left = getFrontView().getLeft();
		// For example, with range 200: left 0 is Close, left -200 is Open, and left -73 is
		// Swiping. From Swiping to Swiping, no listener call is made.
		status = left == 0 ? Status.Close : left == -getRange() ? Status.Open : Status.Swiping;
		if (swipeListener == null || last == status) {
			return;
		}
		if (status == Status.Close) {
			swipeListener.onClose(this);
		} else if (status == Status.Open) {
			swipeListener.onOpen(this);
		} else if (last == Status.Close) {
			swipeListener.onStartOpen(this);
		} else {
			swipeListener.onStartClose(this);
		}
	}

	@Override
	public void close() {
		close(true, true);
	}

	@Override
	public void open() {
		slideTo(-getRange(), true, true);
	}

	public void close(boolean smooth, boolean notify) {
		slideTo(0, smooth, notify);
	}

	private void slideTo(int frontLeft, boolean smooth, boolean notify) {
		if (smooth) {
			// On the smooth path, the animation is driven by computeScroll, and each step goes
			// through onViewPositionChanged and dispatchSwipeEvent. The notify flag only matters
			// on the instant path below.
			if (dragHelper.smoothSlideViewTo(getFrontView(), frontLeft, 0)) {
				ViewCompat.postInvalidateOnAnimation(this);
			}
			return;
		}
		// The front child jumps by the difference at once; for example, from left -200 to 0 it is
		// offset by +200.
		getFrontView().offsetLeftAndRight(frontLeft - getFrontView().getLeft());
		if (notify) {
			dispatchSwipeEvent();
		} else {
			// Without notify, the status is set directly and no listener is called.
			status = frontLeft == 0 ? Status.Close : Status.Open;
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Each call advances the settle animation by one frame; redraws are requested until it
		// reports that it has finished.
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dragHelper.processTouchEvent(event);
		if (dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
			// Once a drag is under way, the parent is asked not to intercept, so it cannot take
			// the gesture in the middle of a swipe.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Returning true keeps the rest of the touch stream coming to the drag helper.
		return true;
	}
}
