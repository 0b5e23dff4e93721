/*
 * Loads an installed app's icon for Glide as a stream of PNG bytes, keyed by a PackageIconModel.
 * Glide gets the loader from the nested factory, and the loader pairs each model with a new
 * fetcher. The fetcher looks the icon up in the package manager, draws it into a bitmap when it is
 * not already one, compresses it and passes the stream to the callback. It keeps that stream so
 * cleanup can close it once Glide is done.
 */
package com.alsato.boost.common.glide;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.welvelix.common.ApplicationHolder;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.util.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class AppIconModelLoader implements ModelLoader<PackageIconModel, InputStream> {

    private static final ThinkLog LOG = ThinkLog.forTag("IconModelLoader");

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(PackageIconModel model, int width, int height, Options options) {
        // The model doubles as the cache key, since PackageIconModel extends Key.
        return new ModelLoader.LoadData<>(model, new AppIconFetcher(model));
    }

    @Override
    public boolean handles(PackageIconModel model) {
        // Every model of this type is accepted; a missing package only shows up later, as a load
        // failure.
        return true;
    }

    public static final class AppIconLoaderFactory implements ModelLoaderFactory<PackageIconModel, InputStream> {

        @Override
        public ModelLoader<PackageIconModel, InputStream> build(MultiModelLoaderFactory r) {
            return new AppIconModelLoader();
        }

        @Override
        public void teardown() {
        }

    }

    static final class AppIconFetcher implements DataFetcher<InputStream> {

        private PackageIconModel model;
        private InputStream stream;

        AppIconFetcher(PackageIconModel iconModel) {
            model = iconModel;
        }

        @Override
        public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
            try {
                Drawable drawable = ApplicationHolder.application.getPackageManager().getApplicationIcon(model.getPackageName());
                Bitmap bitmap;
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    bitmap = bitmapDrawable.getBitmap();
                } else {
                    // A drawable with no intrinsic size, such as a ColorDrawable, reports -1;
                    // clamping gives a 1x1 bitmap instead of an invalid size.
                    bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1), Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    // A drawable draws only inside its bounds, so they are set to cover the whole
                    // canvas before drawing.
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                stream = new ByteArrayInputStream(baos.toByteArray());
                callback.onDataReady(stream);
                return;
            } catch (PackageManager.NameNotFoundException e) {
                LOG.error(e);
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            IoUtils.closeQuietly(stream);
        }

        @Override
        public void cancel() {

        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }

}
