/*
 * Builds the "More" tab screen: a list of action items, a rotating windmill, an animated
 * saved-space counter, and a background tinted by the presenter. onCreateView binds the views.
 * onActivityCreated fills the list, and onStart counts the saved space up from zero. onResume and
 * onPause start and stop the windmill. Every list item shares one click listener, which dispatches
 * on the numeric id given to the item when it was created.
 */
package com.alsato.boost.main.ui.advanced;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alsato.boost.common.EventLogger;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.LicenseController;
import com.alsato.boost.common.RemoteConfig;
import com.alsato.boost.common.ThemeColorManager;
import com.alsato.boost.common.config.CountryCodeProvider;
import com.alsato.boost.common.ui.presenter.BasePresenterActivity;
import com.alsato.boost.common.ui.view.ColorfulBgView;
import com.alsato.boost.devicestatus.ui.activity.DeviceStatusActivity;
import com.alsato.boost.main.ui.activity.FCLicenseUpgradeActivity;
import com.alsato.boost.main.ui.activity.SettingsActivity;
import com.alsato.boost.main.ui.activity.developer.DeveloperActivity;
import com.alsato.boost.main.ui.contract.BoostContract;
import com.alsato.boost.main.ui.presenter.MorePresenter;
import com.alsato.boost.main.ui.rate.RateStarsDialogFragment;
import com.alsato.boost.main.ui.view.Windmill;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.activity.tabactivity.TabManager;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItemAdapter;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListListeners;
import com.welvelix.common.ui.thinklist.TextThinkItem;
import com.welvelix.common.util.FileSizeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen behind the "More" tab. MorePresenter is supplied through the annotation, and View lets
 * the presenter push theme colors here through showResult.
 */
@ProvidedBy(MorePresenter.class)
public class MoreFragment extends BasePresenterActivity<BoostContract.Presenter> implements BoostContract.View {
    /**
     * These view fields are bound in onCreateView and stay null until then. onActivityCreated,
     * onStart, onResume, onPause and showResult all dereference them, so the view must be created
     * first.
     */
    private ColorfulBgView bgView;
    private Windmill windmill;
    private TextView savedSpaceText;
    private ThinkList thinkList;
    //==========================================================================================
    // lifecycle
    //==========================================================================================

