/*
 * Fills an icon view, and optionally a label view, for a package name by loading a PackageItem
 * through Glide's AppRequestManager. Two fixed pseudo package names skip the loader entirely:
 * loadIconAndLabel gives them bundled drawables and loadIcon gives them a plain background colour,
 * and neither method sets a label for them.
 */
package com.alsato.boost.applock.business;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.common.glide.FillBackgroundTransformation;
import com.alsato.boost.common.glide.RatioCropTransformation;
import com.alsato.boost.common.glide.RoundedCornersTransformation;
import com.alsato.boost.prime.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.welvelix.common.util.DensityUtils;

public final class AppIconHelper {

    public static void loadIconAndLabel(Context context, String packageName, ImageView imageView, TextView textView) {
        // 特殊处理 mock 包名的图标
        if ("com.recents.task.fake".equals(packageName)) {
            if (imageView == null) {
                return;
            }
            imageView.setImageResource(R.drawable.ia);
            return;
        }
        if ("com.welvelix.incomingcall.fake".equals(packageName)) {
            if (imageView == null) {
                return;
            }
            imageView.setImageResource(R.drawable.h5);
            return;
        }
        // The label is set synchronously before the icon request is queued, so text appears before
        // the image.
        PackageItem packageItem = new PackageItem(packageName);
        if (textView != null) {
            textView.setText(packageItem.getLabel(context));
        }

        // The cast succeeds only when Glide.with returns an AppRequestManager; any other request
        // manager throws ClassCastException here.
        if (imageView != null) {
            ((AppRequestManager) Glide.with(context))
                    .load(packageItem)
                    .into(imageView);
        }
    }

    /**
     * Unlike loadIconAndLabel, imageView is dereferenced without a null check, so it must be
     * non-null. For real packages the bitmap is crop-transformed, then background-filled, then
     * rounded, in that order, with a corner radius of 30 dp converted to pixels for this display
     * and 5 as the second argument.
     */
    public static void loadIcon(Context context, String packageName, ImageView imageView) {
        // 特殊处理 mock 包名的图标
        if ("com.recents.task.fake".equals(packageName) || "com.welvelix.incomingcall.fake".equals(packageName)) {
            imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.j8));
            return;
        }

        //noinspection unchecked
        MultiTransformation multiTransformation = new MultiTransformation<>(
                new RatioCropTransformation(),
                new FillBackgroundTransformation(),
                new RoundedCornersTransformation(DensityUtils.dpToPx(context, 30.0F), 5)
        );

        ((AppRequestManager) Glide.with(context))
                .load(new PackageItem(packageName))
                .apply(RequestOptions.bitmapTransform(multiTransformation)).into(imageView);
    }
}
