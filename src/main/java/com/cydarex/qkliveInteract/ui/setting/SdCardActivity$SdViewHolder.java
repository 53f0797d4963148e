package com.cydarex.qkliveInteract.ui.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydarex.qkliveInteract.R;

import org.droidparts.annotation.inject.InjectView;
import org.droidparts.adapter.holder.ViewHolder;

class SdCardActivity$SdViewHolder
  extends ViewHolder
{
  @InjectView(id=R.id.iv_sd_item_select)
  private ImageView ivSdSelect;
  @InjectView(id=R.id.iv_sd_item_uselect)
  private ImageView ivSdUnSelect;
  @InjectView(id=R.id.ly_sd_select)
  private LinearLayout lySdSelect;
  @InjectView(id=R.id.tv_sd_name)
  private TextView tvName;
  @InjectView(id=R.id.tv_sd_all)
  private TextView tvStorageAll;
  @InjectView(id=R.id.tv_sd_free)
  private TextView tvStorageFree;
  final SdCardActivity activity;
  
  public SdCardActivity$SdViewHolder(SdCardActivity activity, View view)
  {
    super(view);
    this.activity = activity;
  }
  
  /**
   * Called on every bind, because a recycled view may now show a different row.
   */
  public void init(SdCardActivity$SDStatus status, int position)
  {
    // Rows are numbered from 1, so position 0 shows the sd_card label followed by 1.
    this.tvName.setText(this.activity.getString(R.string.sd_card) + (position + 1));
    this.tvStorageFree.setText(status.getFree());
    this.tvStorageAll.setText("/" + status.getAll());
    if (status.isBSelect())
    {
      // 0 is View.VISIBLE and 8 is View.GONE; exactly one of the two icons shows.
      this.ivSdSelect.setVisibility(0);
      this.ivSdUnSelect.setVisibility(8);
    }
    else
    {
      this.ivSdSelect.setVisibility(8);
      this.ivSdUnSelect.setVisibility(0);
    }
    // A new listener is set on each bind, so a recycled view never keeps the position of an
    // earlier row.
    this.lySdSelect.setOnClickListener(new SdCardActivity$SdViewHolder$1(this, position, status));
  }
}
