/*
 * Shows one break-in record full screen: the photo at the path passed in the intent, the icon and
 * label of the app named by its package, and the formatted time. Tapping the zoomable photo slides
 * the title bar and bottom content out of view, or back in, over 300 ms. The visible and animating
 * flags make each tap pick the right direction and ignore taps while a slide is running.
 */
package com.alsato.boost.applock.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.common.ui.FormatUtils;
import com.alsato.boost.prime.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.welvelix.common.ui.view.TitleBar;

public class BreakInAlertDetailActivity extends AppLockBaseActivity {
    /**
     * All three values are read once from the launching intent: the time defaults to 0 when
     * absent, and a missing string extra comes back as null.
     */
    private long breakInTime;
    private String photoPath;
    private String packageName;

    TitleBar titleBar;
    RelativeLayout contentLayout;

    /**
     * visible changes only in onAnimationEnd, so it describes where the bars settled, not where
     * they are mid-slide.
     */
    boolean visible = true;
    boolean animating = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.am);
        Intent intent = getIntent();
        breakInTime = intent.getLongExtra("time", 0);
        photoPath = intent.getStringExtra("photo_path");
        packageName = intent.getStringExtra("package_name");

        titleBar = (TitleBar) findViewById(R.id.w7);
        titleBar.getConfigure().setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.ar))
                .setBackButtonListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .apply();

        contentLayout = (RelativeLayout) findViewById(R.id.ra);

        PhotoView photoView = (PhotoView) findViewById(R.id.pz);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped while a slide runs, so two animators never fight over the same
                // views and the flags stay in step.
                if (animating) {
                    return;
                }

                animating = true;

                // Slide the title bar and the content out of view, or back into place
                AnimatorSet set = new AnimatorSet();
                set.setDuration(300);
                set.setInterpolator(new AccelerateDecelerateInterpolator());
                if (visible) {
                    // Hiding moves the title bar up by its own height and the content down by its
                    // own height; for example, a 168 px bar ends at translationY -168.
                    set.playTogether(
                            ObjectAnimator.ofFloat(titleBar, View.TRANSLATION_Y, 0, -titleBar.getHeight()),
                            ObjectAnimator.ofFloat(contentLayout, View.TRANSLATION_Y, 0, contentLayout.getHeight())
                    );
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            visible = false;
                            animating = false;
                        }
                    });
                } else {
                    // Showing animates from the current offset back to 0, so it needs no heights
                    // and works whatever offset hiding left behind.
                    set.playTogether(
                            ObjectAnimator.ofFloat(titleBar, View.TRANSLATION_Y, 0),
                            ObjectAnimator.ofFloat(contentLayout, View.TRANSLATION_Y, 0)
                    );
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            visible = true;
                            animating = false;
                        }
                    });
                }
                set.start();
            }
        });

        ImageView appIcon = (ImageView) findViewById(R.id.iy);
        TextView createdTime = (TextView) findViewById(R.id.a1y);
        TextView titleView = (TextView) findViewById(R.id.ys);

        // The PackageItem supplies the label and also serves as the Glide model for the icon,
        // loaded through the AppRequestManager cast below.
        PackageItem packageItem = new PackageItem(packageName);
        String label = packageItem.getLabel(this);
        // A missing or empty label falls back to the literal "App" before it is placed into the
        // HTML-formatted title string.
        titleView.setText(Html.fromHtml(getString(R.string.bj,
                TextUtils.isEmpty(label) ? "App" : label)));
        // Without a time extra this shows the formatting of 0, because the default from
        // getLongExtra is passed through unchanged.
        createdTime.setText(FormatUtils.formatDateTime(this, breakInTime));

        ((AppRequestManager) Glide.with(this)).loadObject(packageItem).into(appIcon);
        ((AppRequestManager) Glide.with(this)).loadString(photoPath).into(photoView);
    }

}
