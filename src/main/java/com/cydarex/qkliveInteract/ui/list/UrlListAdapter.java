/*
 * Lists push URL entries by name and marks one selected row with a dot. refreshData replaces the
 * entries and refreshDot moves the mark, and both redraw the list. getPosition reports the marked
 * row.
 */
package com.cydarex.qkliveInteract.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.bean.PushUrlData;

import java.util.ArrayList;
import java.util.List;

import org.droidparts.adapter.holder.ViewHolder;
import org.droidparts.annotation.inject.InjectView;

public class UrlListAdapter
        extends BaseAdapter {
    private Context context;
    /**
     * refreshData copies the given entries into this list, so later changes to the caller's list
     * are not shown until the next refresh.
     */
    private List<PushUrlData> urls = new ArrayList<>();
    /**
     * Starts at 0, so the first row carries the dot. It is not checked against the size, so an
     * index past the end marks no row.
     */
    private int selectedIndex = 0;

    public UrlListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.urls.size();
    }

    @Override
    public Object getItem(int position) {
        return this.urls.get(position);
    }


    /**
     * 刷新数据
     */
    public void refreshData(List<PushUrlData> list) {
        // The selection is kept across a refresh, so the dot stays at the same index in the new
        // data.
        this.urls.clear();
        this.urls.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 刷新点
     */
    public void refreshDot(int position) {
        this.selectedIndex = position;
        notifyDataSetChanged();
    }

    /**
     * 当前带点的位置
     */
    public int getPosition() {
        return this.selectedIndex;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PushUrlData pushUrl = this.urls.get(position);
        Holder holder;
        // A new row inflates the layout and stores its Holder in the view's tag, while a recycled
        // row takes the Holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_url_list, null);

            holder = new Holder(this, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tvUrl.setText(pushUrl.getName());
        if (position == this.selectedIndex) {
            holder.ivDot.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the dot's space, so every row keeps the same
            // layout.
            holder.ivDot.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    static class Holder
            extends ViewHolder {
        @InjectView(id = R.id.iv_dot)
        ImageView ivDot;
        @InjectView(id = R.id.tv_url)
        TextView tvUrl;
        final UrlListAdapter adapter;

        public Holder(UrlListAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
        }
    }
}
