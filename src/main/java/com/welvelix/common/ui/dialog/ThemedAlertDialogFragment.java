package com.welvelix.common.ui.dialog;

import androidx.fragment.app.FragmentActivity;

/**
 * BaseDialogFragment under the name some alert dialogs extend.
 */
public class ThemedAlertDialogFragment<HOST_ACTIVITY extends FragmentActivity> extends BaseDialogFragment<HOST_ACTIVITY> {
}
