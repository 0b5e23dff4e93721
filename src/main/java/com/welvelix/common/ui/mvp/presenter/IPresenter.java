package com.welvelix.common.ui.mvp.presenter;

/**
 * The presenter contract of com.welvelix.common.ui.presenter under another name contracts extend.
 */
public interface IPresenter extends com.welvelix.common.ui.presenter.Presenter {
}
