/*
 * Provides the shared screen for a list of contacts, with concrete subclasses supplying the title
 * choice through isShowingBlacklist and the action button behaviour through onActionButtonClick.
 * The presenter reloads the contacts on each onStart and pushes state back through the view
 * callbacks: showEmpty shows a loading state with no list, showContacts installs the list, and
 * showContact removes a single entry. Tapping a row opens ContactInfoDialogFragment, whose
 * onViewDetail hands the tapped contact to the presenter and then dismisses itself.
 */
package com.alsato.boost.callassistant.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.callassistant.model.ContactInfo;
import com.alsato.boost.callassistant.ui.adapter.ContactAdapter;
import com.alsato.boost.callassistant.ui.contract.ContactActionContract.ContactActionPresenter;
import com.alsato.boost.callassistant.ui.contract.ContactActionContract.ContactActionView;
import com.alsato.boost.callassistant.ui.dialog.ContactActionDialog;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.List;

public abstract class ContactListActivity extends BaseActivity<ContactActionPresenter>
        implements View.OnClickListener, ContactActionView {
    private static final ThinkLog LOG = ThinkLog.getLogger(ContactListActivity.class);
    /**
     * Selects the title: R.string.a4y when true, R.string.bb otherwise.
     */
    public abstract boolean isShowingBlacklist();

    /**
     * Invoked for the single action button, the only view this activity registers itself on.
     */
    protected abstract void onActionButtonClick();

    private final ContactAdapter.OnContactClickListener mItemClickListener = new ContactAdapter.OnContactClickListener() {
        @Override
        public void onContactClick(ContactAdapter adapter, int adapterPosition, ContactInfo contactInfo) {
            LOG.detail("==> onItemClicked adapterPosition: " + adapterPosition);
            // The dialog receives the contact as an argument, so a tap passes no adapter position
            // on to the presenter.
            ContactInfoDialogFragment.newInstance(contactInfo).showWithTag(ContactListActivity.this, "ContactInfoDialogFragment");
        }
    };

    private ContactAdapter mAdapter;
    private ProgressBar mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ar);

        TitleBar titleBar = findViewById(R.id.w7);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, isShowingBlacklist() ? R.string.a4y : R.string.bb)
                .setBackButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .apply();

        mProgressBar = findViewById(R.id.es);
        ThinkRecyclerView recyclerView = findViewById(R.id.s3);
        recyclerView.setHasFixedSize(true);

        // 列表为空时添加List为空文字提示
        mAdapter = new ContactAdapter(this);
        mAdapter.listener = mItemClickListener;
        recyclerView.setAdapter(mAdapter);
        // The empty view is tied to the adapter so it can reflect whether the adapter has items.
        recyclerView.bindEmptyView(findViewById(R.id.a3k), mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        Button actionButton = findViewById(R.id.bz);
        actionButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Loading here rather than in onCreate refreshes the list each time the screen returns to
        // the foreground.
        presenterHolder.getPresenter().loadContacts();
    }

    @Override
    public Context getContext() {
        // Returns the activity itself, giving the presenter a Context through the view interface.
        return this;
    }

    @Override
    public void showEmpty() {
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setIndeterminate(true);
        // Sets the adapter's loading flag and clears its list, so the rows are empty while the
        // spinner runs until showContacts arrives.
        mAdapter.loading = true;
        mAdapter.contacts = null;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showContacts(List<ContactInfo> contacts) {
        mProgressBar.setVisibility(View.GONE);
        mAdapter.loading = false;
        // The adapter holds this same list object, so later removals in showContact change the
        // presenter's list as well.
        mAdapter.contacts = contacts;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showContact(ContactInfo contactInfo) {
        // Requires that showContacts has already set a list, because showEmpty leaves contacts
        // null; the entry is matched through ContactInfo.equals.
        mAdapter.contacts.remove(contactInfo);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // All clicks go to the subclass, with no check of which view was tapped.
        onActionButtonClick();
    }

    public static final class ContactInfoDialogFragment extends ContactActionDialog {

        @Override
        public void onViewDetail() {
            // The host must be a ContactListActivity, so that the cast succeeds and the presenter
            // is reachable.
            final ContactListActivity activity = (ContactListActivity) getActivity();
            ((ContactActionPresenter) activity.presenterHolder.getPresenter()).onContactClicked(contact);
            dismissInHost(activity);
        }

        /**
         * The contact travels as a Parcelable argument under "args_contact_info", so it survives
         * the fragment being recreated.
         */
        public static ContactInfoDialogFragment newInstance(ContactInfo contact) {
            final ContactInfoDialogFragment fragment = new ContactInfoDialogFragment();
            Bundle args = new Bundle();
            args.putParcelable("args_contact_info", contact);
            fragment.setArguments(args);
            return fragment;
        }
    }

}
