package com.cydarex.qkliveInteract.ui.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cydarex.qkliveInteract.R;

/**
 * Reads activity.statusList directly, so notifyDataSetChanged must follow any change to it.
 */
class SdCardActivity$SdAdapter
  extends BaseAdapter
{
  final SdCardActivity activity;

  SdCardActivity$SdAdapter(SdCardActivity activity)
  {
    super();
    this.activity = activity;
  }
  
  @Override
  public int getCount()
  {
    return this.activity.statusList.size();
  }
  
  @Override
  public Object getItem(int position)
  {
    return this.activity.statusList.get(position);
  }
  
  @Override
  public long getItemId(int position)
  {
    // Uses the position as the id, so ids are stable only while the list order is unchanged.
    return position;
  }
  
  @Override
  public View getView(int position, View view, ViewGroup parent)
  {
    SdCardActivity$SdViewHolder holder;
    // Recycled rows reuse the holder kept in the view tag instead of inflating again.
    if (view == null)
    {
      view = LayoutInflater.from(this.activity).inflate(R.layout.item_sd_setting, null);
      holder = new SdCardActivity$SdViewHolder(this.activity, view);
      view.setTag(holder);
    }
    else
    {
      holder = (SdCardActivity$SdViewHolder) view.getTag();
    }
    holder.init((SdCardActivity$SDStatus) getItem(position), position);
    return view;
  }
}
