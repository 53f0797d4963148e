// Stand-in for the obfuscated pull-to-refresh base view (com.a.a.a.g), not served anywhere.
// Own replacement: a vertical LinearLayout with a loading label, the refreshable view and a second
// loading label. A downward drag while the view is at its top (or an upward drag while it is at its
// bottom) shows that end's label; released beyond the threshold, the label shows the refreshing text
// and the r listener is called; onRefreshComplete() hides the labels again.
package com.a.a.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class g<T extends View> extends LinearLayout {

	private static final int PULL_THRESHOLD_DP = 48;

	private final LoadingLayout headerLayout;
	private final LoadingLayout footerLayout;
	private final T refreshableView;
	private final int touchSlop;
	private final int pullThreshold;
	private n mode = n.PULL_FROM_START;
	private r<T> onRefreshListener;
	private float downY;
	/** The label of the end being pulled; null while no pull goes on. */
	private LoadingLayout pulledLayout;

	public g(Context context) {
		this(context, (AttributeSet) null);
	}

	public g(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		headerLayout = new LoadingLayout(context);
		footerLayout = new LoadingLayout(context);
		refreshableView = createRefreshableView(context);
		addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullThreshold = Math.round(PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density);
	}

	public g(Context context, n mode) {
		this(context);
		this.mode = mode;
	}

	public g(Context context, n mode, m style) {
		this(context, mode);
	}

	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(n mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(r<T> listener) {
		this.onRefreshListener = listener;
	}

	/** The labels of the top end (includeStart) and/or of the bottom end (includeEnd). */
	public final LoadingLayoutProxy a(boolean includeStart, boolean includeEnd) {
		LoadingLayoutProxy proxy = new LoadingLayoutProxy();
		if (includeStart) {
			proxy.layouts.add(headerLayout);
		}
		if (includeEnd) {
			proxy.layouts.add(footerLayout);
		}
		return proxy;
	}

	/** Ends a refresh: both labels are hidden. */
	public void onRefreshComplete() {
		headerLayout.setVisibility(GONE);
		footerLayout.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			pulledLayout = null;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pulledLayout == null) {
			startPullIfReady(event.getY() - downY);
		}
		return pulledLayout != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float distance = event.getY() - downY;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				pulledLayout = null;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (pulledLayout == null) {
					startPullIfReady(distance);
				}
				if (pulledLayout != null) {
					pulledLayout.showPull(pulledDistance(distance) >= pullThreshold);
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (pulledLayout != null) {
					release(distance);
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (pulledLayout != null) {
					pulledLayout.setVisibility(GONE);
					pulledLayout = null;
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	private void startPullIfReady(float distance) {
		if (distance > touchSlop && mode.pullFromStart && isReadyForPullStart()) {
			pulledLayout = headerLayout;
		} else if (distance < -touchSlop && mode.pullFromEnd && isReadyForPullEnd()) {
			pulledLayout = footerLayout;
		}
	}

	/** How far the pulled end is dragged away from the list: down for the top, up for the bottom. */
	private float pulledDistance(float distance) {
		return pulledLayout == headerLayout ? distance : -distance;
	}

	private void release(float distance) {
		LoadingLayout layout = pulledLayout;
		boolean refresh = pulledDistance(distance) >= pullThreshold;
		pulledLayout = null;
		if (!refresh) {
			layout.setVisibility(GONE);
			return;
		}
		layout.showRefreshing();
		if (onRefreshListener == null) {
			return;
		}
		if (layout == headerLayout) {
			onRefreshListener.onPullDownToRefresh(this);
		} else {
			onRefreshListener.onPullUpToRefresh(this);
		}
	}

	/** The label shown at one end while it is pulled and while it refreshes. */
	private static class LoadingLayout extends TextView {
		private CharSequence pullLabel = "Pull to refresh\u2026";
		private CharSequence releaseLabel = "Release to refresh\u2026";
		private final CharSequence refreshingLabel = "Loading\u2026";

		LoadingLayout(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			setVisibility(GONE);
		}

		void showPull(boolean beyondThreshold) {
			setText(beyondThreshold ? releaseLabel : pullLabel);
			setVisibility(VISIBLE);
		}

		void showRefreshing() {
			setText(refreshingLabel);
			setVisibility(VISIBLE);
		}
	}

	/** Sets the drawable and labels of the ends chosen in a(boolean, boolean). */
	public static class LoadingLayoutProxy {
		private final List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();

		public void setLoadingDrawable(Drawable drawable) {
			for (LoadingLayout layout : layouts) {
				layout.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}
		}

		public void setPullLabel(CharSequence label) {
			for (LoadingLayout layout : layouts) {
				layout.pullLabel = label;
			}
		}

		public void setReleaseLabel(CharSequence label) {
			for (LoadingLayout layout : layouts) {
				layout.releaseLabel = label;
			}
		}
	}
}
