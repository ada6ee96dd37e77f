/*
 * Joins the pull-to-refresh container to a plain android.widget.ListView. It creates the list,
 * places it as the container's content, and answers the container's two questions about whether
 * the list is scrolled to its top or its end. Callers set the adapter through getListView.
 */
package com.telleto.widgets.adapterview;

import android.content.Context;
import android.util.AttributeSet;

import com.telleto.widgets.adapterview.core.PullToRefreshLayout;

/**
 * 可下拉刷新、上拉加载更多的列表, 内部是一个 android.widget.ListView。
 */
public class ListView extends PullToRefreshLayout {

	private final android.widget.ListView listView;

	public ListView(Context context) {
		this(context, null);
	}

	public ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new android.widget.ListView(context);
		setContent(listView);
	}

	/** 内部的列表, 用于设置 adapter 等 */
	public android.widget.ListView getListView() {
		return listView;
	}

	@Override
	protected boolean isAtTop() {
		// An empty list counts as being at the top. Otherwise item 0 has to be visible and its top
		// must not be above the top padding, so a row scrolled partly out of view does not count.
		return listView.getChildCount() == 0 || (listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop());
	}

	@Override
	protected boolean isAtEnd() {
		int count = listView.getChildCount();
		// The last item has to be visible and its bottom has to lie inside the padded height. With
		// height 800 and bottom padding 10, a bottom at 790 counts as the end and a bottom at 795
		// does not.
		return count == 0 || (listView.getLastVisiblePosition() == listView.getCount() - 1
				&& listView.getChildAt(count - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom());
	}
}
