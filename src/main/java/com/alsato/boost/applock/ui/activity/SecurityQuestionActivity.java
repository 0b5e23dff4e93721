/*
 * Lets the user pick a security question and set its answer; because it extends
 * AppLockBaseActivity it is covered by the app lock. onCreate shows the stored question, or the
 * first one from the resource array, and fills in the stored answer after decrypting it.
 * ChooseQuestionDialogFragment writes the chosen question straight into this activity's views and
 * clears the answer. The save button rejects an answer that is empty after trimming, shakes the
 * field, and otherwise stores question and answer through PasswordHasher.saveEncrypted and
 * finishes.
 */
package com.alsato.boost.applock.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.alsato.boost.applock.business.PasswordHasher;
import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.dialog.ThemedAlertDialogFragment;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class SecurityQuestionActivity extends AppLockBaseActivity {

    /**
     * Package-private so that ChooseQuestionDialogFragment can set the question and clear the
     * answer.
     */
    TextView mQuestionTv;
    EditText mAnswerEv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ag);

        TitleBar titleBar = (TitleBar) findViewById(R.id.w7);
        // The title bar's back button goes through onBackPressed, the same path as the system back
        // key.
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.a4l)
                .setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                })
                .apply();

        findViewById(R.id.a4j).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseQuestionDialogFragment fragment = ChooseQuestionDialogFragment.newInstance();
                fragment.showWithTag(SecurityQuestionActivity.this, "ChooseQuestionsDialogFragment");
            }
        });

        mQuestionTv = (TextView) findViewById(R.id.a0x);
        String question = LockConfig.getSecurityQuestion(this);
        // Without a stored question, the first array entry is shown; this relies on the array
        // having at least one entry.
        if (question == null) {
            question = getSecurityQuestions(this)[0];
        }
        mQuestionTv.setText(question);

        mAnswerEv = (EditText) findViewById(R.id.fq);
        String answerEncrypted = LockConfig.getEncryptedSecurityAnswer(this);
        String answer = null;
        // Decryption is skipped for a null or empty stored value, and setText(null) then leaves
        // the field empty.
        if (!TextUtils.isEmpty(answerEncrypted)) {
            answer = PasswordHasher.decrypt(answerEncrypted);
        }
        mAnswerEv.setText(answer);

        findViewById(R.id.d2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String answer = mAnswerEv.getText().toString().trim();
                // A reply of spaces only is empty after trimming, so it is rejected the same way
                // as an empty field.
                if (answer.length() <= 0) {
                    Animation animation = AnimationUtils.loadAnimation(SecurityQuestionActivity.this, R.anim.al);
                    mAnswerEv.startAnimation(animation);
                    return;
                }

                // The question is read from the text view, so what is saved is whatever the view
                // shows, whether it came from the config or the picker.
                PasswordHasher.saveEncrypted(SecurityQuestionActivity.this, mQuestionTv.getText().toString().trim(), mAnswerEv.getText().toString().trim());
                finish();
            }
        });
    }

    /**
     * Static so that both the activity and the dialog fragment read the same question list.
     */
    private static String[] getSecurityQuestions(Context context) {
        return context.getResources().getStringArray(R.array.d);
    }

    public static final class ChooseQuestionDialogFragment extends ThemedAlertDialogFragment<SecurityQuestionActivity> {

        public static ChooseQuestionDialogFragment newInstance() {
            return new ChooseQuestionDialogFragment();
        }

        @Override
        public final Dialog onCreateDialog() {
            final String[] questions = getSecurityQuestions(requireContext());

            final List<ListItem> items = new ArrayList<>(questions.length);
            // i serves as the item id and also matches the position that onClick receives as
            // which.
            int i = 0;
            for (String question : questions) {
                ListItem item = new ListItem(i, question);
                // Only index 1 is marked selected, whatever question is shown; with three
                // questions the marks are false, true, false.
                item.selected = (i == 1);
                items.add(item);
                i++;
            }

            return new DialogBuilder(requireContext())
                    .setTitle(R.string.v_)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // getActivity can be null once the fragment is detached, and then the
                            // views are not touched.
                            SecurityQuestionActivity activity = (SecurityQuestionActivity) getActivity();
                            if (activity != null) {
                                String question = items.get(which).title.toString();
                                activity.mQuestionTv.setText(question);
                                activity.mAnswerEv.requestFocus();
                                // The old answer belonged to the old question, so it is cleared
                                // and focus moves to the field for new input.
                                activity.mAnswerEv.setText(null);
                            }
                            // dismissAllowingStateLoss still dismisses if the activity has already
                            // saved its state.
                            dismissAllowingStateLoss();
                        }
                    })
                    .create();
        }
    }
}
