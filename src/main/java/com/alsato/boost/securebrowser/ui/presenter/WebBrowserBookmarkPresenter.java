/*
 * Keeps a bookmark list view in step with the bookmark store. onViewAttached must run first: it
 * binds the store and subscribes to a subject, so every onRefresh pushes the full bookmark list to
 * the view on the main thread. When that list is non-empty, the favicon preference flag is unset
 * and a network is available, a background pass downloads missing favicons and refreshes again if
 * it stored any. Adding and editing run as background tasks whose listeners call onRefresh when
 * they finish, while removal deletes at once and then refreshes. onViewDetached disposes the
 * subscription and cancels the held tasks.
 */
package com.alsato.boost.securebrowser.ui.presenter;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alsato.boost.securebrowser.core.BitmapConverter;
import com.alsato.boost.securebrowser.core.BookmarkManager;
import com.alsato.boost.securebrowser.core.LoadBookmarkFavIconColorsTask;
import com.alsato.boost.securebrowser.core.SecureBrowserPrefs;
import com.alsato.boost.securebrowser.database.WebUrlDao;
import com.alsato.boost.securebrowser.model.WebUrl;
import com.alsato.boost.securebrowser.ui.contract.BookmarkContract;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.welvelix.common.TaskRunner;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.task.BaseAsyncTask;
import com.welvelix.common.ui.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.MvpView;
import com.welvelix.common.util.AndroidUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import io.reactivex.BackpressureStrategy;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class WebBrowserBookmarkPresenter extends BasePresenter
        implements BookmarkContract.Presenter {
    /**
     * Assigned in onViewAttached; onRefresh and removeBookmark dereference it, so they need a view
     * to have been attached first.
     */
    private BookmarkManager database;

    /**
     * Each onRefresh pushes a whole list through this subject. A PublishSubject keeps no value, so
     * lists pushed before the subscription in onViewAttached are lost.
     */
    private io.reactivex.subjects.PublishSubject<List<WebUrl>> bookmarkSubject = io.reactivex.subjects.PublishSubject.create();

    private Disposable loadSubscription;
    private LoadBookmarkFavIconColorsTask loadTask;
    private AddBookmarkTask addTask;
    private UpdateBookmarkTask updateTask;
    /**
     * Only the most recently started favicon pass is kept, and that is the one onViewDetached
     * cancels.
     */
    FavIconTask favIconTask ;

    @Override
    public void onViewAttached(MvpView view) {
        database = BookmarkManager.getInstance(((BookmarkContract.View2) view).getContext());
        // LATEST backpressure means that if the main thread falls behind, older lists are dropped
        // and only the newest reaches showBookmarks.
        loadSubscription = bookmarkSubject
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<WebUrl>>() {
                    @Override
                    public void accept(List<WebUrl> webUrls) throws Exception {
                        BookmarkContract.View2 view = (BookmarkContract.View2) WebBrowserBookmarkPresenter.this.view;
                        if (view == null) {
                            return;
                        }

                        view.showBookmarks(webUrls);
                        // A null or empty list skips the favicon pass, since there is nothing to
                        // fetch icons for.
                        if (webUrls!=null&&webUrls.size()>0){
                            // The flag is written only by FavIconTask after a pass with no
                            // exceptions, so passes keep starting on later non-empty refreshes
                            // until one succeeds.
                            if (!SecureBrowserPrefs.isFavIconDownloaded(view.getContext()) &&
                                    AndroidUtils.isNetworkAvailable(view.getContext())) {
                                favIconTask = new FavIconTask(view.getContext());
                                favIconTask.listener = favIconListener;
                                TaskRunner.execute(favIconTask, new Void[0]);
                            }
                        }
                    }
                });

    }

    @Override
    public void onViewDetached() {
        // Disposing stops queued lists from reaching a view that is going away.
        if (loadSubscription != null && !loadSubscription.isDisposed()) {
            loadSubscription.dispose();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask.callback = null;
            loadTask = null;
        }
        if (addTask != null) {
            addTask.cancel(true);
            addTask = null;
        }
        if (updateTask != null) {
            updateTask.cancel(true);
            updateTask = null;
        }
        if (favIconTask != null) {
            favIconTask.cancel(true);
            favIconTask = null;
        }
    }

    @Override
    public void onRefresh() {
        // The query runs on the thread that calls onRefresh; only delivery to the view is moved to
        // the main thread.
        bookmarkSubject.onNext(database.database.getAll());
    }

    @Override
    public void removeBookmark(long bookmarkId) {
        BookmarkContract.View2 view = (BookmarkContract.View2) this.view;
        if (view == null) {
            return;
        }

        // The delete is synchronous, so the refresh that follows already sees the row gone.
        database.deleteBookmark(bookmarkId);

        onRefresh();
    }


    @Override
    public void addBookmark(String title, String url) {
        BookmarkContract.View2 view = (BookmarkContract.View2) this.view;
        if (view == null) {
            return;
        }
        // The reference is kept so onViewDetached can cancel the task; the listener then drives
        // the refresh after the insert.
        addTask = new AddBookmarkTask(view.getContext(), title, url);
        addTask.listener = addListener;
        TaskRunner.execute(addTask, new Void[0]);
    }

    @Override
    public void updateBookmark(long id, String newTitle, String newUrl) {
        BookmarkContract.View2 view = (BookmarkContract.View2) this.view;
        if (view == null) {
            return;
        }
        updateTask = new UpdateBookmarkTask(view.getContext(), id, newTitle, newUrl);
        updateTask.listener = updateListener;
        TaskRunner.execute(updateTask, new Void[0]);
    }



    private static final ThinkLog LOG = ThinkLog.getLogger(WebBrowserBookmarkPresenter.class);

    /**
     * Returns without refreshing when no view is attached, so no query runs for a detached screen.
     */
    private UpdateBookmarkTask.Listener updateListener = new UpdateBookmarkTask.Listener() {
        @Override
        public void onBookmarkUpdated() {
            BookmarkContract.View2 view = (BookmarkContract.View2) WebBrowserBookmarkPresenter.this.view;
            if (view == null) {
                return;
            }
            onRefresh();
        }
    };

    private AddBookmarkTask.Listener addListener = new AddBookmarkTask.Listener() {
        @Override
        public void onBookmarkAdded() {
            BookmarkContract.View2 view = (BookmarkContract.View2) WebBrowserBookmarkPresenter.this.view;
            if (view == null) {
                return;
            }

            onRefresh();
        }
    };

    FavIconTask.Listener favIconListener =new FavIconTask.Listener(){
        @Override
        public void onFavIconsFetched() {
            onRefresh();
        }
    };
    /**
     * Inserts one bookmark off the main thread. It builds a WebUrl with the given title and URL,
     * both timestamps set to the current time and a visit count of 1. It passes PNG bytes of the
     * icon only when one is set, and null otherwise.
     */
    static final class AddBookmarkTask extends BaseAsyncTask {
        private BookmarkManager database;
        private String title;
        private String url;
        private Bitmap icon;
        Listener listener;

        AddBookmarkTask(Context context, String title, String url) {
            database = BookmarkManager.getInstance(context);
            this.title = title;
            this.url = url;
            icon = null;
        }

        @Override
        public Void runInBackground(Object[] params) {
            WebUrl webUrl = new WebUrl();
            webUrl.title = title;

            byte[] favIconBytes = null;
            if (icon != null) {
                favIconBytes = BitmapConverter.toPngBytes(icon);
            }

            webUrl.url = url;
            // The chained assignment gives the creation and last-visit times the same millisecond
            // value.
            webUrl.lastVisitTimeUtc = webUrl.createTimeUtc = System.currentTimeMillis();
            webUrl.visitCount = 1;
            database.addBookmark(webUrl, favIconBytes);
            return null;
        }

        @Override
        public void onFinish(Object o) {
            if (listener != null) {
                listener.onBookmarkAdded();
            }
        }

        public interface Listener {
            void onBookmarkAdded();
        }
    }

    /**
     * Overwrites the title and URL of one bookmark row off the main thread, then reports back so
     * the list can be reloaded.
     */
    static final class UpdateBookmarkTask extends BaseAsyncTask {
        private BookmarkManager database;
        private long bookmarkId;
        private String title;
        private String url;

        Listener listener;

        UpdateBookmarkTask(Context context, long bookmarkId, String newTitle, String newUrl) {
            database = BookmarkManager.getInstance(context);
            this.bookmarkId = bookmarkId;
            title = newTitle;
            url = newUrl;
        }

        @Override
        public Void runInBackground(Object[] params) {
            WebUrlDao bookmarkDao = database.database;
            ContentValues values = new ContentValues();
            values.put("title", title);
            values.put("url", url);
            // Matches the row by _id given as a string argument; if no row has that id, nothing
            // changes, yet onFinish still notifies the listener.
            bookmarkDao.database.getWritableDatabase().update("web_url", values, "_id=?",
                    new String[]{String.valueOf(bookmarkId)});
            return null;
        }

        @Override
        public void onFinish(Object o) {
            if (listener != null) {
                listener.onBookmarkUpdated();
            }
        }

        public interface Listener {
            void onBookmarkUpdated();
        }
    }

    /**
     * Downloads favicons for bookmarks that have none stored and saves them through the DAO. Its
     * result says whether any icon was stored, which decides in onFinish whether the list is
     * refreshed.
     */
    static final class FavIconTask extends BaseAsyncTask {
        @SuppressLint("StaticFieldLeak")
        private Context context;
        Listener listener;
        FavIconTask(Context context) {
            // Keeping the application context rather than the given one stops the task from
            // holding a screen's Context while it runs.
            this.context = context.getApplicationContext();
        }
        @Override
        public Boolean runInBackground(Object[] params) {
            return fetchFavIcons();

        }

        /**
         * Returns null for an empty URL, for any response other than HTTP 200, or when the body
         * does not decode as an image. IOExceptions, including a bad URL, go to the caller after
         * the finally block has closed the streams and disconnected.
         */
        private static Bitmap downloadFavIcon(String url) throws IOException {
            LOG.trace("Download favIcon Url: " + url);
            if (TextUtils.isEmpty(url)) {
                return null;
            }

            Bitmap favIcon = null;
            HttpURLConnection connection = null;
            ByteArrayOutputStream outputStream = null;
            InputStream inputStream = null;
            try {
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
                // Each of connect and read gives up after 5 seconds, so one slow host cannot stall
                // the pass indefinitely.
                connection.setConnectTimeout(5 * 1000);
                connection.setReadTimeout(5 * 1000);
                connection.connect();

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    int contentLength = connection.getContentLength();
                    inputStream = connection.getInputStream();
                    // A known length presizes the buffer; the server reports -1 when the length is
                    // unknown, and the default size is used instead.
                    if (contentLength > 0) {
                        outputStream = new ByteArrayOutputStream(contentLength);
                    } else {
                        outputStream = new ByteArrayOutputStream();
                    }
                    byte[] buffer = new byte[4096];
                    int readCount;
                    while ((readCount = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, readCount);
                    }
                    byte[] favIconBytes = outputStream.toByteArray();
                    // decodeByteArray yields null for bytes that are not a supported image, and
                    // that null is returned as if nothing was found.
                    favIcon = BitmapFactory.decodeByteArray(favIconBytes, 0, favIconBytes.length);
                } else {
                    LOG.debug("Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage());
                }
            } finally {
                // Close failures are swallowed so that disconnect below still runs.
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }

                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    // Ignore
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }

            return favIcon;
        }

        /**
         * Walks every bookmark and downloads an icon only for rows with no stored icon. A stored
         * favIconUrl is used when present; otherwise the site root's /favicon.ico is used. Per-row
         * failures are logged and the loop moves on to the next row.
         */
        private Boolean fetchFavIcons() {
            WebUrlDao dao = new WebUrlDao(context);
            List<WebUrl> bookmarkWebUrls = dao.getAll();
            // An empty table returns false without setting the preference flag.
            if (bookmarkWebUrls.size() <= 0) {
                return false;
            }

            boolean anythingUpdated = false;
            boolean exceptionHappenedInLoop = false;
            for (WebUrl webUrl : bookmarkWebUrls) {
                byte[] favIcon = dao.getFavIcon(webUrl.id);
                if (favIcon != null) {
                    continue;
                }

                String favIconUrl = null;
                try {
                    favIconUrl = webUrl.favIconUrl;
                    if (TextUtils.isEmpty(webUrl.favIconUrl)) {
                        // No stored icon URL: use /favicon.ico at the root of the site
                        String webSiteUrl = webUrl.url;

                        StringBuilder faviconUrlBuilder = new StringBuilder();
                        int index = webSiteUrl.indexOf("://") + "://".length();
                        String prefix = webSiteUrl.substring(0, index);
                        faviconUrlBuilder.append(prefix);
                        String left = webSiteUrl.substring(index);
                        int i = left.indexOf("/");
                        // When i is 0 or -1, the left part has no host-ending slash after its
                        // first character, so all of it is used as the host.
                        if (i > 0) {
                            faviconUrlBuilder.append(left.substring(0, i));
                        } else {
                            faviconUrlBuilder.append(left);
                        }
                        faviconUrlBuilder.append("/favicon.ico");
                        favIconUrl = faviconUrlBuilder.toString();
                    }

                    Bitmap favIcon2 = downloadFavIcon(favIconUrl);
                    // Only a stored icon counts: a reload after a pass that stored none would start
                    // the same pass again, without end while a row fails.
                    if (favIcon2 != null) {
                        dao.setFavIcon(webUrl.id, favIcon2);
                        anythingUpdated = true;
                    }
                } catch (IOException e) {
                    // Any thrown error marks the pass as failed. A non-200 response or an
                    // undecodable image returns null without throwing, so it does not.
                    exceptionHappenedInLoop = true;
                    LOG.error("Download bookmark favIcon web site " + webUrl.url
                            + "  failed, favIconUrl " + favIconUrl, e);
                } catch (Exception e) {
                    LOG.error("Download bookmark favIcon web site " + webUrl.url
                            + " unknown exception happend, favIconUrl " + favIconUrl, e);
                    exceptionHappenedInLoop = true;
                }

            }

            // The flag is set after a pass without exceptions even if some icons came back null,
            // so those rows are not retried on later refreshes.
            if (!exceptionHappenedInLoop) {
                SecureBrowserPrefs.setFavIconDownloaded(context);
            } else {
                LOG.debug("Init bookmark icon failed.");
            }

            return anythingUpdated;
        }

        @Override
        public void onFinish(Object o) {
            // true only when at least one icon was stored.
            if (((Boolean) o)) {
                if (listener != null)
                    listener.onFavIconsFetched();
            }
        }

        public interface Listener {
            void onFavIconsFetched();
        }
    }
}
