/*
 * Declares the calls between a bookmark list screen and its presenter. The view supplies a Context
 * and shows lists of WebUrl. The presenter reloads, removes, adds and edits bookmarks by numeric
 * id.
 */
package com.alsato.boost.securebrowser.ui.contract;

import android.content.Context;

import com.alsato.boost.securebrowser.model.WebUrl;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.List;

public interface BookmarkContract {
    public interface View2 extends MvpView {
        Context getContext();
        void showBookmarks(List<WebUrl> webUrls);
    }

    public interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
        void onRefresh();
        void removeBookmark(long bookmarkId);
        void addBookmark(String title,String url);
        void updateBookmark(long id,String title,String newUrl);
    }
}
