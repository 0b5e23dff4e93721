package com.alsato.boost.callassistant.ui.activity;

import com.alsato.boost.callassistant.ui.presenter.ContactListPresenter;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;

/**
 * The numbers that are never rejected; the action button adds numbers.
 */
@ProvidedBy(ContactListPresenter.class)
public class WhitelistActivity extends ContactListActivity {
    @Override
    public boolean isShowingBlacklist() {
        return false;
    }

    @Override
    protected void onActionButtonClick() {
        AddContactNumberActivity.start(this, true);
    }
}
