package com.welvelix.common.ui.mvp.presenter;

import com.welvelix.common.ui.mvp.MvpView;

/**
 * The presenter contract of com.welvelix.common.ui.presenter under the name contracts extend.
 */
public interface Presenter<V extends MvpView> extends com.welvelix.common.ui.presenter.Presenter {
}
