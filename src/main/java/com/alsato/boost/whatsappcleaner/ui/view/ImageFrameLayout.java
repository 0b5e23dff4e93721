package com.alsato.boost.whatsappcleaner.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A thumbnail slot of a WhatsApp message card: the image, a play badge for files that are not
 * images (setIsImage(false)), and a dark overlay with the count of files not shown, which the
 * adapter turns on for the last slot.
 */
public class ImageFrameLayout extends FrameLayout {
    private ImageView imageView;
    private ImageView playBadge;
    public View moreOverlay;
    public TextView moreCountText;

    public ImageFrameLayout(Context context) {
        this(context, null);
    }

    public ImageFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        playBadge = new ImageView(context);
        playBadge.setImageResource(android.R.drawable.ic_media_play);
        playBadge.setVisibility(View.GONE);
        addView(playBadge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        moreOverlay = new View(context);
        moreOverlay.setBackgroundColor(0x99000000);
        moreOverlay.setVisibility(View.GONE);
        addView(moreOverlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        moreCountText = new TextView(context);
        moreCountText.setTextColor(Color.WHITE);
        moreCountText.setVisibility(View.GONE);
        addView(moreCountText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setIsImage(boolean isImage) {
        playBadge.setVisibility(isImage ? View.GONE : View.VISIBLE);
    }
}
