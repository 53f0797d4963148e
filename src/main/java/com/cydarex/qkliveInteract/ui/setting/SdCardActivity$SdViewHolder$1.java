package com.cydarex.qkliveInteract.ui.setting;

import android.view.View;

import com.cydarex.qkliveInteract.util.AppPrefs;

/**
 * Click handler for one row; position is that row's index in statusList.
 */
class SdCardActivity$SdViewHolder$1
  implements View.OnClickListener
{
  final SdCardActivity$SdViewHolder holder;
  final int position;
  final SdCardActivity$SDStatus status;

  SdCardActivity$SdViewHolder$1(SdCardActivity$SdViewHolder holder, int position, SdCardActivity$SDStatus status)
  {
    this.holder = holder;
    this.position = position;
    this.status = status;
  }
  
  // selects the clicked volume and stores it as the storage location
  @Override
  public void onClick(View view)
  {
    // Exactly one entry ends up selected, and its free size and path are written to AppPrefs.
    for (int i = 0; i < this.holder.activity.statusList.size(); i++)
    {
      if (i == this.position)
      {
        this.holder.activity.statusList.get(i).setBSelect(true);
        this.holder.activity.selectedSize = this.holder.activity.statusList.get(i).getFree();
        AppPrefs.setStorageFree(this.holder.activity, this.holder.activity.selectedSize);
        AppPrefs.setStoragePath(this.holder.activity, this.status.getPath());
      }
      else
      {
        this.holder.activity.statusList.get(i).setBSelect(false);
      }
    }
    // The list is redrawn so that every row shows its new selection icon.
    this.holder.activity.adapter.notifyDataSetChanged();
  }
}
