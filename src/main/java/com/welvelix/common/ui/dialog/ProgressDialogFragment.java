/*
 * Shows a progress dialog whose settings travel in a Parcelable Parameter. Builder stores that
 * Parameter in the fragment arguments. onCreateView reads it back from the arguments, or from the
 * saved state on recreation, and then binds every view and the cancel, done and link behaviour.
 * setProgress redraws the percentage from progress and max. Setting isResultView, status and the
 * message and then calling showResult swaps the progress widgets for a result icon and a Done
 * button. Views are assigned only in onCreateView, so setProgress and showResult must not run
 * before it.
 */
package com.welvelix.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Selection;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.welvelix.common.ui.R;
import com.welvelix.common.ui.ResultStatus;
import com.welvelix.common.ui.ThemeUtils;
import com.welvelix.common.ui.view.CircularProgressBar;

/**
 * Progress dialog that can switch to a result view. The parameter, listener id, result flag and
 * status are saved in onSaveInstanceState and read back in onCreateView when savedInstanceState is
 * non-null.
 */
public final class ProgressDialogFragment
        extends BaseDialogFragment {

    /**
     * Display settings read by updateProgressViews and showResult; after onCreateView it is never
     * null, because a missing value is replaced by defaults there.
     */
    public Parameter parameter;
    public ButtonOption secondaryButton;
    /**
     * Set by Builder.build; after recreation it is fetched again from the host activity using
     * listenerId.
     */
    public ListenerKeyProvider listenerKeyProvider;
    /**
     * Id taken from listenerKeyProvider at build time and saved across recreation so the same
     * provider can be looked up again.
     */
    String listenerId;
    /**
     * Reset to SystemClock.elapsedRealtime() on every onCreateView, so it measures from the latest
     * view creation, including after recreation.
     */
    public long startTime;
    /**
     * Saved in onSaveInstanceState so that a recreated dialog shows the result again instead of
     * the progress.
     */
    boolean isResultView;
    /**
     * Chooses the result icon in showResult; it is saved as its int value.
     */
    ResultStatus status = ResultStatus.SUCCESS;
    private CircularProgressBar progressBar;
    public TextView messageView;
    private TextView subMessageView;
    private TextView percentageView;
    private TextView progressValueView;
    private Button cancelButton;
    private Button doneButton;
    private Button secondButton;
    private FrameLayout topAreaView;
    private FrameLayout bottomAreaView;
    private ImageView resultView;
    private TextView linkView;
    /**
     * Kept so that onDismiss can close the confirmation together with this dialog.
     */
    private AlertDialog cancelDialog;
    /**
     * Becomes true when the dialog is cancelled or when Yes is pressed in the cancel confirmation.
     */
    private boolean cancelled;
    /**
     * When positive, the sub message is limited to this many lines and ends with an ellipsis; the
     * default of 0 leaves it unlimited.
     */
    private int lines;

    /**
     * Stores the Parameter under "parameter", the same key onCreateView reads on a fresh creation.
     */
    protected static Bundle newArguments(Parameter parameter) {
        Bundle args = new Bundle();
        args.putParcelable("parameter", parameter);
        return args;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The confirmation is a separate window, so without this it would stay on screen after the
        // progress dialog is gone.
        if ((cancelDialog != null) && (cancelDialog.isShowing())) {
            cancelDialog.dismiss();
        }
        super.onDismiss(dialog);
    }

    /**
     * Stores the value and redraws the views; parameter and the views must already have been set
     * by onCreateView.
     */
    public final void setProgress(long value) {
        parameter.progress = value;
        updateProgressViews();
    }

    private void updateProgressViews() {
        // With autoIndeterminate, a max of 0 or 1 gives a spinner with the percentage hidden; for
        // example max 10 switches to a determinate bar.
        if (parameter.autoIndeterminate) {
            parameter.indeterminate = parameter.max <= 1L;
            progressBar.setIndeterminate(parameter.indeterminate);
            percentageView.setVisibility(parameter.indeterminate ? View.GONE : View.VISIBLE);
        }

        // The max > 0 guard prevents division by zero; indeterminate mode leaves the texts
        // unchanged.
        if ((!parameter.indeterminate) && (parameter.max > 0L)) {
            // Multiplies before dividing so precision is kept. For example, progress 3 and max 8
            // give 300 / 8 = 37, because the integer division truncates.
            int percentage = (int) (parameter.progress * 100L / parameter.max);
            percentageView.setText(getString(R.string.th_percentage_text, Integer.valueOf(percentage)));
            progressBar.setProgress(percentage);
            // Shows the raw values, for example "3/8".
            progressValueView.setText(parameter.progress + "/" + parameter.max);
        }
    }

    /**
     * Replaces the progress layout with the result layout: message, Done button, status icon and,
     * when secondaryButton is set, the second button. Reads parameter.message and status, so
     * callers set those first.
     */
    final void showResult() {
        messageView.setText(parameter.message);
        doneButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);

        percentageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressValueView.setVisibility(View.GONE);
        subMessageView.setVisibility(View.GONE);
        linkView.setVisibility(View.GONE);

        resultView.setVisibility(View.VISIBLE);
        // secondaryButton is not saved, so after recreation the second button stays hidden.
        if (secondaryButton != null) {
            secondButton.setVisibility(View.VISIBLE);
            secondButton.setText(secondaryButton.text);
            secondButton.setOnClickListener(secondaryButton.listener);
        } else {
            secondButton.setVisibility(View.GONE);
        }

        int resId;
        switch (status) {
            case SUCCESS: {
                resId = R.drawable.th_ic_vector_success;
                break;
            }
            case FAILED: {
                resId = R.drawable.th_ic_vector_failed;
                break;
            }
            case WARNING: {
                resId = R.drawable.th_ic_vector_warning;
                break;
            }
            // Any status other than these three falls back to the success icon.
            default: {
                resId = R.drawable.th_ic_vector_success;
                break;
            }
        }
        resultView.setImageResource(resId);

        // A finished dialog can be closed with back or an outside tap, even when the progress
        // phase could not be cancelled.
        setCancelable(true);
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        cancelled = true;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones onCreateView reads when savedInstanceState is non-null.
        outState.putParcelable("parameter", parameter);
        outState.putString("listener_id", listenerId);
        outState.putBoolean("is_result_view", isResultView);
        // The int is turned back into a status with ResultStatus.fromValue on restore.
        outState.putInt("dialog_state", status.value);

        super.onSaveInstanceState(outState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        startTime = SystemClock.elapsedRealtime();
        Bundle args;
        // The saved bundle takes precedence on recreation because it holds later changes, such as
        // the progress or a result message.
        if (savedInstanceState == null) {
            args = getArguments();
            if (args != null) {
                parameter = ((Parameter) args.getParcelable("parameter"));
            }
        } else {
            parameter = ((Parameter) savedInstanceState.getParcelable("parameter"));
            listenerId = savedInstanceState.getString("listener_id");
            isResultView = savedInstanceState.getBoolean("is_result_view");
            status = ResultStatus.fromValue(savedInstanceState.getInt("dialog_state"));
        }

        // Without arguments the defaults apply: indeterminate, not cancelable, no message.
        if (parameter == null) {
            parameter = new Parameter();
        }
        // A Parameter rebuilt from a parcel always has autoIndeterminate true, so a restored
        // dialog recomputes indeterminate from max here.
        if (parameter.autoIndeterminate) {
            parameter.indeterminate = (parameter.max <= 1L);
        }

        View view = inflater.inflate(R.layout.th_dialog_progress, container);

        messageView = (TextView) view.findViewById(R.id.tv_message);
        progressBar = (CircularProgressBar) view.findViewById(R.id.cpb_line);
        percentageView = (TextView) view.findViewById(R.id.tv_percentage);
        progressValueView = (TextView) view.findViewById(R.id.tv_progress_value);
        subMessageView = (TextView) view.findViewById(R.id.tv_sub_message);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        doneButton = (Button) view.findViewById(R.id.btn_done);
        secondButton = (Button) view.findViewById(R.id.btn_second_button);

        // -1 keeps the progress bar's own color.
        if (parameter.progressColor != -1) {
            progressBar.setProgressColor(parameter.progressColor);
        }
        if (lines > 0) {
            subMessageView.setLines(lines);
            subMessageView.setEllipsize(TextUtils.TruncateAt.END);
        }

        topAreaView = (FrameLayout) view.findViewById(R.id.v_extend_area_top);
        bottomAreaView = (FrameLayout) view.findViewById(R.id.v_extend_area_bottom);
        resultView = (ImageView) view.findViewById(R.id.iv_result);
        linkView = (TextView) view.findViewById(R.id.tv_link_button);

        // The screen stays on only while this view is attached, and only if keepScreenOn was
        // requested.
        view.setKeepScreenOn(parameter.keepScreenOn);

        // Not cancelable: cancel button hidden. MODE_CANCEL_VISIBLE: shown, dialog not cancelable.
        // Any other mode: cancelable, and the button is shown unless the mode is
        // MODE_CANCEL_HIDDEN.
        if (!parameter.cancelable) {
            setCancelable(false);
            cancelButton.setVisibility(View.GONE);
        } else if (parameter.cancelMode == ButtonMode.MODE_CANCEL_VISIBLE) {
            setCancelable(false);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            setCancelable(true);
            if (parameter.cancelMode == ButtonMode.MODE_CANCEL_HIDDEN) {
                cancelButton.setVisibility(View.GONE);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
            }
        }

        // The link row is set up only for non-empty linkText; the clickable span covers the whole
        // text.
        if (!TextUtils.isEmpty(parameter.linkText)) {
            linkView.setMovementMethod(LinkMovementMethod.getInstance());
            linkView.setClickable(true);

            SpannableString clickableSpannableString = new SpannableString(parameter.linkText);
            clickableSpannableString.setSpan(new ClickableSpan() {
                @Override
                public final void onClick(View widget) {
                    if (listenerKeyProvider != null) {
                        ListenerKeyProvider provider = listenerKeyProvider;
                        Parameter clickedParameter = parameter;
                    }

                    // Moves the selection back to the start, so that the tapped text does not stay
                    // selected.
                    Selection.setSelection(clickableSpannableString, 0);
                }

                @Override
                public final void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    Context context = getContext();
                    // The text color is taken from the resource id that
                    // ThemeUtils.resolveAttrResourceId gives for the colorThSecondary attribute,
                    // with R.color.th_clickable_span also passed in.
                    ds.setColor(ContextCompat.getColor(context,
                            ThemeUtils.resolveAttrResourceId(context, R.attr.colorThSecondary, R.color.th_clickable_span)));

                }
            }, 0, clickableSpannableString.length(), 18);

            linkView.setText(clickableSpannableString);
            // A transparent highlight color means a tap on the link draws no highlight box.
            linkView.setHighlightColor(ContextCompat.getColor(getContext(), R.color.transparent));
        }

        // The result icon starts hidden; showResult reveals it further down when isResultView is
        // restored as true.
        resultView.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(parameter.indeterminate);
        if (!parameter.indeterminate) {
            // The bar always works in percent: its max is 100 and its progress is the computed
            // percentage, for example 37 for 3 of 8.
            progressBar.setMax(100);
            if (parameter.max > 0L) {
                progressBar.setProgress((int) (parameter.progress * 100L / parameter.max));
            }
        }

        percentageView.setVisibility(parameter.indeterminate ? View.GONE : View.VISIBLE);
        progressValueView.setVisibility(parameter.indeterminate ? View.GONE : View.VISIBLE);
        // hideProgressValue overrides the visibility chosen just above, even in determinate mode.
        if (parameter.hideProgressValue) {
            progressValueView.setVisibility(View.GONE);
        }
        subMessageView.setVisibility(View.GONE);

        // The cancel button only asks for confirmation; Yes sets cancelled, and No closes the
        // confirmation without any other effect.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                BaseDialogFragment.DialogBuilder builder = new BaseDialogFragment.DialogBuilder(getActivity())
                        .setTitle(R.string.cancel);
                builder.messageResId = R.string.th_cancel_confirm;
                cancelDialog = builder
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                cancelled = true;
                            }
                        })
                        .setNeutralButton(R.string.no, null)
                        .create();

                // Ties the confirmation to the hosting activity.
                cancelDialog.setOwnerActivity(getActivity());
                cancelDialog.show();
            }
        });
        doneButton.setVisibility(View.GONE);
        // The Done button, shown only by showResult, closes the dialog through dismissInHost.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismissInHost(getActivity());
                if (listenerKeyProvider != null) {
                    ListenerKeyProvider provider = listenerKeyProvider;
                }
            }
        });

        // Applies the restored or initial progress now that the views exist.
        updateProgressViews();
        messageView.setText(parameter.message);

        // Runs after the progress setup so that its visibility changes win.
        if (isResultView) {
            showResult();
        }

        // Only a recreated dialog reconnects to its host, because a fresh dialog already received
        // its provider from Builder.build.
        if (savedInstanceState != null) {

            // If the activity is not a ProgressHost, a restored dialog is left as it is.
            if ((getActivity() instanceof ProgressHost)) {
                ProgressHost progressHost = (ProgressHost) getActivity();
                // The host is asked by parameter.tag whether it still tracks the dialog. If it
                // does not, dismissal is posted, so it runs only after onCreateView has returned.
                // When listenerId is null the provider stays null.
                if (progressHost.hasListener(parameter.tag)) {

                    if (listenerId != null) {
                        listenerKeyProvider = progressHost.getResultListener(listenerId);
                    }
                } else {
                    // The host no longer tracks this dialog, so close it
                    new Handler().post(new Runnable() {
                        @Override
                        public final void run() {
                            dismissInHost(getActivity());
                        }
                    });
                }
            }
        }
        return view;
    }

    /**
     * Supplies the id stored as listenerId, which lets the host return the matching provider after
     * recreation.
     */
    public interface ListenerKeyProvider {
        String getListenerId();
    }

    /**
     * Text and click listener for the optional second button that showResult shows.
     */
    public static final class ButtonOption {
        public String text;

        public View.OnClickListener listener;
    }

    /**
     * Int constants for Parameter.cancelMode. The position of a mode in the values array is its
     * parcel index, so index i holds mode i + 1.
     */
    static final class ButtonMode {
        public static final int MODE_CANCEL_VISIBLE = 1;
        public static final int MODE_CANCEL_HIDDEN = 2;
        public static final int MODE_CANCEL_AFTER_DONE = 3;
        private static final int[] modes = {MODE_CANCEL_VISIBLE, MODE_CANCEL_HIDDEN, MODE_CANCEL_AFTER_DONE};

        public static int[] values() {
            // Returns a copy, so callers cannot change the table that Parameter(Parcel) reads.
            return (int[]) modes.clone();
        }

        protected ButtonMode() {
        }
    }

    /**
     * Implemented by the activity: hasListener decides whether a restored dialog stays open, and
     * getResultListener turns a saved id back into a provider.
     */
    public interface ProgressHost {
        ListenerKeyProvider getResultListener(String listenerKey);

        boolean hasListener(String key);
    }

    public static final class Builder {
        private Parameter parameter;
        private ListenerKeyProvider resultListenerKey;
        private Context context;

        public Builder(Context context) {
            // Only the application context is kept, and it is used solely to resolve strings, so
            // the builder holds no activity.
            this.context = context.getApplicationContext();
            parameter = new Parameter();
        }

        public final Builder setMessageRes(int resId) {
            return setMessage(context.getString(resId));
        }

        public final Builder setMessage(String message) {
            parameter.message = message;
            return this;
        }

        public final Builder disableCancel() {
            parameter.cancelable = false;
            return this;
        }

        /**
         * A positive max makes the dialog determinate here, but onCreateView recomputes this while
         * autoIndeterminate is true; for example, setMax(1) still ends up indeterminate because 1
         * <= 1.
         */
        public final Builder setMax(long max) {
            parameter.max = max;
            if (max > 0L) {
                parameter.indeterminate = false;
            }
            return this;
        }

        /**
         * The tag goes into Parameter so that a restored dialog can ask its host hasListener(tag).
         * The listener id is captured now so it can be saved with the fragment's state.
         */
        public final ProgressDialogFragment build(String tag) {
            parameter.tag = tag;

            ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
            progressDialogFragment.setArguments(ProgressDialogFragment.newArguments(parameter));
            progressDialogFragment.listenerKeyProvider = resultListenerKey;

            if (progressDialogFragment.listenerKeyProvider != null) {
                progressDialogFragment.listenerId = progressDialogFragment.listenerKeyProvider.getListenerId();
            }

            return progressDialogFragment;
        }
    }

    /**
     * Settings passed through arguments and saved state. Only the fields written in writeToParcel
     * survive a parcel round trip.
     */
    public static class Parameter
            implements Parcelable {
        public static final Parcelable.Creator<Parameter> CREATOR = new Parcelable.Creator() {
            @Override
            public final ProgressDialogFragment.Parameter createFromParcel(Parcel source) {
                return new Parameter(source);
            }

            @Override
            public final ProgressDialogFragment.Parameter[] newArray(int size) {
                return new Parameter[size];
            }
        };
        public String tag;
        public String message;
        public long progress = 0L;
        public long max = 0L;
        /**
         * Not cancelable by default: with this default the cancel button is hidden and back does
         * nothing.
         */
        public boolean cancelable = false;
        public int cancelMode = ButtonMode.MODE_CANCEL_VISIBLE;
        public boolean indeterminate = true;
        /**
         * Not written to the parcel, so a Parameter rebuilt from a parcel always has true here.
         */
        public boolean autoIndeterminate = true;
        public boolean hideProgressValue = false;
        public String linkText;
        public String linkUrl;
        public boolean keepScreenOn = false;
        public long autoDismissDelay = 1500L;
        /**
         * -1 means the progress bar keeps its own color.
         */
        public int progressColor = -1;
        /**
         * Shortest time the progress stays on screen before a result replaces it; 0 for none. Not
         * parcelled.
         */
        public long minDisplayDuration = 0L;

        protected Parameter() {
        }

        /**
         * Fields must be read in exactly the order writeToParcel writes them; autoIndeterminate
         * and minDisplayDuration keep their defaults.
         */
        protected Parameter(Parcel in) {
            tag = in.readString();
            message = in.readString();
            progress = in.readLong();
            max = in.readLong();
            cancelable = (in.readByte() != 0);
            // The parcel holds the index, not the mode. For example, MODE_CANCEL_HIDDEN (2) is
            // written as 1, and values()[1] gives back 2.
            cancelMode = ButtonMode.values()[in.readInt()];
            indeterminate = (in.readByte() != 0);
            hideProgressValue = (in.readByte() != 0);
            linkText = in.readString();
            linkUrl = in.readString();
            keepScreenOn = (in.readByte() != 0);
            autoDismissDelay = in.readLong();
            progressColor = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(tag);
            dest.writeString(message);
            dest.writeLong(progress);
            dest.writeLong(max);
            dest.writeByte((byte) (cancelable ? 1 : 0));
            // Writes the zero-based index that Parameter(Parcel) uses with ButtonMode.values().
            dest.writeInt(cancelMode - 1);
            dest.writeByte((byte) (indeterminate ? 1 : 0));
            dest.writeByte((byte) (hideProgressValue ? 1 : 0));
            dest.writeString(linkText);
            dest.writeString(linkUrl);
            dest.writeByte((byte) (keepScreenOn ? 1 : 0));
            dest.writeLong(autoDismissDelay);
            dest.writeInt(progressColor);
        }
    }
}
