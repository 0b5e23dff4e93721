/*
 * Scans WhatsApp folders on external storage in a background task and hands the categorized
 * results to a listener. runInBackground calls the shared JunkFileScanner once per folder, with
 * type 6 for the trash paths and types 1 to 5 for video, images, voice notes, audio and documents,
 * sorts each list, and wraps the six categories with their combined size in a JunkScanResult.
 * onStart and onPostRun forward to the optional ScanListener, which must be set before the task
 * starts for onScanStarted to reach it.
 */
package com.alsato.boost.whatsappcleaner.tasks;

import android.content.Context;
import android.os.Environment;

import com.alsato.boost.whatsappcleaner.business.JunkFileScanner;
import com.alsato.boost.whatsappcleaner.model.JunkCategory2;
import com.alsato.boost.whatsappcleaner.model.JunkFile;
import com.alsato.boost.whatsappcleaner.model.JunkScanResult;
import com.welvelix.common.task.BaseAsyncTask;
import com.welvelix.common.util.FileSizeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class JunkScanTask extends BaseAsyncTask {
    private JunkFileScanner scanner;
    /**
     * May be null; each callback checks it before use.
     */
    public ScanListener listener;

    public JunkScanTask(Context c) {
        this.scanner = JunkFileScanner.getInstance(c);
    }

    @Override
    public final void onStart() {
        if (this.listener != null) {
            this.listener.onScanStarted();
        }
    }

    @Override
    public final Object runInBackground(Object[] params) {
        JunkFileScanner scanner = this.scanner;
        List<JunkCategory2> categories = new ArrayList();
        List<JunkFile> junks = new ArrayList();
        long junkSize = 0;
        // All trash paths share one junks list and one junkSize, so they form a single type 6
        // category; each path is appended to the external storage root.
        for (String trashPath : JunkFileScanner.trashPaths) {
            junkSize += scanner.scanDirectory(6, Environment.getExternalStorageDirectory() + trashPath, junks);
        }
        // Sorting uses JunkFile.compareTo, so every list ends up newest first, with ties ordered
        // by name.
        Collections.sort(junks);
        JunkFileScanner.logger.detail("find junk size: " + FileSizeUtils.formatFileSize(junkSize));
        categories.add(new JunkCategory2(6, junks, junkSize));

        List<JunkFile> videos = new ArrayList();
        long videoSize = scanner.scanDirectory(1, Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Video", videos);
        Collections.sort(videos);
        // The total starts from junk plus video and each later category adds its own size; for
        // example 10 + 20, then photos 5, voice 1, audio 2 and documents 3, gives 41.
        long totalSize = junkSize + videoSize;
        JunkFileScanner.logger.detail("find Video size: " + FileSizeUtils.formatFileSize(videoSize));
        for (JunkFile v : videos) {
            JunkFileScanner.logger.detail("Video info, name: " + v.name + " , time: " + v.modifiedTime);
        }
        categories.add(new JunkCategory2(1, videos, videoSize));

        List<JunkFile> photos = new ArrayList();
        long photoSize = scanner.scanDirectory(2, Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Images", photos);
        Collections.sort(photos);
        totalSize += photoSize;
        JunkFileScanner.logger.detail("find Image size: " + FileSizeUtils.formatFileSize(photoSize));
        categories.add(new JunkCategory2(2, photos, photoSize));

        List<JunkFile> voices = new ArrayList();
        long voiceSize = scanner.scanDirectory(3, Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Voice Notes", voices);
        Collections.sort(voices);
        totalSize += voiceSize;
        JunkFileScanner.logger.detail("find Voice size: " + FileSizeUtils.formatFileSize(voiceSize));
        categories.add(new JunkCategory2(3, voices, voiceSize));

        List<JunkFile> musics = new ArrayList();
        long musicSize = scanner.scanDirectory(4, Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Audio", musics);
        Collections.sort(musics);
        totalSize += musicSize;
        JunkFileScanner.logger.detail("find Audio size: " + FileSizeUtils.formatFileSize(musicSize));
        categories.add(new JunkCategory2(4, musics, musicSize));

        List<JunkFile> documents = new ArrayList();
        long documentsSize = scanner.scanDirectory(5, Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Documents", documents);
        Collections.sort(documents);
        totalSize += documentsSize;
        JunkFileScanner.logger.detail("find Document size: " + FileSizeUtils.formatFileSize(documentsSize));
        categories.add(new JunkCategory2(5, documents, documentsSize));
        // Categories are added in the order 6, 1, 2, 3, 4, 5, so any consumer reading the list by
        // position depends on this order.
        return new JunkScanResult(categories, totalSize);
    }

    @Override
    public final void onPostRun(Object result) {
        // The cast matches the JunkScanResult that runInBackground returns.
        JunkScanResult scanResult = (JunkScanResult) result;
        if (this.listener != null) {
            this.listener.onScanFinished(scanResult);
        }
    }

    /**
     * onScanStarted fires from onStart before scanning begins; onScanFinished receives the
     * complete result.
     */
    public interface ScanListener {
        void onScanStarted();

        void onScanFinished(JunkScanResult junkScanResult);
    }
}
