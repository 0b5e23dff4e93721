package com.alsato.boost.applock.business;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.common.glide.FillBackgroundTransformation;
import com.alsato.boost.common.glide.RatioCropTransformation;
import com.alsato.boost.common.glide.RoundedCornersTransformation;
import com.alsato.boost.prime.R;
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
        PackageItem packageItem = new PackageItem(packageName);
        if (textView != null) {
            textView.setText(packageItem.getLabel(context));
        }

        if (imageView != null) {
            ((AppRequestManager) com.bumptech.glide.e_2.b(context))
                    .b(packageItem)
                    .a(imageView);
        }
    }

    public static void loadIcon(Context context, String packageName, ImageView imageView) {
        // 特殊处理 mock 包名的图标
        if ("com.recents.task.fake".equals(packageName) || "com.welvelix.incomingcall.fake".equals(packageName)) {
            imageView.setBackgroundColor(androidx.core.a.a_2.c(context, R.color.j8));
            return;
        }

        //noinspection unchecked
        com.bumptech.glide.load.h multiTransformation = new com.bumptech.glide.load.h<>(
                new RatioCropTransformation(),
                new FillBackgroundTransformation(),
                new RoundedCornersTransformation(DensityUtils.dpToPx(context, 30.0F), 5)
        );

        ((AppRequestManager) com.bumptech.glide.e_2.b(context))
                .b(new PackageItem(packageName))
                .c(com.bumptech.glide.f.h.b(multiTransformation)).a(imageView);
    }
}
