/*
 * Presenter interface that adds nothing to the base Presenter.
 */
package com.alsato.boost.main.ui.contract;

import com.welvelix.common.ui.mvp.presenter.Presenter;

public interface MainPresenter2 extends Presenter {
}
