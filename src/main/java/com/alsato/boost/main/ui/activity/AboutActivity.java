/*
 * Shows the about screen: a title bar with a back button, a version label, a privacy link and a
 * hidden developer entrance opened by a long press. The long press opens DeveloperActivity
 * directly once the developer door flag is set in AppPrefs. Otherwise it shows
 * DeveloperPanelConfirmDialog, which sets that flag and opens the panel only when the hash of the
 * typed code matches a fixed hash.
 */
package com.alsato.boost.main.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alsato.boost.applock.business.PasswordHasher;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.config.CountryCodeProvider;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.main.ui.activity.developer.DeveloperActivity;
import com.alsato.boost.prime.R;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.view.TitleBar;

public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a2);

        TitleBar titleBar = (TitleBar)findViewById(R.id.w7);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.a1)
                .setBackButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AboutActivity.this.finish();
                    }
                }).apply();

        TextView versionView = (TextView) findViewById(R.id.a2h);
        String versionName = CountryCodeProvider.getVersionName();
        CountryCodeProvider.getVersionCode();
        // Appends to the label's existing layout text rather than replacing it, so a label of
        // "Version" and a name of "1.2" give "Version 1.2". In debug mode a fixed suffix follows
        // the name directly, with no space.
        versionView.setText(String.format("%s %s%s", versionView.getText(), versionName,
                AppPrefs.isDebugEnabled(this) ? "-222" : ""));

        ImageView noteView = (ImageView) findViewById(R.id.k9);
        noteView.setClickable(true);

        TextView developerView = (TextView) findViewById(R.id.yg);
        developerView.setClickable(true);
        // Returning true consumes the long press, so no ordinary click follows it.
        developerView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Context context = AboutActivity.this;
                if (AppPrefs.isDeveloperDoorOpened(context.getApplicationContext())) {
                    Intent intent = new Intent(AboutActivity.this, DeveloperActivity.class);
                    AboutActivity.this.startActivity(intent);
                    // The about screen is finished, so going back from the developer panel skips
                    // it.
                    AboutActivity.this.finish();
                } else {
                    DeveloperPanelConfirmDialog.newInstance().show(AboutActivity.this.getSupportFragmentManager(), "developerPanelConfirmDialog");
                }
                return true;
            }
        });

        TextView privacy = (TextView) findViewById(R.id.a0r);
        privacy.setOnClickListener(this::onPrivacyClick);
    }

    private void onPrivacyClick(View view) {
        Intent intent = new Intent(this, PrivacyActivity.class);
        startActivity(intent);
    }

    public static final class DeveloperPanelConfirmDialog extends BaseDialogFragment {

        public static DeveloperPanelConfirmDialog newInstance() {
            return new DeveloperPanelConfirmDialog();
        }

        @Override
        public final Dialog onCreateDialog() {
            // The input field is built in code and goes into the dialog as its custom view.
            MaterialEditText codeEditText = new MaterialEditText(getActivity());
            codeEditText.setMetTextColor(ContextCompat.getColor(getContext(), R.color.in));
            codeEditText.setFloatingLabel(2);
            codeEditText.setHint("Hello?");
            codeEditText.setFloatingLabelText(null);
            codeEditText.setSingleLine(true);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(requireContext().getResources().getDimensionPixelSize(R.dimen.kc),
                    requireContext().getResources().getDimensionPixelSize(R.dimen.kd),
                    requireContext().getResources().getDimensionPixelSize(R.dimen.kc),
                    requireContext().getResources().getDimensionPixelSize(R.dimen.kd));
            codeEditText.setLayoutParams(layoutParams);
            // Combining the text class with the password variation masks the characters as they
            // are typed.
            codeEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            DialogBuilder builder = new DialogBuilder(getActivity());
            builder.title = "Should I open the door for you?";
            builder.customView = codeEditText;

            // The positive button gets a null listener here and its real listener in onShow,
            // because getButton returns the button only after the dialog is shown. Replacing the
            // default handler keeps the dialog open when the code is wrong.
            final AlertDialog dialog = builder.setPositiveButton(R.string.tx, (DialogInterface.OnClickListener) null)
                    .create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String value = codeEditText.getText().toString();
                            // Empty input is rejected before hashing, and the hash is compared
                            // with String.equals, so letter case must match exactly.
                            if (!TextUtils.isEmpty(value) && PasswordHasher.hash(value).equals("D21AB75A8624C360F210202EC2745B374A3E883C17506835F66CF1FF40EDC681FB585B44")) {
                                // The flag is stored before leaving, so later long presses go
                                // straight to the developer panel without this dialog.
                                AppPrefs.openDeveloperDoor(getActivity());
                                Intent intent = new Intent(DeveloperPanelConfirmDialog.this.getActivity(), DeveloperActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                                // Both the dialog and the host about screen close once the panel
                                // has been started.
                                getActivity().finish();
                            } else {
                                // On a wrong code the field shakes, while the dialog stays open
                                // and keeps the typed text.
                                Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.ag);
                                codeEditText.startAnimation(shake);
                            }
                        }
                    });
                }
            });

            return dialog;
        }

    }
}
