// Stand-in for the antivirus engine SDK's scan callback.
package com.virusscan.sdk.engine;

import com.virusscan.sdk.model.AppInfo;

import java.util.List;

public interface ScanListener {
    void onStart();

    void onReady();

    void onProgress(int index, int total, AppInfo appInfo);

    void onError(int errorCode);

    void onCancel();

    void onResult(List<AppInfo> list);
}
