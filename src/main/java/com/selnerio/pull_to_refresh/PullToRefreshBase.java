/*
 * The intercept and touch callbacks both feed the same handleDrag state. A press records the start
 * point, a move decides whether a pull has begun and in which direction, and a release or cancel
 * calls the listener. Once a pull is recognised the wrapper intercepts the gesture, so the child
 * stops getting it.
 */
package com.selnerio.pull_to_refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a refreshable view and turns a drag past the touch slop into a refresh: down while the
 * view is at its top, up while it is at its bottom. One refresh runs at a time, until
 * onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	public interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);
		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final int mTouchSlop;
	private OnRefreshListener2<T> mOnRefreshListener = null;
	private boolean mIsRefreshing = false;
	private boolean mIsBeingDragged = false;
	private boolean mIsPullDown = false;
	private float mInitialY = 0;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshableView = createRefreshableView(context, attrs);
		// The child is built from the same attributes, so it would otherwise carry the wrapper's
		// layout id too. Clearing it leaves that id on the wrapper alone.
		mRefreshableView.setId(View.NO_ID);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void onRefreshComplete() {
		mIsRefreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returns true once a pull starts, which takes the rest of the gesture away from the
		// child.
		return handleDrag(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		handleDrag(event);
		// Always claims the event, so later moves and the release of a gesture that reached this
		// view keep arriving here.
		return true;
	}

	private boolean handleDrag(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mInitialY = event.getY();
				mIsBeingDragged = false;
				break;

			case MotionEvent.ACTION_MOVE:
				float dy = event.getY() - mInitialY;
				if (!mIsBeingDragged && !mIsRefreshing) {
					// Example: with a touch slop of 8 pixels, a move from y 100 to y 120 gives dy
					// 20; if the child cannot scroll further up, this starts a pull down.
					if (dy > mTouchSlop && !mRefreshableView.canScrollVertically(-1)) {
						mIsBeingDragged = true;
						mIsPullDown = true;
					} else if (dy < -mTouchSlop && !mRefreshableView.canScrollVertically(1)) {
						mIsBeingDragged = true;
						mIsPullDown = false;
					}
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Runs on cancel as well as release. With no listener set, no refresh is marked,
				// so later pulls are not blocked.
				if (mIsBeingDragged && mOnRefreshListener != null) {
					mIsRefreshing = true;
					if (mIsPullDown) {
						mOnRefreshListener.onPullDownToRefresh(this);
					} else {
						mOnRefreshListener.onPullUpToRefresh(this);
					}
				}
				mIsBeingDragged = false;
				break;
		}

		return mIsBeingDragged;
	}
}
