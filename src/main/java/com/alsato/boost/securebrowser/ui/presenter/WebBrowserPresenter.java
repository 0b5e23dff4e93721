/*
 * Connects a browser screen to its stored data: it sends history lists to the view, records page
 * visits and favicons, queues file downloads and deletes bookmarks. onViewAttached must run first,
 * because it sets up the bookmark manager, history DAO and download manager that the other methods
 * use. It also subscribes the view to historySubject, so emitted lists reach showHistory on the
 * main thread. Visit, favicon and bookmark saves run off the main thread on plain threads or a
 * SaveHistoryTask. onViewDetached disposes the subscription and cancels the tracked task.
 */
package com.alsato.boost.securebrowser.ui.presenter;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.alsato.boost.securebrowser.core.BitmapConverter;
import com.alsato.boost.securebrowser.core.BookmarkManager;
import com.alsato.boost.securebrowser.core.DefaultBookmarks;
import com.alsato.boost.securebrowser.core.FavIconCache;
import com.alsato.boost.securebrowser.database.BrowserHistoryDao;
import com.alsato.boost.securebrowser.model.HistoryRecord;
import com.alsato.boost.securebrowser.model.WebUrl;
import com.alsato.boost.securebrowser.ui.contract.HistoryContract;
import com.welvelix.common.TaskRunner;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.task.BaseAsyncTask;
import com.welvelix.common.ui.presenter.BasePresenter;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class WebBrowserPresenter extends BasePresenter<HistoryContract.View2> implements HistoryContract.Presenter {

    private static final ThinkLog logger = ThinkLog.getLogger(WebBrowserPresenter.class);

    private DefaultBookmarks config;
    private BrowserHistoryDao historyDb;
    /**
     * No replay: a list pushed before onViewAttached subscribes, or after onViewDetached disposes,
     * is dropped.
     */
    private io.reactivex.subjects.PublishSubject<List<HistoryRecord>> historySubject = io.reactivex.subjects.PublishSubject.create();
    private io.reactivex.disposables.Disposable subscription;
    private DownloadManager downloadManager;
    private BookmarkManager historyManager;

    /**
     * Only the most recently started save is kept here, so it is the only one onViewDetached can
     * cancel.
     */
    private SaveHistoryTask saveTask;

    /**
     * Reads view when the save finishes, not when it started, so a view detached in between is
     * left alone.
     */
    private SaveHistoryTask.OnTaskFinishedListener taskListener = new SaveHistoryTask.OnTaskFinishedListener() {
        @Override
        public void onFinished() {
            // Copying to a local keeps the null check and the call on the same reference even if
            // view changes meanwhile; the other methods do the same.
            HistoryContract.View2 historyView = view;
            if (historyView == null) {
                return;
            }

            historyView.hideLoading();
        }
    };

    @Override
    public void onViewAttached(HistoryContract.View2 historyView) {
        config = DefaultBookmarks.getInstance();
        historyManager = BookmarkManager.getInstance(historyView.getContext());
        historyDb = new BrowserHistoryDao(historyView.getContext());
        downloadManager = (DownloadManager) historyView.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // With LATEST, only the newest pending list is kept if the consumer falls behind;
        // observeOn delivers on the main thread, where showHistory may touch views.
        subscription = historySubject.toFlowable(io.reactivex.BackpressureStrategy.LATEST).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<List<HistoryRecord>>() {
            @Override
            public void accept(List<HistoryRecord> historyRecords) throws Exception {
                HistoryContract.View2 historyView = view;
                if (historyView == null) {
                    return;
                }

                historyView.showHistory(historyRecords);
            }
        });
    }

    @Override
    public void onViewDetached() {
        // Stops lists from reaching this view; the subject itself stays alive, and a later attach
        // subscribes again.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }

        if (saveTask != null) {
            // cancel(true) may interrupt a save already in progress; clearing the field drops the
            // presenter's hold on it.
            saveTask.cancel(true);
            saveTask = null;
        }
    }

    @Override
    public void onRefresh() {
        // Sends the default bookmark list through the same stream as history, so the view shows it
        // through showHistory; a call before onViewAttached is lost.
        historySubject.onNext(DefaultBookmarks.getDefaultBookmarks());
    }

    @Override
    public void addHistoryWithIcon(String url, String title, Bitmap favIcon) {
        HistoryContract.View2 historyView = view;
        if (historyView == null) {
            return;
        }

        // Replaces any earlier tracked task; that older one keeps running but can no longer be
        // cancelled on detach.
        saveTask = new SaveHistoryTask(historyView.getContext(), url, title, favIcon);
        saveTask.listener = taskListener;
        TaskRunner.execute(saveTask, new Void[0]);
    }

    @Override
    public void updateHistory(String url, String mimeType) {
        // The request is built from the full URL before url is cut down below, so the whole
        // address is downloaded while only the last segment becomes the title and file name.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Keeps the text after the last '/': for 'a/b/report.pdf' the index is 3 and the name is
        // 'report.pdf'; with no '/' the whole string is kept, and a trailing '/' leaves an empty
        // name.
        int index = url.lastIndexOf("/");
        if (index >= 0) {
            if (index < url.length()) {
                url = url.substring(index + 1);
            } else {
                url = url.substring(index);
            }
        }
        // Lets the download run over mobile data or Wi-Fi.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setTitle(url);
        request.setMimeType(mimeType);
        request.setVisibleInDownloadsUi(true);
        request.allowScanningByMediaScanner();
        // The notification shows while downloading and stays after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        File subFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdir creates only the last path component, which makes the public Downloads directory
        // if it is missing.
        subFolder.mkdir();
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, url);
        // Uses downloadManager from onViewAttached; there is no view check here, so this must not
        // run before attach.
        downloadManager.enqueue(request);

    }

    @Override
    public void removeHistory(long historyId) {
        HistoryContract.View2 historyView = view;
        if (historyView == null) {
            return;
        }
        historyManager.deleteBookmark(historyId);
        historyView.hideLoading();
    }

    /**
     * Static, so it holds no reference to the presenter; it reports completion only through
     * listener, which the presenter sets after construction.
     */
    static final class SaveHistoryTask extends BaseAsyncTask<Void, Void, Void> {
        private BookmarkManager historyManager;
        private String title;
        private String url;
        private Bitmap favIcon;

        public interface OnTaskFinishedListener {
            void onFinished();
        }

        OnTaskFinishedListener listener;

        SaveHistoryTask(Context context, String url, String title, Bitmap favIcon) {
            historyManager = BookmarkManager.getInstance(context);
            this.title = title;
            this.url = url;
            this.favIcon = favIcon;
        }

        @Override
        protected void onComplete(Void aVoid) {
            // listener is optional; without it completion is silent.
            if (listener != null) {
                listener.onFinished();
            }
        }

        @Override
        protected Void runInBackground(Void... voids) {
            WebUrl web = new WebUrl();
            web.title = title;
            web.url = url;
            web.lastVisitTimeUtc = web.createTimeUtc = System.currentTimeMillis();
            web.visitCount = 1;
            byte[] favIconBytes = favIcon != null ? BitmapConverter.toPngBytes(favIcon) : null;
            historyManager.addBookmark(web, favIconBytes);
            return null;
        }
    }


    @Override
    public void updateFavIcon(final String url, final Bitmap favIcon) {

        // Runs on a new thread with no view check, using historyManager from onViewAttached; time
        // is taken before the lookup and compared with the bookmark's last visit.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebUrl history;
                long time = System.currentTimeMillis();
                history = historyManager.findBookmark(url);
                // A URL with no bookmark is skipped, so this method stores icons only for
                // bookmarked pages.
                if (history != null) {
                    long tid = history.id;
                    byte[] bytes = historyManager.database.getFavIcon(tid);
                    // Store the icon if none is stored yet or the bookmark was last visited over a day ago
                    if (favIcon != null && (bytes == null || time - history.lastVisitTimeUtc > 24 * 60 * 60 * 1000)) {
                        // 24 * 60 * 60 * 1000 is 86,400,000 ms: a last visit 90,000,000 ms ago
                        // replaces a stored icon, one 3,600,000 ms ago keeps it, and a null
                        // favIcon never writes.
                        historyManager.database.setFavIcon(tid, favIcon);
                        historyManager.isFavColor(tid, 0);
                    }
                }

            }
        }).start();

    }

    @Override
    public void addHistory(final String url, final String title) {
        // Runs on a new thread; a malformed URL is logged and nothing is written.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HistoryContract.View2 historyView = view;
                    if (historyView == null) {
                        return;
                    }
                    URL urlUrl = new URL(url);
                    // An upsert keyed on the URL's string form: an existing row gets only a new
                    // title and visit time, while a new row also stores the host.
                    if (historyDb.existsByUrl(urlUrl.toString())) {
                        SQLiteDatabase db = historyDb.database.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("title", title);
                        values.put("last_visit_time_utc", System.currentTimeMillis());
                        db.update("browser_history", values, "url = ?", new String[]{urlUrl.toString()});
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("url", urlUrl.toString());
                        values.put("host", urlUrl.getHost());
                        values.put("title", title);
                        values.put("last_visit_time_utc", System.currentTimeMillis());
                        historyDb.database.getWritableDatabase().insert("browser_history", null, values);
                    }
                    // Runs after the row is written, so the host now has history; saveFavIcon
                    // sends icons for hosts with no history to the cache instance instead of the
                    // file path.
                    FavIconCache.getInstance().promoteTempFavIcon(urlUrl.getHost());
                    // The lookup uses the raw url string rather than the parsed form; a matching
                    // bookmark only has its last visit time refreshed in web_url.
                    WebUrl history = historyManager.findBookmark(url);
                    if (history != null) {
                        ContentValues values = new ContentValues();
                        values.put("last_visit_time_utc", System.currentTimeMillis());
                        historyManager.database.database.getWritableDatabase().update("web_url", values, "_id=?", new String[]{String.valueOf(history.id)});
                    }
                } catch (MalformedURLException e) {
                    logger.error(e);

                }

            }
        }).start();

    }

    @Override
    public void saveFavIcon(final String url, final Bitmap favIcon) {
        // Runs on a new thread; returns without saving when no view is attached, the URL is
        // malformed or favIcon is null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HistoryContract.View2 historyView = view;
                    if (historyView == null) {
                        return;
                    }
                    URL urlUrl = new URL(url);
                    if (favIcon != null) {
                        // Hosts that already have history get the icon written to their favicon
                        // file; hosts with none go to the cache instance in the else branch.
                        if (historyDb.countByHost(urlUrl.getHost()) > 0) {
                            FavIconCache.getInstance();
                            String host = urlUrl.getHost();
                            if (host != null && favIcon != null) {
                                File favIconFile = FavIconCache.getFavIconFile(host);
                                // An existing file is never replaced, so the first icon saved for
                                // a host stays.
                                if (favIconFile != null && !favIconFile.exists()) {
                                    File parentFile = favIconFile.getParentFile();
                                    // If the directory is missing and cannot be created, the icon
                                    // is dropped after a warning.
                                    if (!parentFile.exists() && !parentFile.mkdirs()) {
                                        FavIconCache.logger.warn("Fail to create dir, path: " + parentFile.getAbsolutePath());
                                        return;
                                    }
                                    // Write to the temp file first, then move it into place
                                    File tempFile = FavIconCache.getTempFavIconFile(host);
                                    // The rename runs only when a temp path exists and saveFavIcon
                                    // returned true; a failed rename is only logged, and no final
                                    // file is written.
                                    if (tempFile != null && FavIconCache.saveFavIcon(host, favIcon) && !tempFile.renameTo(favIconFile)) {
                                        FavIconCache.logger.warn("Fail to rename file, " + tempFile.getAbsolutePath() + " -> "
                                                + favIconFile.getAbsolutePath());
                                    }
                                }
                            }
                        } else {
                            FavIconCache.getInstance().saveFavIcon(urlUrl.getHost(), favIcon);
                        }

                    }
                } catch (MalformedURLException e) {
                    logger.error(e);

                }
            }
        }).start();

    }
}
