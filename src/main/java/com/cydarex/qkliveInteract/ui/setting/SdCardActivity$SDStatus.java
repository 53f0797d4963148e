package com.cydarex.qkliveInteract.ui.setting;

/**
 * One row of the volume list; free and all hold display strings such as "512M".
 */
class SdCardActivity$SDStatus
{
  private String free;
  private String all;
  private boolean bSelect;
  private String path;
  final SdCardActivity activity;
  
  public SdCardActivity$SDStatus(SdCardActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * A subclass can override this to refuse equality, keeping equals symmetric.
   */
  public boolean canEqual(Object o)
  {
    return o instanceof SdCardActivity$SDStatus;
  }
  
  /**
   * The field activity is left out of equality.
   */
  @Override
  public boolean equals(Object o)
  {
    if (o == this) {
      return true;
    }
    if (!(o instanceof SdCardActivity$SDStatus)) {
      return false;
    }
    SdCardActivity$SDStatus other = (SdCardActivity$SDStatus) o;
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
    // Uses the same fields as equals, with 79 and 97 standing for true and false. Because bSelect
    // is included, toggling the selection changes the hash.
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
