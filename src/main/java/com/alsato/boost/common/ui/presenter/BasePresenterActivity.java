/*
 * Empty base class that binds activities to MvpTabActivity with a presenter type.
 */
package com.alsato.boost.common.ui.presenter;

import com.welvelix.common.ui.presenter.Presenter;
import com.welvelix.common.ui.mvp.MvpTabActivity;

public abstract class BasePresenterActivity<P extends Presenter> extends MvpTabActivity<P>{

}
