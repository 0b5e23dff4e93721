/*
 * Provides a settings screen whose toggles decide which locations the empty-folder scan covers,
 * with each choice stored in EmptyFolderPrefs. Toggle 11 is always shown. Toggle 12, for the SD
 * card, is added only when secondary storage exists and the API level is at least Lollipop. Each
 * switch saves its preference and clears the last scan time. Turning SD scanning on without write
 * permission opens the document-permission screen, and onActivityResult and onStart then bring the
 * toggle back in line with the stored value.
 */
package com.alsato.boost.emptyfolder.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.emptyfolder.EmptyFolderPrefs;
import com.alsato.boost.emptyfolder.util.StorageUtils;
import com.alsato.boost.emptyfolder.ui.activity.sd.RequireDocumentApiPermissionActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItemAdapter;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ToggleThinkItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class EmptyFolderSettingsActivity extends BaseActivity {
	private ToggleThinkItem.OnToggleButtonClickListener toggleListener = new ToggleThinkItem.OnToggleButtonClickListener() {
		@Override
		public boolean interceptToggleButtonClick(int itemId, boolean isOn) {
			return true;
		}

		@Override
		public void onToggleButtonSwitched(int itemId, boolean isOn) {
			// The ids 11 and 12 must match the ids given to the ToggleThinkItems in onCreate.
			switch (itemId) {
				case 11:
					EmptyFolderPrefs.setNeedScanAndroidFolder(getApplicationContext(), isOn);
					EmptyFolderPrefs.clearLastScanFolderTime(getApplicationContext());
					break;
				case 12:
					EmptyFolderPrefs.setNeedScanSdFolder(getApplicationContext(), isOn);
					EmptyFolderPrefs.clearLastScanFolderTime(getApplicationContext());

					// The preference is already saved as on before the permission check runs;
					// onActivityResult switches it back off unless the permission screen returns
					// request 42 with RESULT_OK.
					if (isOn && !StorageUtils.hasSdcardPermission(EmptyFolderSettingsActivity.this.getApplicationContext())) {
						RequireDocumentApiPermissionActivity.start(EmptyFolderSettingsActivity.this,
								RequireDocumentApiPermissionActivity.Purpose.PURPOSE_SDCARD_ROOT);
					}
					break;
			}
		}
	};

	/**
	 * Null when the SD toggle was not added, which is why onStart checks it.
	 */
	private ToggleThinkItem storageItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bi);

		TitleBar titleBar = findViewById(R.id.w7);
		titleBar.getConfigure()
				.setTitle(TitleBar.TitleMode.View, R.string.a3v)
				.setBackButtonOnClickListener((View.OnClickListener) view -> onCloseClick(view))
				.apply();

		List<ThinkItem> result = new ArrayList<>();
		ToggleThinkItem toggleThinkItem = new ToggleThinkItem(this, 11,
				getString(R.string.wd), EmptyFolderPrefs.needScanAndroidFolder(this));
		toggleThinkItem.setToggleButtonClickListener(toggleListener);
		result.add(toggleThinkItem);

		if (StorageUtils.hasSecondaryStorage() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			toggleThinkItem = new ToggleThinkItem(this, 12, getString(R.string.we),
					EmptyFolderPrefs.needScanSdFolder(this));
			toggleThinkItem.setToggleButtonClickListener(toggleListener);
			storageItem = toggleThinkItem;
			result.add(toggleThinkItem);
		}

		ThinkItemAdapter thinkItemAdapter = new ThinkItemAdapter(result);
		ThinkList filesList = (ThinkList) findViewById(R.id.wf);
		filesList.setAdapter(thinkItemAdapter);
	}

	/**
	 * Re-reads the SD preference each time the screen becomes visible, for example after returning
	 * from the permission screen, so the toggle matches what was stored.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (storageItem != null) {
			boolean checkState = EmptyFolderPrefs.needScanSdFolder(getApplicationContext());
			storageItem.setToggleButtonStatus(checkState);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 42 with RESULT_OK keeps SD scanning on. A cancelled result, or any other
		// request code, switches the preference off and unchecks the toggle when secondary storage
		// exists.
		if (requestCode == 42 && resultCode == RESULT_OK) {
			EmptyFolderPrefs.setNeedScanSdFolder(getApplicationContext(), true);
		} else {
			if (StorageUtils.hasSecondaryStorage()) {
				storageItem.setToggleButtonStatus(false);
			}
			EmptyFolderPrefs.setNeedScanSdFolder(getApplicationContext(), false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void onCloseClick(View view) {
		finish();
	}
}
