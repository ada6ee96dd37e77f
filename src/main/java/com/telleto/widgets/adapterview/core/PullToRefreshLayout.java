/*
 * Stacks a hint header, the content and a hint footer, and turns vertical drags into refresh or
 * load-more calls. track decides once per gesture whether the gesture is a pull. From then on
 * onInterceptTouchEvent takes the events away from the content. Releasing past distance calls
 * refresh or loadMore. These set loading and call the listener. The listener must call
 * finishLoading when it is done, otherwise every later pull is ignored.
 */
package com.telleto.widgets.adapterview.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telleto.vehicle.R;

/**
 * 下拉刷新、上拉加载更多的容器: 上面是提示头, 中间是内容, 下面是提示尾。
 * 内容在顶部时下拉并松开调用 refresh(), 在末尾时上拉并松开调用 loadMore()。
 */
public abstract class PullToRefreshLayout extends LinearLayout {

	public interface LoadDataListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Both hints start hidden and are shown by show(); finishLoading or the end of a gesture hides
	 * them.
	 */
	private final TextView header, footer;
	/**
	 * slop is the platform touch slop in pixels. distance is 60dp converted to pixels, so a
	 * density of 2 gives 120.
	 */
	private final int slop, distance;
	private LoadDataListener listener;
	/**
	 * While true, new pulls, refresh and loadMore are all ignored, until finishLoading clears it.
	 */
	private boolean loading;
	/**
	 * When false, upward pulls are not started and loadMore returns early; the flag is only reset
	 * by finishLoading.
	 */
	private boolean more = true;
	private float downY;
	/**
	 * Set once per gesture on the first move that qualifies, and reset on down, up and cancel.
	 */
	private int pull; // 1 下拉, -1 上拉, 0 无

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		distance = (int) (60 * getResources().getDisplayMetrics().density);
		header = hint(context);
		footer = hint(context);
		// The header is child 0 and the footer is child 1, so the content that setContent inserts
		// at index 1 ends up between them.
		addView(header);
		addView(footer);
	}

	private TextView hint(Context context) {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setPadding(0, slop, 0, slop);
		text.setVisibility(GONE);
		return text;
	}

	/** 放入内容(子类在构造时调用), 位于提示头和提示尾之间 */
	protected void setContent(View content) {
		// A height of 0 with weight 1 gives the content all the height the visible hints leave
		// free.
		addView(content, 1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	/** 内容已滚到顶部 */
	protected abstract boolean isAtTop();

	/** 内容已滚到末尾 */
	protected abstract boolean isAtEnd();

	public void setLoadDataListener(LoadDataListener listener) {
		this.listener = listener;
	}

	/** 开始刷新(下拉松开时调用) */
	public void refresh() {
		if (loading) {
			return;
		}
		// Set even when no listener is registered, in which case the refreshing header stays until
		// finishLoading is called.
		loading = true;
		show(header, R.string.pull_refreshing);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	/** 开始加载更多(在末尾上拉松开时调用), 没有更多时不加载 */
	public void loadMore() {
		if (loading || !more) {
			return;
		}
		loading = true;
		show(footer, R.string.pull_loading);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	/**
	 * 结束加载状态。
	 * @param refresh 结束的是刷新(收起提示头), 否则是加载更多
	 * @param more 是否还有更多: false 时上拉不再加载, 直到下次结束时再给 true
	 */
	public void finishLoading(boolean refresh, boolean more) {
		loading = false;
		this.more = more;
		if (refresh) {
			// The footer is hidden either way, but the header only when a refresh is finished.
			header.setVisibility(GONE);
		}
		footer.setVisibility(GONE);
	}

	private void show(TextView text, int resId) {
		text.setText(resId);
		text.setVisibility(VISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		// Once a pull is decided, returning true takes the rest of the gesture from the content,
		// such as the list, so it stops scrolling.
		return pull != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		// Returning true keeps the up or cancel event coming here, so the pull can be completed.
		return true;
	}

	private void track(MotionEvent ev) {
		// Worked out before the down branch resets downY; it is only meaningful on move, up and
		// cancel.
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Example with slop 16 at the top: a move to dy 20 sets pull to 1, and later moves
			// keep that direction even if the finger goes back.
			if (pull == 0 && !loading) {
				if (dy > slop && isAtTop()) {
					pull = 1;
				} else if (dy < -slop && more && isAtEnd()) {
					pull = -1;
				}
			}
			if (pull == 1) {
				// With distance 120, dy 100 shows the "pull down" text and dy 130 shows the
				// "release" text.
				show(header, dy >= distance ? R.string.pull_release_refresh : R.string.pull_down_refresh);
			} else if (pull == -1) {
				show(footer, -dy >= distance ? R.string.pull_release_load : R.string.pull_up_load);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int ended = pull;
			pull = 0;
			// A cancel never triggers anything, and neither does a release short of distance: dy
			// -130 with distance 120 loads more, but dy -100 only hides the footer.
			boolean far = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) >= distance;
			if (ended == 1) {
				// The pull hint is hidden first; refresh then shows it again with the refreshing
				// text.
				header.setVisibility(GONE);
				if (far) {
					refresh();
				}
			} else if (ended == -1) {
				footer.setVisibility(GONE);
				if (far) {
					loadMore();
				}
			}
			break;
		}
	}
}
