/*
 * Holds one toggle row: a label, an icon, a value string and a checked flag. The flag is the only
 * part that changes after construction.
 */
package de.rendavia.mticket.response;

import android.graphics.drawable.Drawable;

public class ToggleItem {
  private String name;
  boolean checked;
  private Drawable icon;
  private String value;

  public ToggleItem(String text, boolean isChecked, Drawable pic, String tag) {
    this.name = text;
    this.checked = isChecked;
    this.icon = pic;
    this.value = tag;
  }

  public String getText() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean isChecked) {
    this.checked = isChecked;
  }

  public Drawable getIcon() {
    return icon;
  }
}
