package com.alsato.boost.callassistant.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.callassistant.business.CallAssistantPrefs;
import com.alsato.boost.callassistant.model.ContactCallRecord;
import com.alsato.boost.callassistant.task.DeleteBlockHistoryTask;
import com.alsato.boost.callassistant.task.LoadBlockHistoryTask;
import com.alsato.boost.callassistant.ui.adapter.BlockHistoryAdapter;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.TaskRunner;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.HashSet;
import java.util.List;

/**
 * The rejected calls, newest first. Tapping rows selects them; the button deletes the selected
 * rows. Opening the screen marks the history as viewed.
 */
public class CallBlockHistoryActivity extends BaseActivity {
    private BlockHistoryAdapter adapter;
    private ProgressBar progressBar;
    private Button deleteButton;
    private LoadBlockHistoryTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ar);

        TitleBar titleBar = findViewById(R.id.w7);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.ca_block_history).setBackButtonListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).apply();

        progressBar = findViewById(R.id.es);
        ThinkRecyclerView recyclerView = findViewById(R.id.s3);
        adapter = new BlockHistoryAdapter(this);
        adapter.enterSelectionMode();
        adapter.listener = new BlockHistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BlockHistoryAdapter a, int position) {
                a.notifyItemSelectionChanged(position);
                deleteButton.setEnabled(!adapter.selectedItems.isEmpty());
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.bindEmptyView(findViewById(R.id.a3k), adapter);

        deleteButton = findViewById(R.id.bz);
        deleteButton.setText(R.string.fs);
        deleteButton.setEnabled(false);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteBlockHistoryTask task = new DeleteBlockHistoryTask(CallBlockHistoryActivity.this,
                        new HashSet<>(adapter.selectedItems));
                task.callback = new DeleteBlockHistoryTask.Callback() {
                    @Override
                    public void onFinished() {
                        adapter.selectedItems.clear();
                        loadHistory();
                    }
                };
                TaskRunner.execute(task);
            }
        });

        CallAssistantPrefs.setLastViewCallHistoryTime(this, System.currentTimeMillis());
        loadHistory();
    }

    void loadHistory() {
        progressBar.setVisibility(View.VISIBLE);
        adapter.loading = true;
        loadTask = new LoadBlockHistoryTask(this);
        loadTask.callback = new LoadBlockHistoryTask.Callback() {
            @Override
            public void onLoaded(List<ContactCallRecord> callRecordList) {
                progressBar.setVisibility(View.GONE);
                adapter.loading = false;
                adapter.items = callRecordList;
                adapter.notifyDataSetChanged();
                deleteButton.setEnabled(!adapter.selectedItems.isEmpty());
            }
        };
        TaskRunner.execute(loadTask);
    }

    @Override
    public void onDestroy() {
        if (loadTask != null) {
            loadTask.callback = null;
        }
        super.onDestroy();
    }
}
