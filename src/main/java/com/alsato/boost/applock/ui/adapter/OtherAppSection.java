/*
 * AppSection subtype adding nothing; AppLockSectionAdapter branches on its type.
 */
package com.alsato.boost.applock.ui.adapter;

public final class OtherAppSection extends AppSection {
}