    public static TabManager.TabAppearance createTabAppearance() {
        // The icon pair depends on the API level: devices on Lollipop (API 21) or newer get one
        // pair of drawables, older devices get the other. The title is always "More".
        return new TabManager.TabAppearance() {
            @Override
            public int getUnselectedIconRes() {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                    return R.drawable.hr;
                return R.drawable.pu;
            }

            @Override
            public int getSelectedIconRes() {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                    return R.drawable.hs;
                return R.drawable.pv;
            }

            @Override
            public String getTitle() {
                return "More";
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.eu, container, false);
        bgView = view.findViewById(R.id.bg);
        windmill = view.findViewById(R.id.a5b);
        savedSpaceText = view.findViewById(R.id.a19);
        thinkList = view.findViewById(R.id.wf);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Items are appended in display order. The second constructor argument is the id that
        // itemClickListener switches on: 0 remove ads, 1 device status, 2 settings, 4 rate, 5
        // reset country code, 6 developer console.
        List<ThinkItem> list = new ArrayList<>();
        Context context = getContext();
        assert context != null;
        int tintColor = ContextCompat.getColor(context, R.color.br);

        // Remove ads
        if (!CountryCodeProvider.isCountryRestricted(context)) {
            if (!LicenseController.isValidPackage(context)) {
                if(RemoteConfig.isRemoveAdsEnabled(context)) {
                    // One license check picks the title string and the icon. It also decides
                    // whether the extra highlighted comment line is attached.
                    boolean isProLicense = LicenseController.isLicensedOrInTrial(context);
                    TextThinkItem item = new TextThinkItem(context, 0, getString(
                            isProLicense ? R.string.sv : R.string.vq));
                    item.setIcon(isProLicense ? R.drawable.i5 : R.drawable.ic);
                    item.setIconColorFilter(tintColor);
                    if (!isProLicense) {
                        item.setComment(getString(R.string.l5), ContextCompat.getColor(context, R.color.h7));
                    }
                    item.setThinkItemClickListener(itemClickListener);
                    list.add(item);
                }
            }
        }

        // Device status
        TextThinkItem item = new TextThinkItem(context, 1,
                getString(R.string.a3p));
        item.setIcon(R.drawable.fu);
        item.setIconColorFilter(tintColor);
        item.setThinkItemClickListener(itemClickListener);
        list.add(item);

        // Settings
        item = new TextThinkItem(context, 2,
                getString(R.string.x1));
        item.setIcon(R.drawable.io);
        item.setIconColorFilter(tintColor);
        item.setThinkItemClickListener(itemClickListener);
        list.add(item);

        // Rate Us
        item = new TextThinkItem(context, 4,
                getString(R.string.p5, getString(R.string.af)));
        item.setIcon(R.drawable.hh);
        item.setIconColorFilter(tintColor);
        item.setThinkItemClickListener(itemClickListener);
        list.add(item);

        // reset country code
        item = new TextThinkItem(context, 5,
                getString(R.string.r1));
        item.setIcon(R.drawable.hk);
        item.setIconColorFilter(tintColor);
        item.setThinkItemClickListener(itemClickListener);
        list.add(item);

        // developer console
        if (AppPrefs.isDebugEnabled(context)) {
            item = new TextThinkItem(getActivity(), 6,
                    "Developer Console");
            item.setIcon(R.drawable.f4);
            item.setIconColorFilter(tintColor);
            item.setThinkItemClickListener(itemClickListener);
            list.add(item);
        }

        // The adapter receives the finished list. Items are never added after this point.
        ThinkItemAdapter adapter = new ThinkItemAdapter(list);
        thinkList.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rotation runs only while the screen is resumed. onPause stops it before calling super.
        windmill.startRotation();
    }

    @Override
    public void onPause() {
        windmill.stopRotation();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        // saved space
        long savedSpace = AppPrefs.getSavedSpaceSum(getContext());
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(1000);
        // Each frame shows savedSpace multiplied by the animated fraction. For example, with
        // 200,000,000 bytes saved and a fraction of 0.25, the text shows the formatted size of
        // 50,000,000 bytes. DecelerateInterpolator makes the number climb fast and then slow down.
        animator.addUpdateListener(animation -> updateSpaceText(savedSpace, animation));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                savedSpaceText.setText(FileSizeUtils.formatSize(savedSpace));
            }
        });
        animator.start();
    }

    @Override
    public void showResult(ThemeColorManager.ColorTriple colorTriple) {
        // Only firstColor of the triple is used, and it is passed as both background colors.
        bgView.setColors(colorTriple.firstColor, colorTriple.firstColor);
    }

    //==========================================================================================
    // private methods
    //==========================================================================================
    private void updateSpaceText(long sum, ValueAnimator animation) {
        // The animated value is a float in the range 0 to 1. Because the long is multiplied by a
        // float, large sums lose low-order precision in the intermediate frames.
        float value = (float) animation.getAnimatedValue();
        savedSpaceText.setText(FileSizeUtils.formatSize((long) (sum * value)));
    }


    //==========================================================================================
    // click listeners
    //==========================================================================================
    private final ThinkListListeners.OnThinkItemClickListener itemClickListener = (v, position, itemId) -> {
        switch (itemId) {
            case 0:
                // The string argument is passed to the upgrade screen to identify where the launch
                // came from.
                FCLicenseUpgradeActivity.launch(getContext(), "MoreRemoveAds");
                break;
            case 1:
                startActivity(new Intent(getActivity(), DeviceStatusActivity.class));
                // Entry into device status is logged with the page name after the activity starts.
                EventLogger.logEnter("device_status", "MorePage");
                break;
            case 2:
                startActivity(new Intent(getContext(), SettingsActivity.class));
                break;
            case 4:
                // The dialog is shown on the host activity under a fixed tag.
                RateStarsDialogFragment.newInstance().showWithTag(getActivity(), "FCRateStarsDialogFragment");
                break;
            case 5:
                // The context is checked for null because the click may arrive when the fragment
                // is no longer attached.
                Context context = getContext();
                if (context != null) {
                    CountryCodeProvider.resetCountryCode(context);
                }
                break;
            case 6:
                Intent intent = new Intent(getActivity(), DeveloperActivity.class);
                startActivity(intent);
                break;
        }
    };
}
