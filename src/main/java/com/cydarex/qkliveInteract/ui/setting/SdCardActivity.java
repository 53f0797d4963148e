package com.cydarex.qkliveInteract.ui.setting;

import android.os.storage.StorageManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cydarex.qkliveInteract.BaseActivity;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.util.AppPrefs;
import com.cydarex.qkliveInteract.util.StorageUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.droidparts.annotation.inject.InjectSystemService;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.L;

public class SdCardActivity
  extends BaseActivity
{
  SdCardActivity$SdAdapter adapter;
  @InjectView(click=true, id=R.id.btn_left)
  private ImageButton btnBack;
  @InjectView(id=R.id.lv_sd_setting)
  private ListView lvSd;
  @InjectSystemService("storage")
  private StorageManager storageManager;
  @InjectView(id=R.id.tv_title)
  private TextView tvTitle;
  List<SdCardActivity$SDStatus> statusList = new ArrayList<>();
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
  
  /**
   * Loads the volumes first, so the adapter sees a filled statusList.
   */
  public void initSdListView()
  {
    loadVolumes();
    this.adapter = new SdCardActivity$SdAdapter(this);
    this.lvSd.setAdapter(this.adapter);
  }
  
  // lists the mounted volumes and keeps the stored storage selection in sync
  private void loadVolumes()
  {
    try
    {
      // getVolumePaths and getVolumeState are called by reflection; any exception is only printed
      // and leaves statusList partly filled.
      String[] paths = (String[]) this.storageManager.getClass().getMethod("getVolumePaths", new Class[0]).invoke(this.storageManager, new Object[0]);
      boolean found = false;
      int selectedIndex = 0;
      for (int i = 0; i < paths.length; i++)
      {
        // Only volumes in the "mounted" state are listed, so list indexes need not match indexes
        // in paths.
        if (((String) this.storageManager.getClass().getMethod("getVolumeState", String.class).invoke(this.storageManager, paths[i])).equals("mounted"))
        {
          SdCardActivity$SDStatus status = new SdCardActivity$SDStatus(this);
          status.setPath(paths[i]);
          long free = StorageUtil.getAvailableMb(paths[i]);
          long all = StorageUtil.getTotalMb(paths[i]);
          DecimalFormat format = new DecimalFormat("##0.0");
          // Sizes are in MB; 512 gives "512M", and 1536 gives "1.5G" with one decimal.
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
            // Taking the size before add gives this entry's index in statusList.
            selectedIndex = this.statusList.size();
          }
          else
          {
            status.setBSelect(false);
          }
          this.statusList.add(status);
        }
      }
      // If the stored path is not among the mounted volumes, the first one is selected and saved;
      // with no volumes the stored values stay as they were.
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
      // The caller receives result code 277.
      setResult(277);
      close();
    }
    else
    {
      L.w("unknown view type,%s", view.toString());
    }
  }
}
