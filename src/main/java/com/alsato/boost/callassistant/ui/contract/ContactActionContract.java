package com.alsato.boost.callassistant.ui.contract;

import android.content.Context;

import com.alsato.boost.callassistant.model.ContactInfo;
import com.welvelix.common.ui.mvp.MvpView;
import com.welvelix.common.ui.presenter.Presenter;

import java.util.List;

/**
 * Pairs a black or white list screen with its presenter.
 */
public interface ContactActionContract {

    interface ContactActionView extends MvpView {
        Context getContext();

        /**
         * True for the blacklist, false for the whitelist.
         */
        boolean isShowingBlacklist();

        void showEmpty();

        void showContacts(List<ContactInfo> contacts);

        /**
         * Called with a contact that was removed from the list.
         */
        void showContact(ContactInfo contactInfo);
    }

    interface ContactActionPresenter extends Presenter {
        void loadContacts();

        void onContactClicked(ContactInfo contactInfo);
    }
}
