/*
 * Turns URL text edits into history suggestions for a URL editing screen. onViewAttached builds a
 * pipeline in which each onUrlChanged value passes through a subject and a debounce. Each value is
 * then matched against browser_history on an IO thread, wrapped in a BrowserHistoryCursor and
 * shown on the main thread. onResume puts clipboard text into the URL field when it matches the
 * web URL pattern. onViewDetached disposes the pipeline, and values sent before attach have no
 * subscriber and are lost.
 */
package com.alsato.boost.securebrowser.ui.presenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Patterns;

import com.alsato.boost.securebrowser.database.BrowserHistoryCursor;
import com.alsato.boost.securebrowser.database.BrowserHistoryDao;
import com.alsato.boost.securebrowser.ui.contract.EditUrlContract;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class WebBrowserEditUrlPresenter extends BasePresenter implements EditUrlContract.Presenter {
    private static final ThinkLog LOG = ThinkLog.forTag("WebBrowserEditUrlContract");
    /**
     * Cleared by the first value that reaches the debounce selector, so only that value skips the
     * delay.
     */
    boolean firstLoad = true;
    private Disposable loadSubscription;
    private io.reactivex.subjects.PublishSubject<String> urlSubject = io.reactivex.subjects.PublishSubject.create();
    BrowserHistoryDao database;

    @Override
    public void onViewAttached(MvpView view) {
        EditUrlContract.View2 editUrlView = (EditUrlContract.View2) view;
        database = new BrowserHistoryDao(editUrlView.getContext());
        Observable<String> urlObservable = urlSubject.observeOn(Schedulers.io());
        // An empty observable completes at once, so the first value passes immediately. Later
        // values wait 300 ms and are dropped if a newer value arrives first.
        Function<String, Observable<Long>> debounceSelector = new Function<String, Observable<Long>>() {
            @Override
            public final Observable<Long> apply(String url) throws Exception {
                // The first input is passed on without delay
                if (firstLoad) {
                    // Cleared before returning, so every later value goes through the 300 ms
                    // timer.
                    firstLoad = false;
                    return Observable.empty();
                }
                return Observable.timer(300L, TimeUnit.MILLISECONDS, Schedulers.computation());
            }
        };

        // The query runs on the IO scheduler set by observeOn before the debounce, and the result
        // hops to the main thread only for showSuggestions.
        this.loadSubscription = urlObservable.debounce(debounceSelector)
                .map(new Function<String, BrowserHistoryCursor>() {
                    @Override
                    public final BrowserHistoryCursor apply(String input) throws Exception {
                        // Null is treated as empty text, so the pattern becomes "%%" and matches
                        // every row with a URL.
                        if (input == null) {
                            input = "";
                        }

                        SQLiteDatabase sqLiteDatabase = database.database.getReadableDatabase();
                        Cursor cursor = sqLiteDatabase.query("browser_history",
                                new String[]{"_id", "url", "host", "title"},
                                "url LIKE ?", new String[]{"%" + input + "%"}, null, null,
                                "last_visit_time_utc DESC",
                                "2000");
                        return new BrowserHistoryCursor(cursor);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BrowserHistoryCursor>() {
                    @Override
                    public final void accept(BrowserHistoryCursor browserHistoryCursor) throws Exception {
                        EditUrlContract.View2 view = (EditUrlContract.View2) WebBrowserEditUrlPresenter.this.view;
                        if (view == null) {
                            return;
                        }
                        view.showSuggestions(browserHistoryCursor);
                    }
                });
    }

    @Override
    public void onResume() {
        EditUrlContract.View2 view = (EditUrlContract.View2) this.view;
        if (view == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager)view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                ClipData.Item clipItem = clip.getItemAt(0);

                CharSequence clipText = clipItem.getText();
                if (clipText != null) {
                    Pattern pattern = Patterns.WEB_URL;
                    // Only the match uses the lowercased copy; setUrl gets the clipboard text with
                    // its case unchanged.
                    String clipTextLowerCase = clipText.toString().toLowerCase();

                    Matcher webUrlMatcher = pattern.matcher(clipTextLowerCase);
                    // matches() requires the whole text to be a URL, so text such as "see
                    // site.com" is not offered.
                    if (webUrlMatcher.matches()) {
                        view.setUrl(clipText.toString());
                    }
                }
            }
        }
    }

    @Override
    public void onViewDetached() {
        // Disposing stops cursors from being delivered after the view has gone.
        if (this.loadSubscription != null && !this.loadSubscription.isDisposed()) {
            this.loadSubscription.dispose();
        }
    }

    @Override
    public void onUrlChanged(String newUrl) {
        this.urlSubject.onNext(newUrl);
    }
}
