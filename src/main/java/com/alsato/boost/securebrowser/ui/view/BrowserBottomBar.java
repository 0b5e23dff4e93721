/*
 * A bottom toolbar that inflates back, forward, bookmark, menu and home buttons, reports taps to
 * one listener as integer codes, and colours itself from the dark-mode preference. inHomePage
 * starts true and decides whether a home tap is reported; setInHomePageMode flips it and restyles
 * the home button. The public update methods reread the preference on each call, so they can be
 * called again after the theme changes.
 */
package com.alsato.boost.securebrowser.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.alsato.boost.prime.R;
import com.alsato.boost.securebrowser.core.SecureBrowserPrefs;
import com.welvelix.common.ThinkLog;

public class BrowserBottomBar extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {

    public interface BrowserBottomBarListener {
        void onButtonClick(int button);
        void onHomeLongClick();
    }

    public static final ThinkLog logger = ThinkLog.getLogger(BrowserBottomBar.class);

    private View backgroundView;
    /**
     * Public; setInHomePageMode compares against it and returns when nothing changes.
     */
    public boolean inHomePage;
    private LinearLayout contentLayout;
    private ImageButton backButton, forwardButton;
    public ImageButton menuButton, homeButton;
    private ImageButton bookmarkButton;

    private BrowserBottomBarListener listener;


    public BrowserBottomBar(Context context) {
        super(context);
        initViews();
    }

    public BrowserBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater it returns before binding any view, so every view field stays null.
        if (inflater == null) {
            return;
        }

        // Inflating with this as root attaches the layout to the bar, so the lookups below search
        // the inflated tree.
        View view = inflater.inflate(R.layout.jm, this);

        backgroundView = view.findViewById(R.id.a3i);
        contentLayout = view.findViewById(R.id.mm);

        backButton = view.findViewById(R.id.i5);
        backButton.setOnClickListener(this);

        forwardButton = view.findViewById(R.id.i_);
        forwardButton.setOnClickListener(this);

        bookmarkButton = view.findViewById(R.id.i8);
        bookmarkButton.setOnClickListener(this);

        menuButton = view.findViewById(R.id.i9);
        menuButton.setOnClickListener(this);

        homeButton = view.findViewById(R.id.i6);
        homeButton.setOnClickListener(this);
        homeButton.setOnLongClickListener(this);

        // The bar starts in home mode, with the home icon drawn in its disabled tint.
        inHomePage = true;
        updateHomeButton();

        updateBookmarkIcon();
        updateBackground();
        updateButtonColors();
    }

    public void setBrowserBottomBarListener(BrowserBottomBarListener browserBottomBarListener) {
        listener = browserBottomBarListener;
    }

    /**
     * The four plain buttons start in the disabled tint; the bookmark button is styled separately
     * by updateBookmarkIcon.
     */
    private void updateButtonColors() {
        backButton.setColorFilter(getIconColor(false));
        forwardButton.setColorFilter(getIconColor(false));
        menuButton.setColorFilter(getIconColor(false));
        homeButton.setColorFilter(getIconColor(false));
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }

        // Codes: back 1, forward 2, bookmark 3, menu 4, home 5. A home tap while inHomePage is
        // true is ignored, even though the button stays enabled.
        if (view == backButton) {
            listener.onButtonClick(1);
        } else if (view == forwardButton) {
            listener.onButtonClick(2);
        } else if (view == homeButton) {
            if (!inHomePage) {
                listener.onButtonClick(5);
            }
        } else if (view == bookmarkButton) {
            listener.onButtonClick(3);
        } else if (view == menuButton) {
            listener.onButtonClick(4);
        } else {
            throw new IllegalStateException("Unexpected button clicked!");
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // A long-press on home is consumed (true) even with no listener, so no click follows;
        // other views return false and get normal handling.
        if (view == homeButton) {
            if (listener != null) {
                listener.onHomeLongClick();
            }
            return true;
        }
        return false;

    }

    /**
     * Chooses between two colour resources per theme, with enabled picking within the pair; the
     * light-mode bookmark tint uses the same colour as an enabled light icon.
     */
    public int getIconColor(boolean enabled) {
        if (SecureBrowserPrefs.isDarkModeEnabled(getContext())) {
            return androidx.core.content.ContextCompat.getColor(getContext(), enabled ? R.color.b5 : R.color.b3);
        } else {
            return androidx.core.content.ContextCompat.getColor(getContext(), enabled ? R.color.b6 : R.color.b4);
        }
    }

    public void setBackwardButtonEnabled(boolean enable) {
        logger.detail("==> setBackwardButtonEnabled, enabled: " + enable);

        // State and tint change together, so a disabled button also looks disabled.
        backButton.setEnabled(enable);
        backButton.setColorFilter(getIconColor(enable));
    }

    public void setForwardButtonEnabled(boolean enable) {
        logger.detail("==> setForwardButtonEnabled, enabled: " + enable);

        forwardButton.setEnabled(enable);
        forwardButton.setColorFilter(getIconColor(enable));
    }

    public void setInLandscapeMode(boolean isInLandscapeMode) {
        logger.detail("==> setInLandscapeMode, isInLandscapeMode: " + isInLandscapeMode);

        // GONE rather than INVISIBLE, so in landscape the bar gives up its layout space.
        setVisibility(isInLandscapeMode ? GONE : VISIBLE);
    }

    public void updateBookmarkIcon() {
        // Dark mode clears any tint and uses another drawable; light mode tints the icon instead.
        if (SecureBrowserPrefs.isDarkModeEnabled(getContext())) {
            bookmarkButton.clearColorFilter();
            bookmarkButton.setImageResource(R.drawable.fm);
        } else {
            bookmarkButton.setImageResource(R.drawable.fl);
            bookmarkButton.setColorFilter(androidx.core.content.ContextCompat.getColor(getContext(), R.color.b6));
        }
    }

    public void updateBackground() {
        if (SecureBrowserPrefs.isDarkModeEnabled(getContext())) {
            backgroundView.setBackgroundColor(getResources().getColor(R.color.al));
            contentLayout.setBackgroundColor(getResources().getColor(R.color.al));
        } else {
            backgroundView.setBackgroundColor(getResources().getColor(R.color.am));
            contentLayout.setBackgroundColor(getResources().getColor(R.color.am));
        }
    }

    /**
     * Leaving home mode shows and enables the home button so taps report code 5; entering it
     * restores the home icon and disabled tint.
     */
    public void setInHomePageMode(boolean isInHomePage) {
        logger.detail("==> setInHomePageMode, isInHomePage: " + isInHomePage);

        if (inHomePage == isInHomePage) {
            return;
        }

        inHomePage = isInHomePage;

        if (inHomePage) {
            updateHomeButton();
        } else {
            homeButton.setVisibility(VISIBLE);
            homeButton.setEnabled(true);
        }
    }

    private void updateHomeButton() {
        homeButton.setImageResource(R.drawable.ey);
        homeButton.setColorFilter(getIconColor(false));
    }
}
