package com.cydarex.qkliveInteract.ui.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydarex.qkliveInteract.R;

import org.droidparts.annotation.inject.InjectView;
import org.droidparts.adapter.holder.ViewHolder;

/**
 * Holds an item_url_list row's ivDot and tvUrl, which getView reads on every bind.
 */
class UrlListAdapter$Holder
        extends ViewHolder {
    @InjectView(id = R.id.iv_dot)
    ImageView ivDot;
    @InjectView(id = R.id.tv_url)
    TextView tvUrl;
    final UrlListAdapter adapter;

    public UrlListAdapter$Holder(UrlListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
    }
}
