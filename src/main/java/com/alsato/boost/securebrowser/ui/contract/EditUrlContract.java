/*
 * Declares the calls between a URL editing screen and its presenter. The presenter receives each
 * changed URL text, and the view shows history suggestions from a cursor or has its URL text set.
 */
package com.alsato.boost.securebrowser.ui.contract;

import android.content.Context;

import com.alsato.boost.securebrowser.database.BrowserHistoryCursor;
import com.welvelix.common.ui.mvp.MvpView;

public interface EditUrlContract {

    public interface View2 extends MvpView {
        Context getContext();
        void showSuggestions(BrowserHistoryCursor historyCursor);
        void setUrl(String url);

    }

    public interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
        void onUrlChanged(String newUrl);
    }

}
