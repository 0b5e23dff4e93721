package com.alsato.boost.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Passes PACKAGE_ADDED, PACKAGE_REMOVED and PACKAGE_REPLACED on to every callback in
 * {@link RecommendReceiverRegistry}, with the package name from the "package:" data and the
 * EXTRA_REPLACING flag. The callbacks run on a worker thread, since some of them scan files or
 * apps.
 */
public final class PackageChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();
        if (action == null || data == null) {
            return;
        }
        String packageName = data.getSchemeSpecificPart();
        if (packageName == null) {
            return;
        }
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        Context appContext = context.getApplicationContext();
        PendingResult result = goAsync();
        new Thread(() -> {
            try {
                dispatch(appContext, action, packageName, replacing);
            } finally {
                if (result != null) {
                    result.finish();
                }
            }
        }).start();
    }

    private static void dispatch(Context context, String action, String packageName, boolean replacing) {
        for (RecommendReceiverRegistry.RecommendReceiverCallback callback : RecommendReceiverRegistry.getInstance().receivers) {
            switch (action) {
                case Intent.ACTION_PACKAGE_ADDED:
                    callback.onAppInstalled(context, packageName, replacing);
                    break;
                case Intent.ACTION_PACKAGE_REMOVED:
                    callback.onAppRemoved(context, packageName, replacing);
                    break;
                case Intent.ACTION_PACKAGE_REPLACED:
                    callback.onAppReplaced(context, packageName, replacing);
                    break;
                default:
                    return;
            }
        }
    }
}
