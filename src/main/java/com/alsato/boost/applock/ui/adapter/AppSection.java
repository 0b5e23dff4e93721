/*
 * App section whose count is the list size, or zero when the list is null.
 */
package com.alsato.boost.applock.ui.adapter;

import com.alsato.boost.applock.c.PackageItem;

import java.util.List;

public class AppSection extends CountableSection {
  public List<PackageItem> apps;

  @Override
  public final int getCount() {
    return this.apps != null ? this.apps.size() : 0;
  }
}
