/*
 * Lists the mounted storage volumes with their free and total space and lets the user pick one as
 * the storage location kept in AppPrefs. loadVolumes reads the volume paths and states from
 * StorageManager by reflection and fills statusList, marking as selected the entry whose path
 * matches the saved one. SdAdapter reads that list straight from the activity, and SdViewHolder
 * draws each row. The click listener attached to each row changes the selection flags in the list,
 * writes the chosen path and free size to AppPrefs, and refreshes the adapter. statusList and
 * selectedSize are shared by the activity, the adapter and the listeners.
 */
package com.cydarex.qkliveInteract.ui.setting;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydarex.qkliveInteract.BaseActivity;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.util.AppPrefs;
import com.cydarex.qkliveInteract.util.StorageUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.droidparts.adapter.holder.ViewHolder;
import org.droidparts.annotation.inject.InjectSystemService;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.L;

public class SdCardActivity
  extends BaseActivity
{
  SdAdapter adapter;
  @InjectView(click=true, id=R.id.btn_left)
  private ImageButton btnBack;
  @InjectView(id=R.id.lv_sd_setting)
  private ListView lvSd;
  @InjectSystemService(Context.STORAGE_SERVICE)
  private StorageManager storageManager;
  @InjectView(id=R.id.tv_title)
  private TextView tvTitle;
  /**
   * The index of an entry here is the same as its row position in the list view, which the click
   * listener relies on.
   */
  List<SDStatus> statusList = new ArrayList<>();
  String selectedSize = "";
  
  @Override
  public void onPreInject()
  {
    super.setContentView(R.layout.activity_sdcard);
  }
  
  @Override
  protected void initContent()
  {
    this.tvTitle.setText(R.string.record_sd_setting);
    initSdListView();
  }
  
  public void initSdListView()
  {
    // The list must be filled before the adapter is set so that getCount sees the volumes.
    // loadVolumes only appends to statusList.
    loadVolumes();
    this.adapter = new SdAdapter(this);
    this.lvSd.setAdapter(this.adapter);
  }
  
  // lists the mounted volumes and keeps the stored storage selection in sync
  private void loadVolumes()
  {
    try
    {
      // The StorageManager methods are looked up by name at run time. Any reflection failure is
      // caught at the end of the method, leaving whatever entries were already added.
      String[] paths = (String[]) this.storageManager.getClass().getMethod("getVolumePaths").invoke(this.storageManager);
      boolean found = false;
      int selectedIndex = 0;
      for (int i = 0; i < paths.length; i++)
      {
        // Only mounted volumes get an entry, so a list index can differ from the index into paths.
        if (((String) this.storageManager.getClass().getMethod("getVolumeState", String.class).invoke(this.storageManager, paths[i])).equals(Environment.MEDIA_MOUNTED))
        {
          SDStatus status = new SDStatus(this);
          status.setPath(paths[i]);
          long free = StorageUtil.getAvailableMb(paths[i]);
          long all = StorageUtil.getTotalMb(paths[i]);
          // Sizes under 1024 MB are shown in megabytes, for example 800 -> "800M". Larger sizes
          // are divided by 1024 and shown with one decimal, for example 1536 -> "1.5G" and 30000
          // -> "29.3G".
          DecimalFormat format = new DecimalFormat("##0.0");
          if (free < 1024L) {
            status.setFree(free + "M");
          } else {
            status.setFree(format.format(free / 1024.0F) + "G");
          }
          if (all < 1024L) {
            status.setAll(all + "M");
          } else {
            status.setAll(format.format(all / 1024.0F) + "G");
          }
          if (AppPrefs.getStoragePath(this).equals(paths[i]))
          {
            status.setBSelect(true);
            found = true;
            // Taking the size before the add gives the index this entry is about to occupy.
            selectedIndex = this.statusList.size();
          }
          else
          {
            status.setBSelect(false);
          }
          this.statusList.add(status);
        }
      }
      // If the saved path is not among the mounted volumes, the first mounted one becomes selected
      // and its path and free size are saved. If no volume is mounted, nothing is saved.
      if (!found)
      {
        if (this.statusList.size() > 0)
        {
          this.statusList.get(0).setBSelect(true);
          this.selectedSize = this.statusList.get(0).getFree();
          AppPrefs.setStorageFree(this, this.selectedSize);
          AppPrefs.setStoragePath(this, this.statusList.get(0).getPath());
        }
      }
      else
      {
        // When the saved volume is found, only its free size is refreshed in the prefs.
        AppPrefs.setStorageFree(this, this.statusList.get(selectedIndex).getFree());
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  @Override
  public void onClick(View view)
  {
    if (view == this.btnBack)
    {
      // The result code 277 is set before closing so the caller receives it.
      setResult(277);
      close();
    }
    else
    {
      L.w("unknown view type,%s", view.toString());
    }
  }

  static class SDStatus
  {
    private String free;
    private String all;
    private boolean bSelect;
    private String path;
    final SdCardActivity activity;

    public SDStatus(SdCardActivity activity)
    {
      this.activity = activity;
    }

    /**
     * equals asks the other object to accept this one too, so a subclass that overrides canEqual
     * can refuse to be equal to a plain SDStatus.
     */
    public boolean canEqual(Object o)
    {
      return o instanceof SDStatus;
    }

    @Override
    public boolean equals(Object o)
    {
      if (o == this) {
        return true;
      }
      if (!(o instanceof SDStatus)) {
        return false;
      }
      SDStatus other = (SDStatus) o;
      if (!other.canEqual(this)) {
        return false;
      }
      String thisFree = getFree();
      String otherFree = other.getFree();
      if (thisFree == null ? otherFree != null : !thisFree.equals(otherFree)) {
        return false;
      }
      String thisAll = getAll();
      String otherAll = other.getAll();
      if (thisAll == null ? otherAll != null : !thisAll.equals(otherAll)) {
        return false;
      }
      if (isBSelect() != other.isBSelect()) {
        return false;
      }
      String thisPath = getPath();
      String otherPath = other.getPath();
      return thisPath == null ? otherPath == null : thisPath.equals(otherPath);
    }

    @Override
    public int hashCode()
    {
      // Uses the same four fields as equals with multiplier 59, and 79 or 97 for the selection
      // flag, so equal objects get equal hashes.
      int result = 1;
      String thisFree = getFree();
      result = result * 59 + (thisFree == null ? 0 : thisFree.hashCode());
      String thisAll = getAll();
      result = result * 59 + (thisAll == null ? 0 : thisAll.hashCode());
      result = result * 59 + (isBSelect() ? 79 : 97);
      String thisPath = getPath();
      return result * 59 + (thisPath == null ? 0 : thisPath.hashCode());
    }

    @Override
    public String toString()
    {
      return "SdCardActivity.SDStatus(free=" + getFree() + ", all=" + getAll() + ", bSelect=" + isBSelect() + ", path=" + getPath() + ")";
    }

    public String getFree()
    {
      return this.free;
    }

    public void setFree(String free)
    {
      this.free = free;
    }

    public String getAll()
    {
      return this.all;
    }

    public void setAll(String all)
    {
      this.all = all;
    }

    public boolean isBSelect()
    {
      return this.bSelect;
    }

    public void setBSelect(boolean bSelect)
    {
      this.bSelect = bSelect;
    }

    public String getPath()
    {
      return this.path;
    }

    public void setPath(String path)
    {
      this.path = path;
    }
  }

  static class SdAdapter
    extends BaseAdapter
  {
    final SdCardActivity activity;

    SdAdapter(SdCardActivity activity)
    {
      super();
      this.activity = activity;
    }

    @Override
    public int getCount()
    {
      // The adapter keeps no copy of the data, so any change to statusList must be followed by
      // notifyDataSetChanged.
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
      // The row position doubles as the item id.
      return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
      SdViewHolder holder;
      // A new row is inflated only when there is no view to recycle; the holder travels in the
      // view's tag, and init rebinds every field either way.
      if (view == null)
      {
        view = LayoutInflater.from(this.activity).inflate(R.layout.item_sd_setting, null);
        holder = new SdViewHolder(this.activity, view);
        view.setTag(holder);
      }
      else
      {
        holder = (SdViewHolder) view.getTag();
      }
      holder.init((SDStatus) getItem(position), position);
      return view;
    }
  }

  static class SdViewHolder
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

    public SdViewHolder(SdCardActivity activity, View view)
    {
      super(view);
      this.activity = activity;
    }

    public void init(SDStatus status, int position)
    {
      // The row name is the label followed by the 1-based position, so position 0 shows as label +
      // "1".
      this.tvName.setText(this.activity.getString(R.string.sd_card) + (position + 1));
      this.tvStorageFree.setText(status.getFree());
      this.tvStorageAll.setText("/" + status.getAll());
      if (status.isBSelect())
      {
        // Exactly one of the two icons shows.
        this.ivSdSelect.setVisibility(View.VISIBLE);
        this.ivSdUnSelect.setVisibility(View.GONE);
      }
      else
      {
        this.ivSdSelect.setVisibility(View.GONE);
        this.ivSdUnSelect.setVisibility(View.VISIBLE);
      }
      // A fresh listener is attached on every bind so a recycled row carries the position and
      // status of its current item.
      this.lySdSelect.setOnClickListener(new SelectClickListener(this, position, status));
    }

    static class SelectClickListener
      implements View.OnClickListener
    {
      final SdViewHolder holder;
      final int position;
      final SDStatus status;

      SelectClickListener(SdViewHolder holder, int position, SDStatus status)
      {
        this.holder = holder;
        this.position = position;
        this.status = status;
      }

      // selects the clicked volume and stores it as the storage location
      @Override
      public void onClick(View view)
      {
        // Walks every entry and sets only the clicked position to selected, so at most one entry
        // is selected afterwards. The prefs get the clicked entry's free size and path.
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
        // Redrawing the rows brings the select and unselect icons in line with the new flags.
        this.holder.activity.adapter.notifyDataSetChanged();
      }
    }
  }
}
