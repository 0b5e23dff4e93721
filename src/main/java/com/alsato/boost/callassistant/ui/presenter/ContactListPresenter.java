package com.alsato.boost.callassistant.ui.presenter;

import com.alsato.boost.callassistant.model.ContactInfo;
import com.alsato.boost.callassistant.task.DeleteContactTask;
import com.alsato.boost.callassistant.task.LoadListedContactsTask;
import com.alsato.boost.callassistant.ui.contract.ContactActionContract;
import com.welvelix.common.TaskRunner;
import com.welvelix.common.ui.presenter.BasePresenter;

import java.util.List;

/**
 * Loads the black or white list for its screen and removes a contact from it when the user
 * confirms the contact's action.
 */
public class ContactListPresenter extends BasePresenter<ContactActionContract.ContactActionView>
        implements ContactActionContract.ContactActionPresenter {

    private LoadListedContactsTask loadTask;
    private DeleteContactTask deleteTask;

    @Override
    public void loadContacts() {
        ContactActionContract.ContactActionView view = this.view;
        if (view == null) {
            return;
        }
        view.showEmpty();
        loadTask = new LoadListedContactsTask(view.getContext(), !view.isShowingBlacklist());
        loadTask.callback = new LoadListedContactsTask.Callback() {
            @Override
            public void onLoaded(List<ContactInfo> contactInfoList) {
                ContactActionContract.ContactActionView view = ContactListPresenter.this.view;
                if (view != null) {
                    view.showContacts(contactInfoList);
                }
            }
        };
        TaskRunner.execute(loadTask);
    }

    @Override
    public void onContactClicked(ContactInfo contactInfo) {
        ContactActionContract.ContactActionView view = this.view;
        if (view == null) {
            return;
        }
        deleteTask = new DeleteContactTask(view.getContext(), !view.isShowingBlacklist(), contactInfo);
        deleteTask.callback = new DeleteContactTask.Callback() {
            @Override
            public void onDeleted(ContactInfo deleted) {
                ContactActionContract.ContactActionView view = ContactListPresenter.this.view;
                if (view != null) {
                    view.showContact(deleted);
                }
            }
        };
        TaskRunner.execute(deleteTask);
    }

    @Override
    protected void onViewDetached() {
        if (loadTask != null) {
            loadTask.callback = null;
            loadTask = null;
        }
        if (deleteTask != null) {
            deleteTask.callback = null;
            deleteTask = null;
        }
    }
}
