package com.welvelix.common.ui.presenter.manager;

import com.welvelix.common.ui.presenter.Presenter;

/**
 * Creates the presenter a PresenterHolder keeps.
 */
public interface PresenterFactory<P extends Presenter> {
    P create();
}
