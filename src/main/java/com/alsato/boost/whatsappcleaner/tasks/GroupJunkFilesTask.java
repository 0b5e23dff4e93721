/*
 * Splits junk files into JunkGroups keyed by the formatted date of their modification time.
 * runInBackground builds the groups, onPostRun passes them to onGroupsReady, and onStart hands the
 * task id to onGroupKey.
 */
package com.alsato.boost.whatsappcleaner.tasks;

import android.content.Context;

import com.alsato.boost.whatsappcleaner.business.JunkFileScanner;
import com.alsato.boost.whatsappcleaner.model.JunkFile;
import com.alsato.boost.whatsappcleaner.model.JunkGroup;
import com.welvelix.common.task.BaseAsyncTask;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Task to group junk files according to their modifiedTime.
 */
public final class GroupJunkFilesTask extends BaseAsyncTask {

    public GroupJunkFilesListener listener;
    private JunkFileScanner scanner;
    private List<JunkFile> files;

    public interface GroupJunkFilesListener {
        void onGroupKey(String key);
        void onGroupsReady(List<JunkGroup> result);
    }

    public GroupJunkFilesTask(Context context, List<JunkFile> files) {
        this.scanner = JunkFileScanner.getInstance(context.getApplicationContext());
        this.files = files;
    }

    @Override
    public void onStart() {
        if (listener != null) {
            listener.onGroupKey(taskId);
        }
    }

    @Override
    public void onPostRun(Object result) {
        List<JunkGroup> groups = (List<JunkGroup>) result;
        if (listener != null) {
            listener.onGroupsReady(groups);
        }
    }

    @Override
    public Object runInBackground(Object[] params) {
        List<JunkGroup> groups = new ArrayList<>();
        //Keep insertion order of the keys.
        Map<String, List<JunkFile>> map = new LinkedHashMap<>();
        // Groups follow the order in which each date first appears in files, not date order: A
        // (day 1), B (day 2), C (day 1) give [day 1: A, C] then [day 2: B].
        for (JunkFile file : files) {
            // The key is the default-locale medium date string, so files from the same calendar
            // day in the device's time zone share a group whatever their time of day.
            String key = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(file.modifiedTime));
            List<JunkFile> list = map.get(key);
            if (list == null) {
                List<JunkFile> newList = new ArrayList<>();
                newList.add(file);
                map.put(key, newList);
                continue;
            }
            list.add(file);
        }
        for (Map.Entry<String, List<JunkFile>> entry : map.entrySet()) {
            groups.add(new JunkGroup(entry.getKey(), entry.getValue()));
        }
        return groups;
    }
}
