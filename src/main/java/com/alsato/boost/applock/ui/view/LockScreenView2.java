/*
 * Builds the app-lock screen as a frame that holds either a pattern view or a PIN field with a
 * dial pad, along with a disguise overlay, a title bar popup menu and top and bottom ad areas.
 * Input leaves through LockingViewCallback: a finished pattern goes to checkPattern, then to
 * onUnlocked on a match or to onInputSubmitted otherwise. The PIN field is checked with
 * checkPassword on each change from four digits on, and the pad's confirm key submits it.
 * Runnables posted on the view clear a wrong pattern after one second and an idle PIN after two.
 * The callback must be set before attach, because the popup menu is built and the icon views are
 * bound then; both ad presenters are destroyed on detach.
 */
package com.alsato.boost.applock.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.common.ui.FormatUtils;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.presenter.AdPresenter2;
import com.welvelix.common.ad.presenter.listener.NativeListenerAdapter;
import com.welvelix.common.ui.view.dialpad.DialPadTheme;
import com.welvelix.common.ui.view.dialpad.DialPadView;
import com.welvelix.common.util.DensityUtils;

import java.util.List;

/**
 * The lock screen displayed when locked view.
 */
public class LockScreenView2 extends FrameLayout {

    /**
     * Hooks supplied by the host: it verifies entered keys, receives submissions, menu picks and
     * unlocks, and is handed child views to fill with icons and names. Menu ids sent are 1 to 3
     * for the action items and 4 or 5 for the pattern and PIN toggles.
     */
    public interface LockingViewCallback {
        boolean checkPassword(String keyContent);

        boolean checkPattern(String keyContent);

        void onInputSubmitted(String keyContent);

        void onMenuSelected(int menuItemId);

        void onMenuToggled(int menuItemId, boolean on);

        void onFakeForceStopDismissed();

        void onUnlocked();

        void bindFakeForceStopView(FakeForceStopDialogView fakeForceStopLayout);

        void bindLockIcon(ImageView lockIcon);

        void bindAppInfo(ImageView appIconView, TextView appNameView);

        boolean isForgotPasswordAvailable();
    }

    static final ThinkLog logger = ThinkLog.getLogger(LockScreenView2.class);

    // Lock type: 1 for pattern, 2 for PIN
    private int lockType = 1;

    /**
     * Only its measured height is read, to pick the top ad size; the ad itself is shown in the
     * parent handed over by AdDragLayout.
     */
    private FrameLayout topAdContainer;
    private ImageView lockIconView;
    private ImageView titleIconView;
    private ImageView alsaToIconView;
    private TextView appNameView;
    AdDragLayout adDragLayout;
    /**
     * Assigned in onAttachedToWindow, not in the constructor.
     */
    LockingTitleBar titleBar;

    // Whether the top ad has already been moved to the center.
    boolean adShown = false;

    private View disguiseView;
    private FakeForceStopDialogView fakeForceStopView;

    private PatternLockViewFixed patternLockView;

    private View passwordContainer;
    private View confirmButtonView;
    private EditText passwordEditText;
    private DialPadView dialPadView;

    LockMenuItemView patternMenuItem;
    LockMenuItemView passwordMenuItem;

    /**
     * Starts false, so the constructor hides the disguise overlay until
     * setDisguiseLockModeEnabled(true) is called.
     */
    private boolean disguiseLockEnabled = false;
    /**
     * Together with bottomAdEnabled, this decides which card container updateCardVisibility shows.
     */
    private boolean fingerprintEnabled = false;
    private boolean bottomAdEnabled = false;

    private ViewGroup fingerprintCardContainer;
    private ViewGroup bottomCardContainer;
    private FrameLayout bottomAdContainer;

    /**
     * Replaced on each loadTopAd call; the previous presenter is destroyed first.
     */
    AdPresenter2 topAdPresenter;
    private AdPresenter2 bottomAdPresenter;

    /**
     * Must be set through setLockingViewCallback before attach, or the forgot-password item and
     * the icon and name bindings in onAttachedToWindow are skipped.
     */
    LockingViewCallback lockingViewCallback;

