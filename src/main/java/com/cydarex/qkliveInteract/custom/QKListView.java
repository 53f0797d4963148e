package com.cydarex.qkliveInteract.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydarex.qkliveInteract.R;

public class QKListView extends PullToRefreshListView {

    private Handler handler = new ListHandler(this);

    public QKListView(Context context, Mode mode, com.handmark.pulltorefresh.library.PullToRefreshBase.AnimationStyle style) {
        super(context, mode, style);
    }

    public QKListView(Context context, Mode mode) {
        super(context, mode);
    }

    public QKListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QKListView(Context context) {
        super(context);
    }

    /**
     * Sets the mode and refresh listener first. The arrow drawable goes to
     * getLoadingLayoutProxy(true, true), and the pull-up and release labels go to
     * getLoadingLayoutProxy(false, true).
     */
    public void setupRefresh(final Context ctx, Mode mode, OnRefreshListener2<ListView> listener) {
        setMode(mode);
        setOnRefreshListener(listener);
        getLoadingLayoutProxy(true, true).setLoadingDrawable(ctx.getResources().getDrawable(R.mipmap.listview_arrow));
        getLoadingLayoutProxy(false, true).setPullLabel(ctx.getString(R.string.pull_up_to_load_more));
        getLoadingLayoutProxy(false, true).setReleaseLabel(ctx.getString(R.string.release_up_to_load_more));
    }

    /**
     * A change of the adapter's data ends a refresh: the callers only reload the adapter and never
     * call onRefreshComplete() themselves.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                onRefreshComplete();
            }
        });
    }
}
