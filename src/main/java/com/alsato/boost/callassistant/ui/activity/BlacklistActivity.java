package com.alsato.boost.callassistant.ui.activity;

import com.alsato.boost.callassistant.ui.presenter.ContactListPresenter;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;

/**
 * The numbers whose calls are rejected; the action button adds numbers.
 */
@ProvidedBy(ContactListPresenter.class)
public class BlacklistActivity extends ContactListActivity {
    @Override
    public boolean isShowingBlacklist() {
        return true;
    }

    @Override
    protected void onActionButtonClick() {
        AddContactNumberActivity.start(this, false);
    }
}
