/*
 * Final subtype of AppSection that adds no members or behaviour.
 */
package com.alsato.boost.applock.ui.adapter;

public final class LockedAppListAdapter extends AppSection {
}
