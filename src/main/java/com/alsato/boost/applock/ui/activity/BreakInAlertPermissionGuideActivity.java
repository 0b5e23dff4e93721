/*
 * Guides the user to grant the camera permission before break-in alerts are turned on. A button
 * checks the permission, and once it is held, whether already or after the request, the alert
 * setting is enabled, the guide is marked as shown, the report list opens and this screen closes.
 * The permission helper is registered in onCreate and unregistered in onDestroy.
 */
package com.alsato.boost.applock.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.applock.config.LockConfigManager;
import com.alsato.boost.prime.R;
import com.welvelix.common.runtimepermissionguide.request.RuntimePermissionHelper;
import com.welvelix.common.ui.view.TitleBar;

import java.util.List;

public class BreakInAlertPermissionGuideActivity extends AppLockBaseActivity {
    /**
     * The only permission requested here; the flow treats it as all-or-nothing through
     * isAllGranted.
     */
    String[] permissions = new String[]{"android.permission.CAMERA"};
    RuntimePermissionHelper permissionHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg);

        permissionHelper = new RuntimePermissionHelper(this, R.string.a3a);
        permissionHelper.register();

        TitleBar titleBar = findViewById(R.id.w7);
        titleBar.getConfigure().setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onTitleClick(TitleBar.Anchor anchor) {
                finish();
            }
        }).setTitleMode(TitleBar.TitleMode.View, R.string.a3a).apply();

        findViewById(R.id.ch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!permissionHelper.checkPermissions(permissions)) {
                    permissionHelper.requestPermissions(permissions, new RuntimePermissionHelper.PermissionResultListener() {
                        @Override
                        public void onPermissionsRequestResults(List<String> grantedPermissions, List<String> deniedPermissions, boolean isAllGranted) {
                            // A denial does nothing, which leaves the user on this screen to try
                            // again.
                            if (isAllGranted) {
                                LockConfigManager.getInstance(BreakInAlertPermissionGuideActivity.this).setBreakInAlertEnabled(true);
                                LockConfig.markShownBreakInAlertPermissionGuide(BreakInAlertPermissionGuideActivity.this);
                                Intent intent = new Intent(BreakInAlertPermissionGuideActivity.this, BreakInAlertListActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
                    // Called right after the request is sent, before any result arrives.
                    skipNextLock();
                } else {
                    // When the permission is already held, the same enable, mark-shown and
                    // open-list steps run at once without a prompt.
                    LockConfigManager.getInstance(BreakInAlertPermissionGuideActivity.this).setBreakInAlertEnabled(true);
                    LockConfig.markShownBreakInAlertPermissionGuide(BreakInAlertPermissionGuideActivity.this);
                    Intent intent = new Intent(BreakInAlertPermissionGuideActivity.this, BreakInAlertListActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        permissionHelper.unregister();
        super.onDestroy();
    }
}
