package com.cydarex.qkliveInteract.custom;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ListView;

import com.a.a.a.n;
import com.a.a.a.r;
import com.a.a.a.w;
import com.cydarex.qkliveInteract.R;

public class QKListView extends w {

    private Handler handler = new ListHandler(this);

    public QKListView(Context context, n mode, com.a.a.a.m style) {
        super(context, mode, style);
    }

    public QKListView(Context context, n mode) {
        super(context, mode);
    }

    public QKListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QKListView(Context context) {
        super(context);
    }

    /**
     * Sets the mode and refresh listener first. The arrow drawable goes to a(true, true), and the
     * pull-up and release labels go to a(false, true).
     */
    public void setupRefresh(final Context ctx, n mode, r<ListView> listener2) {
        setMode(mode);
        setOnRefreshListener(listener2);
        a(true, true).setLoadingDrawable(ctx.getResources().getDrawable(R.mipmap.listview_arrow));
        a(false, true).setPullLabel(ctx.getString(R.string.pull_up_to_load_more));
        a(false, true).setReleaseLabel(ctx.getString(R.string.release_up_to_load_more));
    }
}
