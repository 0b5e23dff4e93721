package com.alsato.boost.networkanalysis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.networkanalysis.monitor.NetworkMonitor;
import com.alsato.boost.networkanalysis.ui.activity.NetworkAnalysisMainActivity;
import com.alsato.boost.prime.R;
import com.alsato.boost.prime.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The network analysis job: the screen names the network the phone is on.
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
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Without usage access the screen names the network at once; don't rely on what earlier tests left.
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Application.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        NetworkAnalysisMainActivity activity = Robolectric.buildActivity(NetworkAnalysisMainActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.a0_);
        assertEquals(activity.getString(R.string.a29), status.getText().toString());

        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(activity.getString(R.string.h_), NetworkNameProvider.getInstance(app).getNetworkName());
    }
}
