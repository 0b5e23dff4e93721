/*
 * A top location bar that shows the page title, favicon, load progress and a refresh or stop
 * button, and passes taps on its buttons and location area to one listener. While inHomePage is
 * true it shows a fixed title and default icon and ignores the title, favicon, progress and
 * refresh/stop setters. showingRefresh records which of refresh and stop was last chosen outside
 * home mode, so setInHomePageMode(false) can bring it back. setInLandscapeMode shows or hides a
 * landscape-only button.
 */
package com.alsato.boost.securebrowser.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.prime.R;
import com.alsato.boost.securebrowser.core.SecureBrowserPrefs;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.view.HorizontalProgressBar;

public class BrowserLocationBar extends FrameLayout implements View.OnClickListener {

    public interface BrowserLocationBarListener {
        void onButtonClicked(int button);

        void onUrlClicked();
    }

    private static final ThinkLog logger = ThinkLog.forTag("BrowserLocationBar");

    private View rootLayout;
    private FrameLayout contentLayout;
    public boolean inHomePage;
    private View locationContainer;
    private TextView titleView;
    private ImageView refreshButton;
    private ImageButton stopButton;
    private ImageButton backButton;
    private View landscapeButton;
    public HorizontalProgressBar progressBar;

    private boolean inLandscapeMode;
    /**
     * Starts true, so leaving home mode before any load shows the refresh button.
     */
    private boolean showingRefresh = true;

    private ImageView favIcon;

    private BrowserLocationBarListener listener;

    public BrowserLocationBar(Context context) {
        super(context);
        initViews();
    }

    public BrowserLocationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BrowserLocationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater no view is bound, and every view field stays null.
        if (inflater == null) {
            return;
        }

        View view = inflater.inflate(R.layout.jo, this);

        rootLayout = view.findViewById(R.id.a3h);

        contentLayout = view.findViewById(R.id.h6);
        locationContainer = view.findViewById(R.id.rm);
        locationContainer.setOnClickListener(this);

        backButton = view.findViewById(R.id.ib);
        backButton.setOnClickListener(this);

        favIcon = view.findViewById(R.id.jt);
        titleView = view.findViewById(R.id.a21);
        refreshButton = view.findViewById(R.id.cn);
        refreshButton.setOnClickListener(this);

        stopButton = view.findViewById(R.id.id);
        stopButton.setOnClickListener(this);

        landscapeButton = view.findViewById(R.id.ic);
        landscapeButton.setOnClickListener(this);

        progressBar = view.findViewById(R.id.pt);
        // A max of 100 makes progress a percentage; the bar starts hidden, and setProgress never
        // changes visibility, so callers show it through the public field.
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);

        updateBackgroundColors();

        // Starts in home mode, drawing the fixed title and default icon.
        inHomePage = true;
        showHomePageState();

        // Set and hidden directly, because setInLandscapeMode(false) would return early against
        // the default false and leave the button as inflated.
        inLandscapeMode = false;
        hideLandscapeButton();
    }

    public void setBrowserLocationBarListener(BrowserLocationBarListener browserLocationBarListener) {
        listener = browserLocationBarListener;
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }

        // Codes: back 0, refresh 1, stop 2, landscape 3; a tap on the location area calls
        // onUrlClicked instead.
        if (view == backButton) {
            listener.onButtonClicked(0);
        } else if (view == refreshButton) {
            listener.onButtonClicked(1);
        } else if (view == stopButton) {
            listener.onButtonClicked(2);
        } else if (view == landscapeButton) {
            listener.onButtonClicked(3);
        } else if (view == locationContainer) {
            listener.onUrlClicked();
        } else {
            throw new IllegalStateException("Unexpected button clicked!");
        }
    }

    public void updateBackgroundColors() {
        if (SecureBrowserPrefs.isDarkModeEnabled(getContext())) {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.al));
            contentLayout.setBackgroundColor(getResources().getColor(R.color.al));
            locationContainer.setBackgroundResource(R.drawable.bp);
        } else {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.am));
            contentLayout.setBackgroundColor(getResources().getColor(R.color.am));
            locationContainer.setBackgroundResource(R.drawable.bq);
        }
    }

    public void showRefreshButton() {
        logger.detail("==> showRefreshButton");

        // Ignored in home mode without touching showingRefresh: if refresh was chosen, home mode
        // entered and showStopButton called, then leaving home brings back refresh.
        if (inHomePage) {
            return;
        }

        showingRefresh = true;
        refreshButton.setVisibility(VISIBLE);
        stopButton.setVisibility(GONE);
    }

    public void showStopButton() {
        logger.detail("==> showStopButton");

        if (inHomePage) {
            return;
        }

        showingRefresh = false;
        refreshButton.setVisibility(GONE);
        stopButton.setVisibility(VISIBLE);
    }

    public void showDefaultFavIcon() {
        logger.detail("==> showFavIcon");

        if (inHomePage) {
            return;
        }
        favIcon.setImageResource(R.drawable.ql);
    }

    public void showFavIcon(Bitmap icon) {
        logger.detail("==> showFavIcon");

        // Home mode keeps its own default icon, so page icons that arrive meanwhile are dropped,
        // not stored.
        if (inHomePage) {
            return;
        }

        favIcon.setImageBitmap(icon);
    }


    public void setTitle(String title) {
        logger.detail("==> setTitle, title: " + title);

        if (inHomePage) {
            return;
        }

        // An about:blank page shows an empty title instead of that text.
        if ("about:blank".equals(title)) {
            titleView.setText(null);
        } else {
            titleView.setText(title);
        }
    }

    public int getProgress() {
        // Reports 0 in home mode, whatever value the progress bar holds.
        return inHomePage ? 0 : progressBar.getProgress();
    }

    public void setProgress(int progress) {
        if (inHomePage) {
            return;
        }

        progressBar.setProgress(progress);
    }

    public void setInHomePageMode(boolean isInHomePage) {
        logger.detail("==> setInHomePageMode, isInHomePage: " + isInHomePage);

        if (inHomePage == isInHomePage) {
            return;
        }

        inHomePage = isInHomePage;

        // Entering home mode resets the view; leaving replays the recorded refresh/stop choice,
        // and the show methods act now that inHomePage is false.
        if (inHomePage) {
            showHomePageState();
        } else {
            if (showingRefresh) {
                showRefreshButton();
            } else {
                showStopButton();
            }
        }
    }

    /**
     * Leaves showingRefresh alone so the choice survives; title, icon and progress are not
     * restored on leaving and wait for the next setter calls.
     */
    private void showHomePageState() {
        refreshButton.setVisibility(GONE);
        stopButton.setVisibility(GONE);
        titleView.setText(R.string.a6i);
        favIcon.setImageResource(R.drawable.ql);
        progressBar.setProgress(0);
        progressBar.setVisibility(GONE);
    }

    public void setInLandscapeMode(boolean isInLandscapeMode) {
        logger.detail("==> setInLandscapeMode, isInLandscapeMode: " + isInLandscapeMode);

        if (inLandscapeMode == isInLandscapeMode) {
            return;
        }

        inLandscapeMode = isInLandscapeMode;

        // Only the landscape button changes here; the rest of the bar stays visible in both
        // orientations.
        if (inLandscapeMode) {
            landscapeButton.setVisibility(VISIBLE);

        } else {
            hideLandscapeButton();
        }
    }

    private void hideLandscapeButton() {
        landscapeButton.setVisibility(GONE);

    }
}
