package com.alsato.boost.common.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welvelix.common.ApplicationHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppIconModelLoaderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Set at start by the application.
        ApplicationHolder.application = app;
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void installedAppIconLoadsIntoImageView() {
        Bitmap icon = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        install("com.example.notes", new BitmapDrawable(app.getResources(), icon));

        assertTrue(Glide.with(app) instanceof AppRequestManager);
        AppRequestManager requests = (AppRequestManager) Glide.with(app);
        ImageView imageView = new ImageView(app);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(32, 32));
        requests.loadObject(new IconModel("com.example.notes")).into(imageView);

        Drawable drawable = awaitDrawable(imageView);
        assertNotNull("icon not loaded", drawable);
        Bitmap shown = ((BitmapDrawable) drawable).getBitmap();
        assertEquals(Color.RED, shown.getPixel(16, 16));
    }

    @Test
    public void appNotInstalledEndsInTheErrorPlaceholder() {
        ImageView imageView = new ImageView(app);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(32, 32));
        Drawable error = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        ((AppRequestManager) Glide.with(app)).loadObject(new IconModel("com.example.missing")).error(error).into(imageView);

        assertTrue(awaitDrawable(imageView) == error);
    }

    private void install(String packageName, Drawable icon) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, icon);
    }

    private static Drawable awaitDrawable(ImageView imageView) {
        long end = System.currentTimeMillis() + 10_000;
        while (imageView.getDrawable() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return imageView.getDrawable();
    }

    static final class IconModel implements PackageIconModel {
        private final String packageName;

        IconModel(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public String getPackageName() {
            return packageName;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            messageDigest.update(packageName.getBytes(CHARSET));
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof IconModel && ((IconModel) o).packageName.equals(packageName);
        }

        @Override
        public int hashCode() {
            return packageName.hashCode();
        }
    }
}
