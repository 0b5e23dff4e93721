// Stand-in for the vendor cloud-scan SDK's result store. It keeps the results in memory, keyed by
// md5; the app stores its own copy in virusscan.db.
package com.cloudscan.sdk.db;

import android.content.Context;

import com.cloudscan.sdk.data.AppInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ScanRepository {
    private static ScanRepository instance;

    public final Dao dao = new Dao();

    public static synchronized ScanRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ScanRepository();
        }
        return instance;
    }

    public static final class Dao {
        private final Map<String, AppInfo> rows = new LinkedHashMap<>();

        public synchronized void saveAll(List<AppInfo> list) {
            for (AppInfo info : list) {
                if (!rows.containsKey(info.md5)) {
                    rows.put(info.md5, info);
                }
            }
        }

        public synchronized void updateAll(List<AppInfo> list) {
            for (AppInfo info : list) {
                rows.put(info.md5, info);
            }
        }

        public synchronized int count() {
            return rows.size();
        }
    }
}
