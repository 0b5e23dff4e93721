/*
 * Marker type for views that a presenter can attach to; it declares no methods.
 */
package com.welvelix.common.ui.mvp;

public interface MvpView {
}
