/*
 * Shows one recycled photo full screen with its file size, and lets a tap on the photo slide the
 * top bar out of view and back. The photo's uuid comes from the intent extra set by the recycle
 * bin screen and is mapped to a file by RecycleBinPaths. Glide then loads that file into a
 * zoomable PhotoView. The animating and topBarVisible flags are shared between the tap handler and
 * the animation-end callbacks.
 */
package com.alsato.boost.similarphoto.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.RecycleBinPaths;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.welvelix.common.util.FileSizeUtils;

import java.io.File;

public class RecycledPhotoPreviewActivity extends BaseActivity {
    private String recycledPhotoUuid;
    ViewGroup container;
    /**
     * True while a show or hide animation runs; taps during that time are ignored, so two
     * animations never compete over the bar's position.
     */
    boolean animating = false;
    /**
     * Flipped only when an animation ends, so it tells where the bar finished moving, not where it
     * is heading.
     */
    boolean topBarVisible = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.c8);

        recycledPhotoUuid = getIntent().getStringExtra("recycled_photo_uuid");

        container = this.findViewById(R.id.w7);
        View backButton = this.findViewById(R.id.j3);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView photoSizeTextView = findViewById(R.id.a1g);
        File photoFile = RecycleBinPaths.getPhotoRecycleFile(this, recycledPhotoUuid);
        // The size shown is the length of the file on disk, not of the decoded image.
        photoSizeTextView.setText(FileSizeUtils.formatFileSize(photoFile.length()));

        PhotoView photoView = findViewById(R.id.pz);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!animating) {
                    animating = true;
                    AnimatorSet set = new AnimatorSet();
                    set.setDuration(300);
                    set.setInterpolator(new AccelerateDecelerateInterpolator());

                    if (topBarVisible) {
                        // Moves the bar up by its own height, for example from 0 to -120 for a bar
                        // 120 pixels tall, which places it just above its normal place.
                        Animator hide = ObjectAnimator.ofFloat(container, View.TRANSLATION_Y,
                                0, -container.getHeight());
                        set.playTogether(hide);

                        set.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                topBarVisible = false;
                                animating = false;
                            }
                        });

                    } else {
                        // With a single target value, the animation starts from the current
                        // translation, so the bar slides back from its hidden offset to 0.
                        Animator show = ObjectAnimator.ofFloat(container, View.TRANSLATION_Y, 0);
                        set.playTogether(show);

                        set.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                topBarVisible = true;
                                animating = false;
                            }
                        });
                    }

                    set.start();
                }
            }
        });

        ((AppRequestManager) Glide.with(this))
                .loadFile(photoFile)
                .into(photoView);
    }
}
