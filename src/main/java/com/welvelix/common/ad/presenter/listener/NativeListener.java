/*
 * Native ad presenter callbacks; the type adds nothing to PresenterListener.
 */
package com.welvelix.common.ad.presenter.listener;

public interface NativeListener extends PresenterListener {
}
