// Stand-in for the obfuscated pull-to-refresh ListView (com.a.a.a.w), not served anywhere.
// Own replacement: com.a.a.a.g around an android.widget.ListView; the list is at its top when its
// first row shows in full and at its bottom when its last row does. A change of the adapter's data
// ends a refresh (onRefreshComplete).
package com.a.a.a;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class w extends g<ListView> {

	public w(Context context) {
		super(context);
	}

	public w(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public w(Context context, n mode) {
		super(context, mode);
	}

	public w(Context context, n mode, m style) {
		super(context, mode, style);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		if (list.getChildCount() == 0) {
			return true;
		}
		return list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		if (list.getChildCount() == 0) {
			return true;
		}
		View lastChild = list.getChildAt(list.getChildCount() - 1);
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& lastChild.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				onRefreshComplete();
			}
		});
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
