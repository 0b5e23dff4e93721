/*
 * Inflates a dialog-style layout into this frame and lets callers set its message text. A tap on
 * its button goes to the listener's onForceStop and a long press to onForceStopLongPress. With no
 * listener set, taps are ignored and long presses are not consumed.
 */
package com.alsato.boost.applock.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsato.boost.prime.R;

public class FakeForceStopDialogView extends FrameLayout {

    private FakeForceStopListener listener;
    private TextView messageView;

    public FakeForceStopDialogView(Context context) {
        super(context);
        setupViews(context);
    }

    public FakeForceStopDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    private void setupViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is attached directly to this FrameLayout, so the inflated views are its
        // children.
        View rootView = inflater.inflate(R.layout.jv, this, true);
        messageView = rootView.findViewById(R.id.a02);

        Button button = findViewById(R.id.cu);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onForceStop();
                }
            }
        });
        button.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    // The listener's boolean result is ignored; the long press is always reported
                    // as consumed once a listener exists.
                    listener.onForceStopLongPress();
                    return true;
                }
                return false;
            }
        });
    }

    public void setFakeForceStopListener(FakeForceStopListener lsn) {
        listener = lsn;
    }

    public void setDialogMessage(String message) {
        messageView.setText(message);
    }

    public interface FakeForceStopListener {

        boolean onForceStopLongPress();

        void onForceStop();
    }
}
