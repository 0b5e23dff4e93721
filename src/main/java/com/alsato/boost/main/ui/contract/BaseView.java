/*
 * Marker view interface that adds no methods to MvpView.
 */
package com.alsato.boost.main.ui.contract;

public interface BaseView extends com.welvelix.common.ui.mvp.MvpView {
}
