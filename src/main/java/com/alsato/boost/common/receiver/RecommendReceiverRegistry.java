package com.alsato.boost.common.receiver;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The callbacks that {@link PackageChangeReceiver} tells about installed, removed and replaced
 * packages. The application adds them at start.
 */
public final class RecommendReceiverRegistry {

    private static volatile RecommendReceiverRegistry instance;

    /**
     * Added to at start while broadcasts may already be delivered on another thread, hence the
     * copy-on-write list.
     */
    public final List<RecommendReceiverCallback> receivers = new CopyOnWriteArrayList<>();

    private RecommendReceiverRegistry() {
    }

    public static RecommendReceiverRegistry getInstance() {
        if (instance == null) {
            synchronized (RecommendReceiverRegistry.class) {
                if (instance == null) {
                    instance = new RecommendReceiverRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Called off the main thread. The flag is the broadcast's EXTRA_REPLACING: true for the
     * removal and installation that make up an update. The returned value tells whether the
     * callback put something in front of the user.
     */
    public interface RecommendReceiverCallback {

        boolean onAppInstalled(Context context, String packageName, boolean replacing);

        boolean onAppRemoved(Context context, String packageName, boolean replacing);

        boolean onAppReplaced(Context context, String packageName, boolean replacing);
    }
}
