package com.welvelix.common.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * A blank full-screen frame that finishes on any tap, with no open or close animation.
 */
public abstract class ClickToDismissActivity extends ThemedActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Zero transitions remove the enter animation; finish does the same for the exit.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(frameLayout);
        // Subclasses add their views after the tap-to-close frame is already the content view.
        // After a configuration change the fragment manager restores what they added.
        if (savedInstanceState == null) {
            onSetupContent();
        }
    }

    protected abstract void onSetupContent();

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
