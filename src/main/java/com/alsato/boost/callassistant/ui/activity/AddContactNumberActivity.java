package com.alsato.boost.callassistant.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.callassistant.model.ContactInfo;
import com.alsato.boost.callassistant.task.BlockContactsTask;
import com.alsato.boost.callassistant.task.LoadBlockedContactsTask;
import com.alsato.boost.callassistant.ui.adapter.ContactAdapter;
import com.alsato.boost.callassistant.ui.adapter.SelectableContactAdapter;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.TaskRunner;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.HashSet;
import java.util.List;

/**
 * Lists the phone's contacts to pick numbers for the black list, or with extra "whitelist" for the
 * white list.
 */
public class AddContactNumberActivity extends BaseActivity {
    private SelectableContactAdapter adapter;
    private ProgressBar progressBar;
    private boolean whitelist;

    public static void start(Context context, boolean whitelist) {
        Intent intent = new Intent(context, AddContactNumberActivity.class);
        intent.putExtra("whitelist", whitelist);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ar);
        whitelist = getIntent().getBooleanExtra("whitelist", false);

        TitleBar titleBar = findViewById(R.id.w7);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, whitelist ? R.string.bb : R.string.a4y)
                .setBackButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).apply();

        progressBar = findViewById(R.id.es);
        ThinkRecyclerView recyclerView = findViewById(R.id.s3);
        adapter = new SelectableContactAdapter(this);
        adapter.enterSelectionMode();
        adapter.listener = new ContactAdapter.OnContactClickListener() {
            @Override
            public void onContactClick(ContactAdapter a, int position, ContactInfo contact) {
                a.notifyItemSelectionChanged(position);
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.bindEmptyView(findViewById(R.id.a3k), adapter);

        Button addButton = findViewById(R.id.bz);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task's flag is true for the white list, false for the black list.
                BlockContactsTask task = new BlockContactsTask(AddContactNumberActivity.this, whitelist,
                        new HashSet<>(adapter.selectedContacts));
                task.callback = new BlockContactsTask.Callback() {
                    @Override
                    public void onFinished() {
                        finish();
                    }
                };
                TaskRunner.execute(task);
            }
        });

        LoadBlockedContactsTask loadTask = new LoadBlockedContactsTask(this);
        loadTask.callback = new LoadBlockedContactsTask.Callback() {
            @Override
            public void onLoaded(List<ContactInfo> contacts) {
                progressBar.setVisibility(View.GONE);
                adapter.loading = false;
                adapter.contacts = contacts;
                adapter.notifyDataSetChanged();
            }
        };
        TaskRunner.execute(loadTask);
    }
}
