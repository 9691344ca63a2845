package com.velriria.letwee.ui;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新、上拉加载更多的布局，包着页面的 ListView。
 * <ul>
 * <li>Pull calls the OnRefreshListener; stopRefresh() ends the spinner and enables pulling again.</li>
 * <li>When attached while visible it starts one refresh itself (spinner and listener), so each
 * list loads when its screen opens.</li>
 * <li>While load-more is allowed (setIsOkLoading) and the ListView shows its last row, it calls
 * OnLoadListener.onLoad() once, and again only after setLoading(handler, false) or stopRefresh().</li>
 * </ul>
 */
public class MyRefreshLayout extends SwipeRefreshLayout {

	public interface OnLoadListener {
		void onLoad();
	}

	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;
	private boolean isOkLoading;
	private boolean loading;
	private boolean firstRefreshDone;
	private ListView listView;

	public MyRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
		super.setOnRefreshListener(listener);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		loadListener = listener;
	}

	public void setIsOkLoading(boolean isOkLoading) {
		this.isOkLoading = isOkLoading;
	}

	/** Safe from any thread: the change is posted to handler, which must be a main-thread one. */
	public void setLoading(Handler handler, final boolean loading) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				MyRefreshLayout.this.loading = loading;
			}
		});
	}

	/** Ends the refresh spinner and any load, and enables pulling again. */
	public void stopRefresh() {
		setRefreshing(false);
		setEnabled(true);
		loading = false;
	}

	public void stopRefresh(Handler handler) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				stopRefresh();
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Posted so the first layout is done and the screen's listeners are set.
		post(new Runnable() {
			@Override
			public void run() {
				if (!firstRefreshDone && refreshListener != null && isShown()) {
					firstRefreshDone = true;
					setRefreshing(true);
					refreshListener.onRefresh();
				}
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; listView == null && i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ListView) {
				listView = (ListView) getChildAt(i);
				listView.setOnScrollListener(scrollListener);
			}
		}
	}

	/** Pulling starts only at the top of the list. */
	@Override
	public boolean canChildScrollUp() {
		return listView != null ? listView.canScrollVertically(-1) : super.canChildScrollUp();
	}

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (isOkLoading && !loading && !isRefreshing() && loadListener != null && totalItemCount > 0
					&& firstVisibleItem + visibleItemCount >= totalItemCount) {
				loading = true;
				// Not from inside the list's layout pass.
				post(new Runnable() {
					@Override
					public void run() {
						loadListener.onLoad();
					}
				});
			}
		}
	};
}
