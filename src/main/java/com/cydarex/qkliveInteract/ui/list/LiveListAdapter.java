/*
 * Shows broadcasts as list rows. refreshData replaces the whole list, and getView fills a recycled
 * row with the name, formatted start and end times, a cover image and a state label. The label for
 * each ActivityResponse depends on its remaining time before start and its live flag.
 */
package com.cydarex.qkliveInteract.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.bean.ActivityResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.droidparts.annotation.inject.InjectView;
import org.droidparts.adapter.holder.ViewHolder;

public class LiveListAdapter extends BaseAdapter{
    private List<ActivityResponse> activities = new ArrayList<>();
    private ImageLoader imageLoader=ImageLoader.getInstance();
    /**
     * The live logo is shown while loading, for an empty address and on failure. Images are cached
     * on disk only, not in memory.
     */
    private DisplayImageOptions imageOptions=new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.live_logo)
            .showImageForEmptyUri(R.mipmap.live_logo)
            .showImageOnFail(R.mipmap.live_logo)
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .displayer(new SimpleBitmapDisplayer())
            .build();
    private Context context;

    public LiveListAdapter(Context context) {
        this.context=context;
    }

    /**
     * Replaces the contents rather than appending, so each call shows exactly the given list.
     */
    public void refreshData(List<ActivityResponse> activities){
        this.activities.clear();
        this.activities.addAll(activities);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return activities.size();
    }

    @Override
    public Object getItem(int i) {
        return activities.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are positions in the current list.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder=null;
        ActivityResponse activityResponse=activities.get(i);
        // Rows are recycled. A new view gets a Holder stored as its tag, and a reused view hands
        // it back. Every field is rewritten below, so nothing from the previous row stays visible.
        if (view==null) {
            view= LayoutInflater.from(context).inflate(R.layout.item_pub,null);
            holder=new Holder(view);
            view.setTag(holder);
        }else{
            holder=(Holder) view.getTag();
        }
        // Uses the same pattern as the create screen's time fields.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        holder.tvName.setText(activityResponse.getName());
        holder.tvStartTime.setText(formatter.format(activityResponse.getStartTime()));
        holder.tvEndTime.setText(formatter.format(activityResponse.getEndTime()));
        imageLoader.displayImage(activityResponse.getCapture(),holder.ivLiveLogo,imageOptions);
        // A positive start countdown means the broadcast has not begun, so the row is labelled as
        // a preview. Otherwise the isLive flag chooses between two live labels that share one
        // background image.
        if (activityResponse.getStartRemain()>0){
            holder.tvState.setBackgroundResource(R.mipmap.live_state_advance);
            holder.tvState.setText("预告");
        }else{
            if (activityResponse.getIsLive()==1){
                holder.tvState.setBackgroundResource(R.mipmap.live_state_living);
                holder.tvState.setText("正在直播");
            }else{
                holder.tvState.setBackgroundResource(R.mipmap.live_state_living);
                holder.tvState.setText("直播中");
            }
        }

        return view;
    }

     class Holder extends ViewHolder {
        @InjectView(id = R.id.tv_name)
        TextView tvName;
        @InjectView(id = R.id.tv_start_time)
        TextView tvStartTime;
        @InjectView(id = R.id.tv_end_time)
        TextView tvEndTime;
        @InjectView(id = R.id.tv_state)
        TextView tvState;
        @InjectView(id = R.id.iv_live_logo)
        ImageView ivLiveLogo;


        public Holder(View view) {
            super(view);
        }
    }
}
