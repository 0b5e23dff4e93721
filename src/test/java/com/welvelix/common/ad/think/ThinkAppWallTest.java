package com.welvelix.common.ad.think;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.prime.R;
import com.welvelix.common.ad.AdTestSupport;
import com.welvelix.common.ad.think.ui.ThinkAppWallActivity;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/**
 * The cross-promotion grid and the install event of a promoted app, against a promotion server on
 * this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ThinkAppWallTest {

    private static final String PROMOTION_APPS = "{\"version_tag\":\"v1\",\"region\":\"US\",\"promotion_apps\":["
            + "{\"promotion_type\":1,\"package_name\":\"com.example.cool\",\"display_name\":\"Cool Cleaner\","
            + "\"promotion_text\":\"Cleans in one tap\",\"app_icon_url\":\"http://localhost/i.png\","
            + "\"promotion_pic_url\":\"http://localhost/p.png\",\"landing_url\":\"http://localhost/l\"},"
            + "{\"promotion_type\":2,\"package_name\":\"com.example.vpn\",\"display_name\":\"Fast VPN\","
            + "\"promotion_text\":\"\",\"app_icon_url\":\"http://localhost/i2.png\",\"promotion_pic_url\":\"\"},"
            + "{\"promotion_type\":7,\"package_name\":\"com.example.unknown\",\"display_name\":\"Skipped\","
            + "\"promotion_text\":\"\",\"app_icon_url\":\"\",\"promotion_pic_url\":\"\"}]}";

    private Application app;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        AdTestSupport.reset(app);
        AdTestSupport.setRemoteConfig(Collections.<String, String>emptyMap());
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(PROMOTION_APPS);
            }
        });
        server.start();
        AdTestSupport.initAds(app, server.url("/api").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void appWall_listsThePromotedAppsFromTheServer() throws Exception {
        final ThinkAppWallActivity activity = Robolectric.buildActivity(ThinkAppWallActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.rv_apps);
        AdTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals(2, list.getChildCount());
        assertEquals("Cool Cleaner", ((TextView) list.getChildAt(0).findViewById(R.id.tv_display_name)).getText().toString());
        assertEquals("Fast VPN", ((TextView) list.getChildAt(1).findViewById(R.id.tv_display_name)).getText().toString());
        RecordedRequest request = server.takeRequest();
        assertEquals("boost", request.getRequestUrl().queryParameter("product_code"));
        assertEquals("US", request.getRequestUrl().queryParameter("region"));
    }
}
