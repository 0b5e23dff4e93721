package com.alsato.boost.networkanalysis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.networkanalysis.model.AppInfo;
import com.alsato.boost.networkanalysis.model.NetworkSpeedStat;
import com.alsato.boost.networkanalysis.monitor.NetworkMonitor;
import com.alsato.boost.networkanalysis.monitor.TimerTaskHolder;
import com.alsato.boost.networkanalysis.ui.activity.NetworkAnalysisMainActivity;
import com.alsato.boost.prime.R;
import com.alsato.boost.prime.TestSupport;
import com.welvelix.common.util.FileSizeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

/**
 * The network analysis job: the screen names the network the phone is on, and lists each app's
 * download and upload under their own headings.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkAnalysisJobTest {

    /** The singletons keep the first test's context; each test gets its own. */
    @Before
    public void resetSingletons() throws Exception {
        TestSupport.resetSingletons(NetworkNameProvider.class, NetworkMonitor.class);
    }

    @Test
    public void showsWifiState() {
        Application app = openWithoutUsageAccess();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        NetworkAnalysisMainActivity activity = Robolectric.buildActivity(NetworkAnalysisMainActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.a0_);
        assertEquals(activity.getString(R.string.a29), status.getText().toString());

        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(activity.getString(R.string.h_), NetworkNameProvider.getInstance(app).getNetworkName());
    }

    @Test
    public void listsDownloadAndUploadInTheirColumns() {
        openWithoutUsageAccess();
        NetworkAnalysisMainActivity activity = Robolectric.buildActivity(NetworkAnalysisMainActivity.class).setup().get();
        // One sample as the speed timer hands it to the presenter: the app downloaded 2 MB and uploaded 3 KB.
        AppInfo video = new AppInfo("com.example.video");
        video.setLabel("Video");
        video.rxBytes = 2 * 1024 * 1024;
        video.txBytes = 3 * 1024;
        NetworkSpeedStat stat = new NetworkSpeedStat();
        stat.apps.add(video);
        ((TimerTaskHolder.ResultCallback) activity.presenterHolder.getPresenter()).onResult(stat, Collections.singleton(video));
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.rt);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(FileSizeUtils.formatSize(video.rxBytes), ((TextView) list.getChildAt(0).findViewById(R.id.a0b)).getText().toString());
        assertEquals(FileSizeUtils.formatSize(video.txBytes), ((TextView) list.getChildAt(0).findViewById(R.id.a09)).getText().toString());
    }

    /** Without usage access the screen names the network at once and starts no sampling; don't rely on what earlier tests left. */
    private static Application openWithoutUsageAccess() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Application.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        return app;
    }
}