    /**
     * Inflates the themed layout, wires the disguise, pattern, PIN pad and delete key listeners,
     * and starts loading the bottom ad when its presenter id is enabled.
     */
    public LockScreenView2(Context context) {
        super(context);

        // The theme applies only to views inflated through the cloned inflater; super and the menu
        // item views still get the plain context.
        Context context2 = new ContextThemeWrapper(context, R.style.mh);
        LayoutInflater layoutInflater = LayoutInflater.from(context).cloneInContext(context2);
        // With a non-null root and no attach flag, inflate attaches the layout to this frame and
        // returns the frame, so the lookups below search its children.
        View mainView = layoutInflater.inflate(R.layout.k9, this);

        lockIconView = mainView.findViewById(R.id.j4);

        fingerprintCardContainer = mainView.findViewById(R.id.r5);
        bottomCardContainer = mainView.findViewById(R.id.r6);

        topAdContainer = mainView.findViewById(R.id.hh);
        bottomAdContainer = mainView.findViewById(R.id.h7);

        adDragLayout = mainView.findViewById(R.id.a2u);
        adDragLayout.setAdDragLayoutListener(adDragListener);

        alsaToIconView = mainView.findViewById(R.id.ix);

        // Fake force stop
        disguiseView = mainView.findViewById(R.id.qz);
        // disguiseLockEnabled is still false at this point, so the overlay always starts hidden.
        disguiseView.setVisibility(disguiseLockEnabled ? VISIBLE : GONE);
        fakeForceStopView = disguiseView.findViewById(R.id.fa);
        fakeForceStopView.setFakeForceStopListener(new FakeForceStopDialogView.FakeForceStopListener() {

            @Override
            public void onForceStop() {
                // The force-stop button sends the user to the home screen instead of revealing the
                // lock.
                FormatUtils.goToHomeScreen(context);
            }

            @Override
            public boolean onForceStopLongPress() {
                // A long press hides the overlay, exposing the real lock beneath it, and tells the
                // host.
                disguiseView.setVisibility(GONE);
                lockingViewCallback.onFakeForceStopDismissed();
                // Need to return true to consume the event
                return true;
            }
        });

        // Pattern
        patternLockView = mainView.findViewById(R.id.pr);
        patternLockView.addPatternLockListener(patternListener);

        // Password
        passwordContainer = mainView.findViewById(R.id.a4d);
        confirmButtonView = mainView.findViewById(R.id.r_);
        passwordEditText = mainView.findViewById(R.id.pp);

        dialPadView = (DialPadView) mainView.findViewById(R.id.fb);
        DialPadTheme theme = DialPadTheme.create(getContext());
        // Key code 256 marks the confirm key; dialPadListener tests for the same value, so the two
        // must stay equal.
        DialPadView.Entry confirmButtonEntry = DialPadView.Entry.createIconKey(true, 256);
        // The random key order starts off; setRandomPasswordKeyboard repopulates the pad with its
        // own flag.
        dialPadView.populate(theme, DialPadView.Entry.createSpacer(), confirmButtonEntry, false);
        dialPadView.setOnDialPadListener(dialPadListener);

        // Every change to the field, whether a pad key, a delete or a clear, passes through
        // PasswordTextWatcher.
        passwordEditText.addTextChangedListener(new PasswordTextWatcher());

        // Delete button
        View deleteButton = mainView.findViewById(R.id.cy);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String passwordText = passwordEditText.getText().toString();
                // Guards the empty field, where substring(0, -1) would throw; each tap drops one
                // trailing digit, e.g. 1234 becomes 123.
                if (passwordText.length() > 0) {
                    passwordEditText.setText(passwordText.substring(0, passwordText.length() - 1));
                }
            }
        });
        deleteButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the click handler does not also run.
                passwordEditText.setText("");
                return true;
            }
        });

        // Create menu item view
        patternMenuItem = new LockMenuItemView(context);
        // Both menu items are made here so that setHidePatternPath can set the pattern item's
        // check box before attach; only one of them is added to the popup later.
        passwordMenuItem = new LockMenuItemView(context);

        // bottomAdEnabled is set first so that updateCardVisibility prefers the bottom card over
        // the fingerprint card.
        if (AdManager.getInstance().isPresenterEnabled("NB_AppLockBottom")) {
            bottomAdEnabled = true;
            updateCardVisibility();

            if (bottomAdPresenter != null) {
                bottomAdPresenter.destroy(getContext());
            }
            bottomAdPresenter = AdManager.getInstance().createNativeAndBannerPresenter(getContext(), "NB_AppLockBottom");
            if (bottomAdPresenter == null) {
                logger.debug("Create AdPresenter from AD_PRESENTER_APPLOCK_BOTTOM_CARD is null");
                // Returning here ends the constructor early; every listener is already wired
                // above, so only the bottom ad load is skipped.
                return;
            }

            bottomAdPresenter.listener = new NativeListenerAdapter() {
                @Override
                public void onAdError() {
                    logger.debug("onAdError");
                }

                @Override
                public void onAdLoaded(String adType) {
                    // The container is revealed only once an ad loads; only native ads get a white
                    // background, and banners keep the layout's background.
                    bottomAdContainer.setVisibility(VISIBLE);
                    if ("Native".equals(adType)) {
                        bottomAdContainer.setBackgroundColor(Color.WHITE);
                    }

                    logger.detail("load ad in bottom card view");
                    Context context = getContext();
                    // An Activity context goes to the Activity overload of showAd; any other
                    // context goes to the plain Context overload.
                    if (context instanceof Activity) {
                        bottomAdPresenter.showAd((Activity) context, bottomAdContainer);
                    } else {
                        bottomAdPresenter.showAd(context, bottomAdContainer);
                    }
                }
            };

            // Loading starts right away, before attach; onDetachedFromWindow destroys the
            // presenter.
            bottomAdPresenter.loadAd(getContext());
        }

    }

    /**
     * Builds the title bar popup in this order: the optional forgot-password item, change
     * password, switch lock type, then one toggle for the current lock type. It then lets the host
     * bind its icon and name views.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Context context = getContext();

        titleBar = findViewById(R.id.w7);

        // First item: (Only available if a password can be reset)
        LockingViewCallback lockingViewCallback = this.lockingViewCallback;
        // The forgot-password item is added only if a callback was set before attach and reports
        // it as available.
        if (lockingViewCallback != null) {
            if (lockingViewCallback.isForgotPasswordAvailable()) {
                ActionItemView forgotPasswordItem = new ActionItemView(context);
                forgotPasswordItem.setTitleAndListener(R.string.pj, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the field rather than the local copy, so the click goes to
                        // whichever callback is current at that moment.
                        LockScreenView2.this.lockingViewCallback.onMenuSelected(1);
                        titleBar.dismissPopup();
                    }
                });
                titleBar.addPopupItem(forgotPasswordItem);
            }
        }

        // Second item:
        ActionItemView changePasswordActionItem = new ActionItemView(context);
        changePasswordActionItem.setTitleAndListener(R.string.x1, new OnClickListener() {
            @Override
            public void onClick(View v) {
                LockScreenView2.this.lockingViewCallback.onMenuSelected(2);
                titleBar.dismissPopup();
            }
        });
        titleBar.addPopupItem(changePasswordActionItem);

        // Third item:
        ActionItemView switchLockTypeActionItem = new ActionItemView(context);
        switchLockTypeActionItem.setTitleAndListener(R.string.ph, new OnClickListener() {
            @Override
            public void onClick(View v) {
                LockScreenView2.this.lockingViewCallback.onMenuSelected(3);
                titleBar.dismissPopup();
            }
        });
        titleBar.addPopupItem(switchLockTypeActionItem);

        // lockType is read at attach time; a setLockType call after attach does not swap this menu
        // item.
        if (lockType == 1) {
            patternMenuItem.setTitleAndListener(R.string.pl, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row toggles its own box, since the click lands on the row, and then
                    // reports the new state; e.g. an unchecked box becomes checked and
                    // onMenuToggled(4, true) is sent.
                    boolean isChecked = patternMenuItem.checkBox.isChecked();
                    patternMenuItem.setMenuChecked(!isChecked);

                    LockScreenView2.this.lockingViewCallback.onMenuToggled(
                            4, patternMenuItem.checkBox.isChecked());
                    titleBar.dismissPopup();
                }
            });
            titleBar.addPopupItem(patternMenuItem);
        } else if (lockType == 2) {
            passwordMenuItem.setTitleAndListener(R.string.po, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same toggle as the pattern item, reported with id 5.
                    boolean isChecked = passwordMenuItem.checkBox.isChecked();
                    passwordMenuItem.setMenuChecked(!isChecked);

                    LockScreenView2.this.lockingViewCallback.onMenuToggled(
                            5, passwordMenuItem.checkBox.isChecked());
                    titleBar.dismissPopup();
                }
            });
            titleBar.addPopupItem(passwordMenuItem);
        } else {
            // A lock type other than 1 or 2 adds no toggle item.
            logger.debug("Unknown lock type: " + lockType);
        }

        // The title bar's icon and name views are fetched here so the host can fill them below.
        titleIconView = titleBar.getIconImageView();
        appNameView = titleBar.getNameTextView();

        LockingViewCallback lockingViewCallback2 = this.lockingViewCallback;
        if (lockingViewCallback2 != null) {
            lockingViewCallback2.bindFakeForceStopView(fakeForceStopView);
            lockingViewCallback2.bindLockIcon(lockIconView);
            // Bind AlsaTo icon view (only icon)
            lockingViewCallback2.bindAppInfo(alsaToIconView, null);
            // Bind title icon and name text view
            lockingViewCallback2.bindAppInfo(titleIconView, appNameView);
            // The app icon and name start fully transparent; onDrag fades them in as the ad is
            // dragged.
            titleBar.getAppIconNameView().setAlpha(0f);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The ad presenters are released when the view leaves the window.
        if (topAdPresenter != null) {
            topAdPresenter.destroy(getContext());
        }
        if (bottomAdPresenter != null) {
            bottomAdPresenter.destroy(getContext());
        }
        super.onDetachedFromWindow();
    }

    /**
     * Checks the PIN as digits arrive. Under four digits nothing is checked. From four on, a
     * two-second wipe is armed and checkPassword is asked, but only when the text grew or kept its
     * length, not after a deletion.
     */
    final class PasswordTextWatcher implements TextWatcher {
        /**
         * Length at the last check, used to tell a deletion from a new digit.
         */
        int previousLength;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each change cancels the pending wipe, so the two-second timer restarts from the
            // latest keystroke.
            removeCallbacks(clearPasswordRunnable);

            String newPassword = passwordEditText.getText().toString();
            // Short input resets previousLength, so reaching four digits again counts as growth.
            if (newPassword.length() < 4) {
                previousLength = 0;
                return;
            }
            // A wrong entry such as 1234 is wiped two seconds after its last digit if nothing else
            // is typed.
            postDelayed(clearPasswordRunnable, 2000);

            // A deletion, e.g. 12345 to 1234, only records length 4 and does not recheck 1234.
            if (newPassword.length() < previousLength) {
                previousLength = newPassword.length();
                return;
            }
            previousLength = newPassword.length();

            if (lockingViewCallback != null) {
                if (lockingViewCallback.checkPassword(newPassword)) {
                    // A match cancels the wipe, so the field is not cleared after the unlock is
                    // reported.
                    removeCallbacks(clearPasswordRunnable);
                    lockingViewCallback.onUnlocked();
                }
            }
        }
    }

    public void setLockingViewCallback(LockingViewCallback lockingViewCallback) {
        this.lockingViewCallback = lockingViewCallback;
    }

    /**
     * Equal values return early, so a first call with 1 changes nothing because 1 is the start
     * value; any value other than 1 shows the PIN container.
     */
    public void setLockType(int lockType) {
        if (this.lockType == lockType) {
            return;
        }
        this.lockType = lockType;

        if (this.lockType == 1) {
            patternLockView.setVisibility(VISIBLE);
            passwordContainer.setVisibility(GONE);
        } else {
            patternLockView.setVisibility(GONE);
            passwordContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * Keeps the hidden-path state of the pattern view and the check box of the pattern menu item
     * in step.
     */
    public void setHidePatternPath(boolean isHide) {
        patternLockView.setInStealthMode(isHide);
        patternMenuItem.setMenuChecked(isHide);
    }

    /**
     * Rebuilds the whole pad with the same spacer and confirm key as the constructor, changing
     * only the random-order flag.
     */
    public void setRandomPasswordKeyboard(boolean isEnabled) {
        // Update dialpad
        DialPadTheme theme = DialPadTheme.create(getContext());
        DialPadView.Entry confirmButtonEntry = DialPadView.Entry.createIconKey(true, 256);
        dialPadView.populate(theme, DialPadView.Entry.createSpacer(), confirmButtonEntry, isEnabled);
    }

    /**
     * One flag drives tactile feedback on both input views.
     */
    public void setVibrationFeedbackEnabled(boolean isEnabled) {
        dialPadView.setTactileFeedbackEnabled(isEnabled);
        patternLockView.setTactileFeedbackEnabled(isEnabled);
    }

    /**
     * The final visibility also depends on bottomAdEnabled, so the change itself happens in
     * updateCardVisibility.
     */
    public void setFingerprintVisibility(boolean visible) {
        fingerprintEnabled = visible;
        updateCardVisibility();
    }

    /**
     * With fingerprint off, both cards are invisible; with it on, the bottom card shows when the
     * bottom ad is enabled, and the fingerprint card shows otherwise. INVISIBLE rather than GONE
     * keeps their space in the layout.
     */
    private void updateCardVisibility() {
        if (!fingerprintEnabled) {
            fingerprintCardContainer.setVisibility(INVISIBLE);
            bottomCardContainer.setVisibility(INVISIBLE);
        } else {
            if (bottomAdEnabled) {
                bottomCardContainer.setVisibility(VISIBLE);
                fingerprintCardContainer.setVisibility(INVISIBLE);
            } else {
                bottomCardContainer.setVisibility(INVISIBLE);
                fingerprintCardContainer.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Only containers that are visible now are animated, and they share one loaded animation
     * instance.
     */
    public final void animateVisibleCards() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.ag);
        if (fingerprintCardContainer.getVisibility() == VISIBLE) {
            fingerprintCardContainer.startAnimation(animation);
        }
        if (bottomCardContainer.getVisibility() == VISIBLE) {
            bottomCardContainer.startAnimation(animation);
        }
    }

    /**
     * Shows or hides the overlay at once.
     */
    public void setDisguiseLockModeEnabled(boolean enabled) {
        disguiseLockEnabled = enabled;
        if (disguiseView != null) {
            disguiseView.setVisibility(disguiseLockEnabled ? VISIBLE : GONE);
        }
    }

    /**
     * Replaces any existing top presenter with a new one for adPresenterId and shows the ad in
     * parent once it loads; adShown is reset so that the first successful load moves the card to
     * the center.
     */
    private void loadTopAd(final ViewGroup parent, final String adPresenterId) {
        adShown = false;

        if (topAdPresenter != null) {
            topAdPresenter.destroy(getContext());
        }
        // When the manager returns null, no ad loads and adDragLayout stays as it was.
        topAdPresenter = AdManager.getInstance().createNativeAndBannerPresenter(getContext(), adPresenterId);
        if (topAdPresenter != null) {
            topAdPresenter.listener = new NativeListenerAdapter() {
                @Override
                public void onAdError() {
                    logger.debug("onAdError");
                }

                @Override
                public void onAdLoaded(String adType) {
                    // The drag layout becomes visible only when an ad arrives.
                    LockScreenView2.this.adDragLayout.setVisibility(View.VISIBLE);

                    Context context = LockScreenView2.this.getContext();
                    if (context instanceof Activity) {
                        topAdPresenter.showAd((Activity) context, parent);
                    } else {
                        topAdPresenter.showAd(context, parent);
                    }
                    // After showing the ad, asks the manager to preload another one for the same
                    // id.
                    AdManager.getInstance().preloadNativeBannerAd(LockScreenView2.this.getContext(), adPresenterId);

                    // Move the ad card to the center only once per load.
                    if (!adShown) {
                        logger.detail("moveAdToCenter");
                        adDragLayout.moveAdToCenter();
                        adShown = true;
                    }
                }
            };

            topAdPresenter.loadAd(LockScreenView2.this.getContext());
        }
    }

    // Loads the top ad when the ad page is created and fades the title views while dragging.
    private final AdDragLayout.DragListener adDragListener = new AdDragLayout.DragListener() {
        @Override
        public void onAdPageCreated(final ViewGroup parent) {
            // Posting delays the height read until after layout, when topAdContainer has a
            // measured height; read earlier, it could be zero.
            LockScreenView2.this.post(new Runnable() {
                @Override
                public void run() {
                    // Choose small or normal ads according to card height
                    float heightDp = DensityUtils.pxToDp(getContext(), topAdContainer.getHeight());
                    logger.detail("Ads Container height: " + heightDp);
                    // Thresholds are in dp: under 200 gives no ad, 200 to under 250 gives the
                    // small presenter, 250 or more gives the normal one; e.g. a 230 dp card loads
                    // NB_AppLockTopSmall.
                    if (heightDp < 200) {
                        logger.detail("Top card height is too small, don't show ads.");
                    } else if (heightDp < 250) {
                        // Card height is small
                        logger.detail("Top card height is small, show small ads.");
                        loadTopAd(parent, "NB_AppLockTopSmall");
                    } else {
                        logger.detail("Top card height is small, show normal ads.");
                        loadTopAd(parent, "NB_AppLockTop");
                    }
                }
            });
        }

        @Override
        public void onDrag(float fraction) {
            // Rounds to two decimals, e.g. 0.456 gives round(45.6) = 46, then 46 / 100 = 0.46; the
            // float cast before dividing keeps the decimals.
            float checkedFraction = (float) Math.round(fraction * 100) / 100;
            View appInfoContainerView = titleBar.getAppIconNameView();
            View appTitleLayout = titleBar.getAlsaToIconView();
            // As fraction rises, the app info fades in while the other title view and the
            // standalone icon fade out, so at 1 only the app info shows.
            appInfoContainerView.setAlpha(checkedFraction);
            appTitleLayout.setAlpha(1 - checkedFraction);
            alsaToIconView.setAlpha(1 - checkedFraction);
        }
    };

    // Pattern
    private Runnable hidePatternRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears a wrong pattern once the delay posted in onPatternComplete has passed.
            patternLockView.clearPattern();
        }
    };

    private final PatternLockListener patternListener = new PatternLockListener() {
        @Override
        public void onPatternStarted() {
            // Starting a new pattern cancels a pending clear, so the clear does not wipe the new
            // input mid-draw.
            removeCallbacks(hidePatternRunnable);
        }

        @Override
        public void onPatternComplete(List<PatternLockViewFixed.Dot> pattern) {
            // The dot list becomes the string key that the host compares.
            String passwordKey = PatternLockViewFixed.patternToString(patternLockView, pattern);
            if (lockingViewCallback != null) {
                if (lockingViewCallback.checkPattern(passwordKey)) {
                    // View mode 0: correct pattern
                    patternLockView.setViewMode(0);
                    lockingViewCallback.onUnlocked();
                    return;
                }
            }

            // Reached on a wrong pattern or when no callback is set; the key is reported through
            // onInputSubmitted.
            if (lockingViewCallback != null) {
                lockingViewCallback.onInputSubmitted(passwordKey);
            }

            // View mode 2: wrong pattern, cleared after a delay
            patternLockView.setViewMode(2);
            // The wrong state is shown for one second, then the dots are cleared.
            postDelayed(hidePatternRunnable, 1000);
        }

        @Override
        public void onPatternCleared() {

        }
    };

    // Pin password
    private DialPadView.DialPadListener dialPadListener = new DialPadView.DialPadListener() {
        @Override
        public void onDialKey(int dialKeyCode) {
            // 256 is the confirm key
            if (dialKeyCode == 256) {
                // The confirm button animates on every press, even when the field is empty.
                Animation bottomUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ag);
                confirmButtonView.startAnimation(bottomUpAnimation);
                if (lockingViewCallback != null) {
                    // Trimmed input is submitted only when it is non-empty; the field is cleared
                    // either way.
                    if (!TextUtils.isEmpty(passwordEditText.getText().toString().trim())) {
                        lockingViewCallback.onInputSubmitted(passwordEditText.getText().toString().trim());
                    }
                }
                passwordEditText.setText("");
                return;
            }
            String currentInput = passwordEditText.getText().toString();
            // The key code is appended as text, e.g. key 3 after 12 gives 123; the change then
            // runs PasswordTextWatcher.
            passwordEditText.setText(String.format("%s%s", currentInput, dialKeyCode));
        }
    };

    private Runnable clearPasswordRunnable = new Runnable() {
        @Override
        public void run() {
            // The empty text triggers afterTextChanged, which sees fewer than four digits and
            // resets previousLength.
            passwordEditText.setText("");
        }
    };
}
