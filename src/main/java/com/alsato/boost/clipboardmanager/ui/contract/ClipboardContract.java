/*
 * An MVP contract that pairs a view with a presenter. The view can render a ClipContentGroup, show
 * a message string and react to all clips being deleted. The presenter offers marking clips as
 * viewed, deleting single clips or all clips, removing, editing and reloading.
 */
package com.alsato.boost.clipboardmanager.ui.contract;

import android.content.Context;

import com.alsato.boost.clipboardmanager.model.ClipContent;
import com.alsato.boost.clipboardmanager.model.ClipContentGroup;
import com.welvelix.common.ui.presenter.Presenter;
import com.welvelix.common.ui.mvp.MvpView;

public interface ClipboardContract {

    interface ClipboardView extends MvpView {
        Context getContext();

        void showClipContents(final ClipContentGroup clipContentGroup);

        void showMessage(String message);

        void onAllClipContentsDeleted();
    }

    interface ClipboardPresenter extends Presenter {
        void markAllViewed();

        void deleteAllClipContents();

        void deleteClipContent(ClipContent clipContent);

        void removeClipContent(ClipContent clipContent);

        void editClipContent(ClipContent clipContent, String newContent);

        void reloadClipContents();
    }
}
