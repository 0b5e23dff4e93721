/*
 * An empty presenter bound to BaseView and MainPresenter2, adding only a logger to what
 * BasePresenter provides.
 */
package com.alsato.boost.main.ui.presenter;

import com.alsato.boost.main.ui.contract.BaseView;
import com.alsato.boost.main.ui.contract.MainPresenter2;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.presenter.BasePresenter;

public class SettingsPresenter extends BasePresenter<BaseView> implements MainPresenter2 {
    private static final ThinkLog log = ThinkLog.getLogger(SettingsPresenter.class);
}
