/*
 * Data for a list header: kind, icon resource, title and button text.
 */
package com.alsato.boost.applock.ui.adapter;

public final class HeaderItem {
  public String description;
  public int iconRes;
  public int kind;
  public String title;

  public HeaderItem(int kind) {
    this.kind = kind;
  }
}
