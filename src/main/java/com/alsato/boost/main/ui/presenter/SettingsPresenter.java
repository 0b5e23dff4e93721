package com.alsato.boost.main.ui.presenter;

import com.alsato.boost.main.ui.contract.BaseView;
import com.alsato.boost.main.ui.contract.SettingsPresenterContract;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.presenter.BasePresenter;

/**
 * Adds nothing beyond the base presenter apart from a logger.
 */
public class SettingsPresenter extends BasePresenter<BaseView> implements SettingsPresenterContract {
    private static final ThinkLog log = ThinkLog.getLogger(SettingsPresenter.class);
}
