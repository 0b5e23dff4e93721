/*
 * Declares the calls between a browsing history screen and its presenter. The view supplies a
 * Context, hides a loading state and shows HistoryRecord lists. The presenter reloads and removes
 * entries by id and records visits by URL, with or without a favicon Bitmap.
 */
package com.alsato.boost.securebrowser.ui.contract;

import android.content.Context;
import android.graphics.Bitmap;

import com.alsato.boost.securebrowser.model.HistoryRecord;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.List;

public interface HistoryContract {

    interface View2 extends MvpView {
        Context getContext();

        void hideLoading();

        void showHistory(List<HistoryRecord> history);
    }

    /**
     * Pages are keyed by URL string here, so updates and favicon saves name the URL rather than a
     * row id.
     */
    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
        void onRefresh();
        void removeHistory(long historyId);
        void addHistory(String url,String title);
        void updateHistory(String url,String title);
        void updateFavIcon(String url, Bitmap favIcon);
        void saveFavIcon(String url, Bitmap favIcon);
        void addHistoryWithIcon(String url,String title,Bitmap favIcon);
    }

}
