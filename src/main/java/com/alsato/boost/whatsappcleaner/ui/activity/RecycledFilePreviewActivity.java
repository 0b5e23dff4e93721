/*
 * Shows one recycled photo full screen in a zoomable PhotoView, loaded through Glide from the
 * recycle-bin file located by the uuid passed in the intent, with the file's size shown as text. A
 * tap on the photo animates the overlay view's vertical translation. Two flags coordinate this:
 * isAnimating and isOverlayVisible change only in the click handler and in the animation-end
 * callbacks, so taps made during a running slide are ignored.
 */
package com.alsato.boost.whatsappcleaner.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

public class RecycledFilePreviewActivity extends BaseActivity {
    private String recycledPhotoUuid;
    ViewGroup overlayView;
    boolean isAnimating = false;
    boolean isOverlayVisible = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before setContentView so the layout is inflated without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.c8);

        // FileRecycleBinActivity writes this extra under the same key. The value is null if the
        // extra is missing.
        this.recycledPhotoUuid = getIntent().getStringExtra("recycled_photo_uuid");

        overlayView = findViewById(R.id.w7);
        this.findViewById(R.id.j3).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        TextView viewById = findViewById(R.id.a1g);
        File file = RecycleBinPaths.getWhatsappRecycleFile(this, this.recycledPhotoUuid);
        // File.length() returns 0 for a file that does not exist, so a missing file shows as a
        // zero size.
        viewById.setText(FileSizeUtils.formatSize(file.length()));
        PhotoView photoView = findViewById(R.id.pz);
        // Tapping the photo slides the title bar out of view or back in
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The flag blocks re-entry until onAnimationEnd clears it, so a second tap
                // mid-slide cannot start a competing animator.
                if (!isAnimating) {
                    isAnimating = true;
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setDuration(300);
                    animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

                    if (isOverlayVisible) {
                        // Moves from 0 to minus the overlay's own height. For example, a 150 px
                        // bar ends at -150, fully above its laid-out position.
                        animatorSet.playTogether(
                                ObjectAnimator.ofFloat(overlayView,View.TRANSLATION_Y,
                                        0, -overlayView.getHeight()));
                        animatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Both flags change only when the slide has finished, never at its
                                // start.
                                isOverlayVisible = false;
                                isAnimating = false;
                            }
                        });
                    } else {
                        // With a single value, the animator runs from the current translation back
                        // to 0, restoring the laid-out position.
                        animatorSet.playTogether(
                                ObjectAnimator.ofFloat(overlayView,View.TRANSLATION_Y,
                                        0));
                        animatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                isOverlayVisible = true;
                                isAnimating = false;
                            }
                        });
                    }
                    animatorSet.start();
                }
            }
        });
        ((AppRequestManager) Glide.with(this)).loadFile(file).into(photoView);
    }
}
